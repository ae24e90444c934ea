/*
 * A screen that hosts a CanvasSizeFragment and a close button. It closes with an exit animation on
 * the close button, the back key, or a finish_custom_activity broadcast received while it is
 * alive. onCreate sets the layout and status bar, registers the receiver, attaches the fragment
 * and then wires the click listener; any exception there finishes the screen and shows a
 * load-error toast. onDestroy unregisters the receiver and removes the fragment.
 */
package com.telvivo.photolib.collage.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.CanvasSizeFragment;
import com.image.singleselector.toast.ToastUtil;

public class NewUserCustomActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView closeButton;
    private CanvasSizeFragment contentFragment;
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the one action named in the filter closes the screen, with no enter animation
            // and the shared exit animation.
            if (intent != null && intent.getAction().equals("finish_custom_activity")) {
                finish();
                overridePendingTransition(0, AnimIds.exitAnim);
            }
        }
    };
    private void setupListeners() {
        closeButton.setOnClickListener(this);
    }

    private void initViews() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_custom_activity");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O onward the receiver is registered as not exported, so broadcasts from other
            // apps are not delivered to it.
            registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, intentFilter);
        }
        closeButton = findViewById(ViewIds.closeButton);

        // After a recreation the fragment manager may already hold the fragment, and reusing it
        // avoids adding a second copy.
        contentFragment = (CanvasSizeFragment) getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        if (contentFragment == null) {
            contentFragment = CanvasSizeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, contentFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
            overridePendingTransition(0, AnimIds.exitAnim);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activityNewUserCustom);
            // On M and later only the status bar color is set; older versions go fullscreen
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(0xFF0B0B0B);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            //初始化视图
            initViews();
            //设置监听器
            setupListeners();
        } catch ( Exception exception) {
            // Any setup failure closes the screen at once and tells the user with a short toast.
            finish();
            ToastUtil.makeText(this, StringIds.loadError, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions are swallowed here, for example unregistering a receiver that setup never
        // registered, or removing a fragment that was never found.
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(contentFragment).commit();
        } catch (Exception exception) {
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the default back handling does not also run after the custom exit
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, AnimIds.exitAnim);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
