/*
 * Blurs a bitmap with the RenderScript blur intrinsic into a new ARGB_8888 bitmap of the same
 * size, creating and destroying a RenderScript context on each call. The static fields hold only
 * the objects from the latest call.
 */
package com.bramerel.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {
    private static Bitmap bitmapResult;
    private static RenderScript renderScript;
    private static Allocation inputAllocation;
    private static Allocation outputAllocation;
    private static ScriptIntrinsicBlur blurScript;

    @SuppressLint("NewApi")
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        try {
            // Cleared first so the catch block destroys only a context created by this call.
            renderScript = null;
            bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            renderScript = RenderScript.create(context);
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
            outputAllocation = Allocation.createFromBitmap(renderScript, bitmapResult);
            // The intrinsic accepts radii above 0 up to 25; other values throw, and the input
            // bitmap is then returned unchanged.
            blurScript.setRadius(radius);
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(bitmapResult);
            renderScript.destroy();
            return bitmapResult;
        } catch (Exception e) {
            if (renderScript != null) {
                renderScript.destroy();
            }
        }
        return bitmap;
    }
}
