/*
 * Hosts an AlbumPickFragment in an activity with a close button. initViews registers the same
 * "finish_custom_activity" receiver as PhotoCanvasActivity and then attaches the fragment.
 * bindListeners must run after initViews because it uses the close button looked up there. Close,
 * back and the broadcast each finish the screen with the exit animation, and onDestroy unregisters
 * the receiver and removes the fragment.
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

import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.AlbumPickFragment;
import com.image.singleselector.toast.ToastUtil;

public class SelectPhotoActivity extends AppCompatActivity implements View.OnClickListener 
{
    private ImageView closeButton;
    private AlbumPickFragment photoFragment;
    private BroadcastReceiver finishReceiver;

    public SelectPhotoActivity() {
        this.finishReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                if (intent != null && intent.getAction().equals("finish_custom_activity")) {
                    SelectPhotoActivity.this.finish();
                    SelectPhotoActivity.this.overridePendingTransition(0, AnimIds.exitAnim);
                }
            }
        };
    }

    private void bindListeners() {
        this.closeButton.setOnClickListener(this);
    }

    private void initViews() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_custom_activity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(this.finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.finishReceiver, intentFilter);
        }
        this.closeButton = (ImageView)this.findViewById(ViewIds.ivClose);
        // Looks for a fragment the manager has already restored into the container, so a recreated
        // activity does not add a second copy.
        this.photoFragment = (AlbumPickFragment)this.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        if (this.photoFragment == null) {
            this.photoFragment = AlbumPickFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, this.photoFragment).commit();
        }
    }

    public void onClick(final View view) {
        if (view == this.closeButton) {
            this.finish();
            this.overridePendingTransition(0, AnimIds.exitAnim);
        }
    }

    /**
     * A failure while inflating or setting up the screen finishes the activity with a load-error
     * toast.
     */
    public void onCreate(final Bundle bundle) {
        try {
            super.onCreate(bundle);
            this.setContentView(ResourceIds2.resLowerL);
            if (Build.VERSION.SDK_INT >= 23) {
                this.getWindow().setStatusBarColor(-16053493);
            }
            else {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            this.initViews();
            this.bindListeners();
        }
        catch (Exception ex) {
            this.finish();
            ToastUtil.makeText(this, StringIds.loadError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Errors from unregistering or from the remove transaction are caught here, so they don't
     * propagate out of onDestroy.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (this.finishReceiver != null) {
                this.unregisterReceiver(this.finishReceiver);
            }
            this.getSupportFragmentManager().beginTransaction().remove(this.photoFragment).commit();
        }
        catch (Exception ex) {}
    }

    /**
     * Back finishes with the exit animation and consumes the key.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(0, AnimIds.exitAnim);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
