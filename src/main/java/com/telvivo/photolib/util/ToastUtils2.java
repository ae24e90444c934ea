package com.telvivo.photolib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds2;
import com.common.code.util.ScreenUtil;

public class ToastUtils2 {

    public static void showShortToast(Context context, int resId) {
        Toast toast = new Toast(context);
        @SuppressLint("InflateParams")
        View v = View.inflate(context, ResourceIds2.toastLayout, null);
        TextView tv = (TextView) v.findViewById(ViewIds2.toastText);
        tv.setText(resId);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The font is read from assets again on every call.
        Typeface mFont1 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tv.setTypeface(mFont1);
        // The offset from the bottom is a sixth of the screen width, not the height. For example,
        // a width of 1080 lifts the toast 180 px.
        int y = ScreenUtil.getScreenWidth();
        toast.setGravity(Gravity.BOTTOM, 0, y / 6);
        toast.show();
    }

    public static void showLongToast(Context context, String content) {
        // Same layout, font and position as showShortToast. Only the text source and the duration
        // differ.
        Toast toast = new Toast(context);
        @SuppressLint("InflateParams")
        View v = View.inflate(context, ResourceIds2.toastLayout, null);
        TextView tv = (TextView) v.findViewById(ViewIds2.toastText);
        tv.setText(content);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_LONG);
        Typeface mFont1 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tv.setTypeface(mFont1);
        int y = ScreenUtil.getScreenWidth();
        toast.setGravity(Gravity.BOTTOM, 0, y / 6);
        toast.show();
    }



}
