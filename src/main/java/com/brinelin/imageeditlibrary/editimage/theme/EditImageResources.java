package com.brinelin.imageeditlibrary.editimage.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.R;

/**
 * Art and colours of the text and tag pieces placed on the photo: the delete and rotate icons at
 * their corners and the colour of the frame drawn around a selected piece.
 */
public final class EditImageResources {

    private EditImageResources() {
    }

    public static int getDeleteIconResId(Context context) {
        return DrawableIds.sticker_delete;
    }

    public static int getDeleteIconRes(Context context) {
        return getDeleteIconResId(context);
    }

    public static Bitmap getRotateIconBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), DrawableIds.sticker_rotate);
    }

    public static int getBorderColor(Context context) {
        return ContextCompat.getColor(context, R.color.pe_piece_border);
    }
}
