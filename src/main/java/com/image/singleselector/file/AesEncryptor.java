/*
 * Encrypts UTF-8 strings with AES-256 in CBC mode with PKCS7 padding and returns the ciphertext as
 * Base64 text; the constructor fixes the key, IV and cipher, and each encrypt call reuses them.
 */
package com.image.singleselector.file;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private final SecretKeySpec secretKey;
    private AlgorithmParameterSpec iv;
    private final Cipher cipher;

    public AesEncryptor() throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The key is the 32-byte SHA-256 digest of a fixed UTF-8 string, so every instance derives
        // the same AES-256 key.
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = "U1MjU1M0FDOUZlQzxb".getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = new byte[32];
        System.arraycopy(digest.digest(), 0, key, 0, key.length);

        this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        this.secretKey = new SecretKeySpec(key, "AES");
        this.iv = createIv();
    }

    public String encrypt(final String plainText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Re-initialising with the same key and IV on each call makes equal plaintexts give equal
        // output; calls on one instance share one Cipher and must not overlap.
        this.cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, this.iv);
        // Base64.DEFAULT inserts line breaks, including a trailing newline.
        return new String(Base64.encode(this.cipher.doFinal(plainText.getBytes("UTF-8")), Base64.DEFAULT), "UTF-8");
    }

    public AlgorithmParameterSpec createIv() {
        final byte[] initializationVector = new byte[16];
        return new IvParameterSpec(initializationVector);
    }
}
