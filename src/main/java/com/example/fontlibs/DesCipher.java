/*
 * Decrypts Base64-encoded DES tokens with a fixed key, and uses one decrypted token to test a
 * package name. decrypt returns its own input on any failure, so if decryption fails isAuthorized
 * compares the package name against the raw token.
 */
package com.example.fontlibs;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    public static String decrypt(String tokenDes) {
        String keyValue = "DES_KEY_PLACEHOLDER";
        try {
            DESKeySpec desKey = new DESKeySpec(keyValue.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);

            byte[] encryptedBytes = Base64.decode(tokenDes, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, securekey);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            // The key bytes are taken as UTF-8, but the decrypted bytes are decoded with the
            // platform default charset.
            return new String(decryptedBytes); // Use platform default charset
        } catch (Exception e) {
            return tokenDes;
        }
    }

    public static boolean isAuthorized(String packageName) {
        // packageName must be non-null, because equals is called on it.
        boolean isHandled = packageName.equals(DesCipher.decrypt("ZDOipOMeIRz3rNu9xqhiE8fgo/41fXiD"));
        return isHandled;
    }
}
