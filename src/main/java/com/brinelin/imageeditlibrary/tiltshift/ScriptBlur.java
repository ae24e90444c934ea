/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur into a new ARGB_8888 bitmap of the
 * same size.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class ScriptBlur {

    /**
     * Returns the blurred copy on success. On any exception it destroys the RenderScript context
     * if one was created and returns the input bitmap itself, so callers can detect failure by
     * comparing the result with the input. The intrinsic takes radii above 0 up to 25, and
     * setRadius throws outside that range, which ends in the catch.
     */
    @SuppressLint("NewApi")
    public static Bitmap blur(Context context, Bitmap originalBitmap,
                              float radius) {
        RenderScript renderScript = null;
        try {
            ScriptIntrinsicBlur intrinsicBlur;
            Allocation allIn;
            Allocation allOut;

            // 创建新的bitmap
            Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            renderScript = RenderScript.create(context);
            intrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));
            // 创建输入输出Allocation
            allIn = Allocation.createFromBitmap(renderScript, originalBitmap);
            allOut = Allocation.createFromBitmap(renderScript, resultBitmap);
            // 设置模糊半径
            intrinsicBlur.setRadius(radius);
            // 执行模糊
            intrinsicBlur.setInput(allIn);
            intrinsicBlur.forEach(allOut);
            // The result is copied out before the context is destroyed, because the allocations
            // belong to that context.
            allOut.copyTo(resultBitmap);
            renderScript.destroy();
            return resultBitmap;
        } catch (Exception e) {
            if (renderScript != null) {
                renderScript.destroy();
            }
        }
        return originalBitmap;
    }
}
