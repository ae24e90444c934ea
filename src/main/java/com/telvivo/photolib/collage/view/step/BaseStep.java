/*
 * A bare View subclass that adds nothing beyond the one context constructor.
 */
package com.telvivo.photolib.collage.view.step;

import android.content.Context;
import android.view.View;

public class BaseStep extends View {
    public BaseStep(Context context) {
        super(context);
    }
}
