/*
 * Shows an image, whose path comes from the "extra_output" intent extra, in a preview and lets the
 * user go back, open it full view, or share it to one named app or through a general chooser.
 * onCreate sets the layout, then findViews fills the fields that initViews reads, so that order is
 * required. Every click goes through one shared lastClickTime gate, so taps within 500 ms of the
 * last accepted one do nothing. Sharing builds an ACTION_SEND intent whose stream is a media-store
 * content URI from getImageContentUri on API 24 and up, or a file URI below that. Named events go
 * to BitmapLoader on back and share taps, and pause and resume are forwarded to it as well.
 */
package com.base.common;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.imageanim.PicViewActivity;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;

public class ArtCamShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Path of the image to show and share; null when the extra is absent, in which case no preview
     * loads and shareToApp does nothing.
     */
    private String imagePath;
    /**
     * Time in ms of the last accepted click, shared by all buttons; it starts at 0, so the first
     * click always passes the 500 ms gate.
     */
    private long lastClickTime;
    private ImageView backButton;
    private ImageView previewImageView;
    private LinearLayout instagramLayout;
    private LinearLayout twitterLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout facebookLayout;
    private LinearLayout moreShareLayout;

    /**
     * Sends the image to the single app with this package through a chooser; returns with nothing
     * sent when imagePath is null or no content URI is found, and swallows any exception.
     */
    private void shareToApp(String pkg) {
        try {
            if (this.imagePath != null) {
                Intent intent = new Intent("android.intent.action.SEND");
                File file = new File(this.imagePath);
                // When the file is missing or not a regular file, no type or stream is set, yet
                // the intent below is still sent with only subject, text and package.
                if (file.exists() && file.isFile()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri contentUri = getImageContentUri(file);
                        if (contentUri == null) {
                            return;
                        }
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", contentUri);
                    } else {
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                    }
                }
                intent.putExtra("android.intent.extra.SUBJECT", "Share");
                intent.putExtra("android.intent.extra.TEXT", "");
                // setPackage limits the intent to that one app.
                intent.setPackage(pkg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share"));
            }
        } catch (Exception e) {
        }
    }

    // Looks up the media store URI of the image, inserting it when it is not indexed yet.
    public Uri getImageContentUri(File imageFile) {
        try {
            String filePath = imageFile.getAbsolutePath();
            // Looks for a media-store row whose _data column equals the absolute path; only _id is
            // read back.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                File imageFile2 = new File(filePath);
                if (imageFile2.exists()) {
                    ContentValues values = new ContentValues();
                    values.put("_data", filePath);
                    // Inserts a row with just _data set and returns the resolver's new URI, which
                    // can be null.
                    return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                return null;
            }
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } catch (Exception e) {
        }
        // Any exception from the query or insert also ends here with null.
        return null;
    }

    /**
     * Needs findViews to have run, since it reads imagePath and every view field; the preview
     * skips memory and disk caching, so each load reads the file as it is now, and every button
     * gets this activity as click listener.
     */
    public void initViews() {
        if (this.imagePath != null) {
            RequestOptions mOptions = new RequestOptions();
            mOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
            // From API 29 the preview loads through a URI from MediaStoreHelper rather than from
            // the raw path.
            if (Build.VERSION.SDK_INT >= 29) {
                Glide.with(this).setDefaultRequestOptions(mOptions).load(MediaStoreHelper.getImageUri(this, this.imagePath)).into(this.previewImageView);
            } else {
                Glide.with(this).setDefaultRequestOptions(mOptions).load(this.imagePath).into(this.previewImageView);
            }
        }
        this.backButton.setOnClickListener(this);
        this.previewImageView.setOnClickListener(this);
        this.instagramLayout.setOnClickListener(this);
        this.twitterLayout.setOnClickListener(this);
        this.whatsappLayout.setOnClickListener(this);
        this.facebookLayout.setOnClickListener(this);
        this.moreShareLayout.setOnClickListener(this);
    }

    /**
     * The path is null when the intent has no "extra_output" extra; the views are looked up by the
     * ids in ViewIds.
     */
    public void findViews() {
        this.imagePath = getIntent().getStringExtra("extra_output");
        this.backButton = (ImageView) findViewById(ViewIds.btnBack);
        this.previewImageView = (ImageView) findViewById(ViewIds.ivPreview);
        this.instagramLayout = (LinearLayout) findViewById(ViewIds.shareInstagram);
        this.twitterLayout = (LinearLayout) findViewById(ViewIds.shareTwitter);
        this.whatsappLayout = (LinearLayout) findViewById(ViewIds.shareWhatsapp);
        this.facebookLayout = (LinearLayout) findViewById(ViewIds.shareFacebook);
        this.moreShareLayout = (LinearLayout) findViewById(ViewIds.shareMore);
    }

    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                finish();
                overridePendingTransition(0, AnimRes.activityExit);
                BitmapLoader.notifyPath(this, "savepage_click_back");
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (v == this.previewImageView) {
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                // The full view gets the path plus the preview's on-screen bounds and scale type.
                Intent intent = new Intent(this, PicViewActivity.class);
                intent.putExtra("image_file", this.imagePath);
                Rect rect = new Rect();
                this.previewImageView.getGlobalVisibleRect(rect);
                intent.putExtra("rect", rect);
                intent.putExtra("scaleType", this.previewImageView.getScaleType());
                startActivity(intent);
                // Zero for both animations turns off the default window transition for this
                // launch.
                overridePendingTransition(0, 0);
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (v == this.instagramLayout) {
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                BitmapLoader.notifyPair(this, "savepage_click_share_para", "instagram");
                shareToApp("com.instagram.android");
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (v == this.twitterLayout) {
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                BitmapLoader.notifyPair(this, "savepage_click_share_para", "twitter");
                shareToApp("com.twitter.android");
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (v == this.whatsappLayout) {
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                BitmapLoader.notifyPair(this, "savepage_click_share_para", "whatsapp");
                shareToApp("com.whatsapp");
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (v == this.facebookLayout) {
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                BitmapLoader.notifyPair(this, "savepage_click_share_para", "facebook");
                shareToApp("com.facebook.katana");
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (v == this.moreShareLayout) {
            // Unlike shareToApp, no package is set, so the chooser lists every app that accepts
            // the intent, and failures show an "Error!" toast instead of returning silently.
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                BitmapLoader.notifyPath(this, "savepage_click_share");
                Intent shareIntent = new Intent("android.intent.action.SEND");
                File fi = this.imagePath != null ? new File(this.imagePath) : null;
                if (fi != null && fi.exists() && fi.isFile()) {
                    try {
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri contentUri = getImageContentUri(fi);
                            if (contentUri == null) {
                                // Throwing here sends a missing content URI to the same error
                                // toast as any other failure.
                                throw new IllegalStateException("No content uri");
                            }
                            shareIntent.setType("image/*");
                            shareIntent.putExtra("android.intent.extra.STREAM", contentUri);
                        } else {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(fi));
                        }
                        shareIntent.putExtra("android.intent.extra.SUBJECT", "Share");
                        shareIntent.putExtra("android.intent.extra.TEXT", "");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    } catch (Exception e) {
                        try {
                            ToastUtils2.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                        }
                    }
                } else {
                    // Also shows the toast when imagePath is null or does not name an existing
                    // regular file.
                    try {
                        ToastUtils2.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e3) {
                    }
                }
                // The time is stored even when sharing failed, so the next tap still waits 500 ms.
                this.lastClickTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up views, and findViews must come before
        // initViews.
        setContentView(EditResourceIds.activityShare);
        findViews();
        initViews();
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageView imageView = this.previewImageView;
        if (imageView != null) {
            // Removing the drawable's callback drops its reference back to the view, and nulling
            // the field lets the view be released.
            Drawable old = imageView.getDrawable();
            if (old != null) {
                old.setCallback(null);
            }
            this.previewImageView.setBackground(null);
            this.previewImageView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back does what the back button does but without the 500 ms gate; returning true consumes
        // the event so the default back handling does not also run.
        finish();
        overridePendingTransition(0, AnimRes.activityExit);
        BitmapLoader.notifyPath(this, "savepage_click_back");
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BitmapLoader.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapLoader.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
