/*
 * Lets the user type text and turn it into a QR code or barcode image, which is saved as a JPEG
 * and handed to the PuzzleActivity. onCreateView inflates rootView, and onActivityCreated fixes
 * the root height at 200dp, looks up the input and the two buttons, and attaches their handlers.
 * Each handler trims the text, rejects empty input with a toast, encodes it, saves the bitmap
 * under the app's external files directory, and passes the path to the activity. setActivity must
 * be called before a tap, and setExportMode chooses which activity method receives the path.
 */
package com.telvivo.photolib.collage.chosen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.elder.utils.QrCodeEncoder;
import com.image.singleselector.toast.ToastUtil;

import java.io.File;

public class QrCodeFragment extends Fragment {

    private View rootView;

    private PuzzleActivity activity;
    private EditText contentInput;
    private FrameLayout saveButton;
    private FrameLayout shareButton;
    /**
     * When true, saved images go to replaceStickerImage; when false, which is the default, they go
     * to onPicturePicked.
     */
    private boolean exportAfterSave;

    /**
     * Any exception from the encoder becomes null, which the caller reports with a toast instead
     * of saving.
     */
    private Bitmap createQrBitmap(String content){
        Bitmap qrCodeBitmap;
        try {
            qrCodeBitmap = QrCodeEncoder.encodeQr(content, 600);
        }catch (Exception e){
            qrCodeBitmap = null;
        }
        return qrCodeBitmap;
    }

    private Bitmap createBarcodeBitmap(String content){
        Bitmap qrCodeBitmap;
        try {
            qrCodeBitmap = QrCodeEncoder.encodeBarcode(content, 600, 300);
        }catch (Exception e){
            qrCodeBitmap = null;
        }
        return qrCodeBitmap;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Changes the height on the existing layout params rather than creating new ones, so the
        // other params stay; resetHeight repeats this.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(200.0F);
        rootView.setLayoutParams(layoutParams);

        contentInput = rootView.findViewById(ViewIds.Z1);
        saveButton = rootView.findViewById(ViewIds.G8);
        shareButton = rootView.findViewById(ViewIds.U);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty and nothing
                // is encoded.
                if(TextUtils.isEmpty(content)){
                    ToastUtil.makeText(activity,"Please enter the content", Toast.LENGTH_LONG).show();
                    return;
                }
                Bitmap qrCodeBitmap = createQrBitmap(content);
                if(qrCodeBitmap!=null){
                    // The file name is "poster_qrcode" plus the millisecond clock value plus
                    // ".jpg", so repeated saves get separate files; the barcode handler below uses
                    // the same prefix.
                    String savePath = activity.getExternalFilesDir(null).getAbsolutePath() +File.separator+ "poster_qrcode"+
                            System.currentTimeMillis()+".jpg";
                    BitmapUtil.saveBitmap(qrCodeBitmap,savePath, Bitmap.CompressFormat.JPEG);
                    if(exportAfterSave){
                        activity.replaceStickerImage(savePath);
                    }else {
                        activity.onPicturePicked(savePath);
                    }
                }else {
                    ToastUtil.makeText(activity,"This content cannot be made into a QR code", Toast.LENGTH_LONG).show();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    ToastUtil.makeText(activity,"Please enter the content", Toast.LENGTH_LONG).show();
                    return;
                }
                // This handler differs from the saveButton one only in making a barcode and in its
                // error text.
                Bitmap qrCodeBitmap = createBarcodeBitmap(content);
                if(qrCodeBitmap!=null){
                    String savePath = activity.getExternalFilesDir(null).getAbsolutePath() +File.separator+ "poster_qrcode"+
                            System.currentTimeMillis()+".jpg";
                    BitmapUtil.saveBitmap(qrCodeBitmap,savePath, Bitmap.CompressFormat.JPEG);
                    if(exportAfterSave){
                        activity.replaceStickerImage(savePath);
                    }else {
                        activity.onPicturePicked(savePath);
                    }
                }else {
                    ToastUtil.makeText(activity,"This content cannot be made into a barcode", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.resLowerV0, container, false);
        return rootView;
    }
    /**
     * Empties the field and puts the cursor at its start; does nothing before onActivityCreated
     * has found the field.
     */
    public void clearInput(){
        if(contentInput!=null){
            contentInput.setText("");
            contentInput.setSelection(0);
        }
    }
    /**
     * Does nothing when no view was created yet; otherwise it restores the 200dp height set in
     * onActivityCreated.
     */
    public void resetHeight(){
        if(rootView!=null){
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = DensityUtil.dpToPx(200.0F);
            rootView.setLayoutParams(layoutParams);
        }
    }

    public void setExportMode(boolean exportAfterSave) {
        this.exportAfterSave = exportAfterSave;
    }

    public void setActivity(PuzzleActivity activity) {
        this.activity = activity;
    }
}
