/*
 * A bare View subclass that adds nothing beyond the one context constructor.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.view.View;

public class LineAndControllerView extends View {
    public LineAndControllerView(Context context) {
        super(context);
    }
}
