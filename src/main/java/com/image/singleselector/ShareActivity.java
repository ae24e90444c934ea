/*
 * Shows a just-saved image or video and lets the user close the screen, open it full screen, or
 * send it to other apps. onCreate runs initViews, which reads the output path from the launching
 * intent and decides video or image, then updateContentView. That method shows a paged strip of
 * the shared ImageUtil.recentPaths list when it is non-empty and ImageUtil.isDone is set, or else
 * a single Glide preview. Clicks go through onClick: the app buttons call shareToApp with a fixed
 * package, and the share button builds its own chooser. On Android N and above both paths turn
 * files into MediaStore content URIs.
 */
package com.image.singleselector;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.MediaStoreHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.code.util.FileUtil;
import com.image.singleselector.adapter.PreviewAdapter;
import poster.maker.art.design.R;
import com.image.singleselector.file.ImageCopier;
import com.image.singleselector.file.ImageUtil;
import com.image.singleselector.imageanim.ImPicViewActivity;
import com.image.singleselector.toast.ToastUtil;
import com.image.singleselector.view.ImagePagerSnapHelper;
import com.image.singleselector.view.SpeedRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Registered as the click listener for every button and the preview, so onClick tells the views
 * apart by comparing view references.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private SpeedRecyclerView thumbnailList;
    private ImageView closeButton, confirmButton, previewImage;
    private TextView pageCounter;
    /**
     * Created only in updateContentView's multi-image branch. shareToApp reads it only under the
     * same recentPaths/isDone condition, so in single mode it stays null and is never touched.
     */
    private ImagePagerSnapHelper pageHelper;
    private LinearLayout instagramButton, twitterButton,
            whatsappButton, facebookButton, shareButton;
    /**
     * Set once in initViews from ImageCopier.isVideoPath on the intent path. It picks the video or
     * image MIME type and which viewer a preview tap opens.
     */
    private boolean isVideo;
    /**
     * Shared by every debounced click branch, so a tap on any one of them blocks all of them for
     * 500 ms. Starting at 0 lets the first tap through.
     */
    private long lastClickTime;
    /**
     * Path from the "extra_output" intent extra. It can be null if the extra is missing, which
     * shareToApp and the preview loader check before use.
     */
    private String filePath;

    /**
     * Sends the current file to one app by fixing the intent's package, then wraps the intent in a
     * chooser. Any exception, including one from startActivity, is swallowed, so a failed share
     * leaves the screen unchanged with no message.
     */
    private void shareToApp(String packageName) {
        try {
            if (filePath != null) {
                if (isVideo) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    File videoFile = new File(filePath);
                    if (videoFile.exists() && videoFile.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri contentUri = getVideoContentUri(videoFile.getAbsolutePath());
                            if (contentUri == null) {
                                return;
                            }
                            share.setType("video/*");
                            share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        } else {
                            share.setType("video/*");
                            Uri uri = Uri.fromFile(videoFile);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                    }
                    share.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    share.putExtra(Intent.EXTRA_TEXT, "");
                    share.setPackage(packageName);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(share, "Share"));
                } else {
                    // In multi-image mode the item shared is the page the snap helper currently
                    // shows. For example, with three recent paths and the second page visible,
                    // index 1 is sent instead of filePath.
                    String item = filePath;
                    if (ImageUtil.recentPaths.size() > 0 && ImageUtil.isDone) {
                        item = ImageUtil.recentPaths.get(pageHelper.getCurrentPosition());
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    File mediaFile = new File(item);
                    if (mediaFile.exists() && mediaFile.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri contentUri = getImageContentUri(mediaFile);
                            if (contentUri == null) {
                                return;
                            }
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        } else {
                            share.setType("image/*");
                            Uri mediaUri = Uri.fromFile(mediaFile);
                            share.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        }
                    }
                    share.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    share.putExtra(Intent.EXTRA_TEXT, "");
                    share.setPackage(packageName);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(share, "Share"));
                }
            }
        } catch (Exception e) {
        }
    }

    public Uri getImageContentUri(File file) {
        try {
            String filePath = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    "_data=? ", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                // The cursor is closed on the match path before returning early, and again just
                // below on the miss path.
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Video counterpart of getImageContentUri, taking a path string. It does the same lookup on
     * _data, builds the same base URI plus id, and uses the same insert fallback and null on
     * failure.
     */
    public Uri getVideoContentUri(String path) {
        try {
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    "_data=? ", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                // "_data" is the literal name of the DATA column that the image version names
                // through MediaStore.Images.Media.DATA.
                values.put("_data", path);
                return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Must run after initViews, because it reads previewImage, thumbnailList and pageCounter,
     * which initViews assigns. The shared ImageUtil state picks the mode, and click listeners are
     * attached at the end in both modes.
     */
    public void updateContentView() {
        if (ImageUtil.recentPaths.size() > 0 && ImageUtil.isDone) {
            previewImage.setVisibility(View.GONE);
            thumbnailList.setVisibility(View.VISIBLE);
            pageCounter.setVisibility(View.VISIBLE);
            // The adapter gets the shared list itself, so the strip and shareToApp index into the
            // same paths.
            thumbnailList.setAdapter(new PreviewAdapter(this, ImageUtil.recentPaths));
            pageHelper = new ImagePagerSnapHelper();
            pageHelper.setStartPosition(0);
            pageHelper.attach(thumbnailList, pageCounter);
            // The counter starts on the first page to match setStartPosition(0). With three paths
            // it reads "1/3" until the snap helper, attached to this TextView, changes it.
            pageCounter.setText("1/" + ImageUtil.recentPaths.size());
        } else {
            previewImage.setVisibility(View.VISIBLE);
            thumbnailList.setVisibility(View.GONE);
            pageCounter.setVisibility(View.GONE);

            // The two option sets differ only in that fullRequest also turns off animation and
            // transformation. Both ask Glide for the frame at 1000 microseconds when the source is
            // a video. Both skip the memory and disk caches, so every load decodes the file again
            // instead of reusing a cached result.
            RequestOptions thumbnailRequest = new RequestOptions();
            RequestOptions fullRequest = new RequestOptions();
            DiskCacheStrategy cacheStrategy = DiskCacheStrategy.NONE;
            thumbnailRequest.frame(1000L).skipMemoryCache(true).diskCacheStrategy(cacheStrategy);
            fullRequest.frame(1000L).skipMemoryCache(true).diskCacheStrategy(cacheStrategy).dontAnimate().dontTransform();

            if (this.filePath != null) {
                // Only when both MediaStoreHelper marker checks are true does file size choose the
                // option set. Only the outer else loads through getVideoUri. Every other
                // non-private case uses getImageUri with thumbnailRequest.
                if (MediaStoreHelper.containsExcludedMarker(filePath)) {
                    // Reading the size as bytes, the test uses integer division. A 157286400-byte
                    // file gives 150 and takes fullRequest. Anything under 105906176 bytes, even
                    // 100.9 MB, truncates to at most 100 and takes thumbnailRequest.
                    if (MediaStoreHelper.containsSkipMarker(filePath)) {
                        // Files larger than 100 MB use the second set of request options
                        if (FileUtil.getFileSize(this.filePath) / 1024L / 1024L > 100L) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // On Q and above, a path inside this app's own storage that is not
                                // in a public folder is loaded directly by path. Other paths go
                                // through a MediaStore URI from MediaStoreHelper, since scoped
                                // storage limits direct reads of shared files.
                                if (filePath.contains(getPackageName()) && !ImageUtil.isInPublicFolder(this.filePath)) {
                                    // thumbnail(0.1F) makes Glide show a load at one tenth of the
                                    // size first, replaced when the full load finishes. Every
                                    // branch below does the same.
                                    Glide.with(this).setDefaultRequestOptions(fullRequest).load(this.filePath).thumbnail(0.1F).into(this.previewImage);
                                } else {
                                    Glide.with(this).setDefaultRequestOptions(fullRequest).load(MediaStoreHelper.getImageUri(this, this.filePath)).thumbnail(0.1F).into(this.previewImage);
                                }
                            } else {
                                Glide.with(this).setDefaultRequestOptions(fullRequest).load(this.filePath).thumbnail(0.1F).into(this.previewImage);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (filePath.contains(getPackageName()) && !ImageUtil.isInPublicFolder(this.filePath)) {
                                    Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(this.filePath).thumbnail(0.1F).into(this.previewImage);
                                } else {
                                    Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(MediaStoreHelper.getImageUri(this, this.filePath)).thumbnail(0.1F).into(this.previewImage);
                                }
                            } else {
                                Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(this.filePath).thumbnail(0.1F).into(this.previewImage);
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (filePath.contains(getPackageName()) && !ImageUtil.isInPublicFolder(this.filePath)) {
                                Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(this.filePath).thumbnail(0.1F).into(this.previewImage);
                            } else {
                                Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(MediaStoreHelper.getImageUri(this, this.filePath)).thumbnail(0.1F).into(this.previewImage);
                            }
                        } else {
                            Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(this.filePath).thumbnail(0.1F).into(this.previewImage);
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (filePath.contains(getPackageName()) && !ImageUtil.isInPublicFolder(this.filePath)) {
                            Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(this.filePath).thumbnail(0.1F).into(this.previewImage);
                        } else {
                            // This branch, taken when containsExcludedMarker is false, is the only
                            // one that resolves the URI through getVideoUri.
                            Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(MediaStoreHelper.getVideoUri(this, this.filePath)).thumbnail(0.1F).into(this.previewImage);
                        }
                    } else {
                        Glide.with(this).setDefaultRequestOptions(thumbnailRequest).load(this.filePath).thumbnail(0.1F).into(this.previewImage);
                    }
                }
            }
        }
        // Listeners are attached even to views the chosen mode hides. A GONE view gets no taps, so
        // in multi mode the preview click cannot fire.
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Must run before updateContentView. It fixes the media type once from the intent path, and
     * gives the strip a horizontal, non-reversed layout manager for the snap helper to page
     * through.
     */
    public void initViews() {
        previewImage = (ImageView) findViewById(R.id.preview_image);

        ImageView videoIcon = (ImageView) findViewById(R.id.video_icon);

        // Any caller starting this screen must put the saved file's path under this key.
        filePath = getIntent().getStringExtra("extra_output");
        if (ImageCopier.isVideoPath(filePath)) {
            isVideo = true;
            // Video type - show video icon
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            // Image type - hide video icon
            isVideo = false;
            videoIcon.setVisibility(View.GONE);
        }

        closeButton = (ImageView) findViewById(R.id.close_button);
        confirmButton = (ImageView) findViewById(R.id.confirm_button);

        instagramButton = (LinearLayout) findViewById(R.id.instagram_button);
        twitterButton = (LinearLayout) findViewById(R.id.twitter_button);
        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp_button);
        facebookButton = (LinearLayout) findViewById(R.id.facebook_button);
        shareButton = (LinearLayout) findViewById(R.id.share_button);
        thumbnailList = (SpeedRecyclerView) findViewById(R.id.selected_photos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        thumbnailList.setLayoutManager(layoutManager);
        pageCounter = (TextView) findViewById(R.id.page_counter);
    }

    /**
     * Every branch except confirm is debounced on lastClickTime, which is stored after the action
     * runs. For a tap at time 1000 that sets it, a tap at 1400 (gap 400) is ignored and one at
     * 1600 (gap 600) runs.
     */
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                try {
                    finish();
                    // A zero enter animation with this exit animation resource makes the closing
                    // screen play its own exit. The back key does the same in onKeyDown.
                    overridePendingTransition(0, R.anim.img_choose_exit_anim);
                } catch (Exception unused) {
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == confirmButton) {
            try {
                // setPackage limits the "receiver_finish" broadcast to receivers in this app. It
                // is sent before finish and without the debounce.
                sendBroadcast(new Intent("receiver_finish").setPackage(getPackageName()));
                finish();
            } catch (Exception unused2) {
            }
        } else if (view == previewImage) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                try {
                    if (isVideo) {
                        Intent videoIntent = new Intent(this,
                                VideoActivity.class);
                        videoIntent.putExtra(
                                "saved_media_file", filePath);
                        startActivity(videoIntent);
                        overridePendingTransition(0, 0);
                    } else {
                        // For images, the viewer gets the path plus the preview's on-screen bounds
                        // and its ScaleType, which is a Serializable enum and so fits in an extra.
                        // The zero transition turns off the system animation.
                        Intent intent
                                = new Intent(this,
                                ImPicViewActivity.class);
                        intent.putExtra(
                                "image_file", this.filePath);
                        Rect rect = new Rect();
                        this.previewImage.getGlobalVisibleRect(rect);
                        intent.putExtra("rect", rect);
                        intent.putExtra(
                                "scaleType", previewImage.getScaleType());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                } catch (Exception e2) {
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.instagramButton) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                try {
                    shareToApp("com.instagram.android");
                } catch (Exception unused4) {
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == twitterButton) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                try {
                    shareToApp("com.twitter.android");
                } catch (Exception unused5) {
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == whatsappButton) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                try {
                    shareToApp("com.whatsapp");
                } catch (Exception unused6) {
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == facebookButton) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                try {
                    shareToApp("com.facebook.katana");
                } catch (Exception unused7) {
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.shareButton && System.currentTimeMillis() - lastClickTime > 500) {
            try {
                // There are three cases: a single video, all recent images at once, or the single
                // image. Inner failures, including a null content URI turned into
                // IllegalStateException, are caught to show an "Error!" toast instead of returning
                // silently as shareToApp does.
                if (isVideo) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri contentUri = getVideoContentUri(file.getAbsolutePath());
                                if (contentUri == null) {
                                    throw new IllegalStateException("No content uri");
                                }
                                intent.setType("video/*");
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            } else {
                                intent.setType("video/*");
                                Uri uriForFile = Uri.fromFile(file);
                                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(intent, "Share"));
                        } catch (Exception e2) {
                            try {
                                ToastUtil.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        ToastUtil.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    }
                } else if (ImageUtil.recentPaths.size() > 0 && ImageUtil.isDone) {
                    try {
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (int i = 0; i < ImageUtil.recentPaths.size(); i++) {
                            File file = new File(ImageUtil.recentPaths.get(i));
                            // Paths that are missing or not regular files are left out of the
                            // list. A content URI that cannot be resolved aborts the whole batch
                            // with the error toast.
                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri contentUri = getImageContentUri(file);
                                    if (contentUri == null) {
                                        throw new IllegalStateException("No content uri");
                                    }
                                    uris.add(contentUri);
                                } else {
                                    uris.add(Uri.fromFile(file));
                                }
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                uris);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, "Share"));
                    } catch (Exception e2) {
                        try {
                            ToastUtil.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri contentUri = getImageContentUri(file);
                                if (contentUri == null) {
                                    throw new IllegalStateException("No content uri");
                                }
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            } else {
                                intent.setType("image/*");
                                Uri uriForFile = Uri.fromFile(file);
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        uriForFile);
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(intent,
                                    "Share"));
                        } catch (Exception e2) {
                            ToastUtil.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtil.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception unused9) {
            }
            // Stored once the share attempt is over, even after an error toast, so the next share
            // tap must wait 500 ms.
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * From M on, the status bar is white with the light-status-bar flag. Older versions go
     * fullscreen instead. initViews runs before updateContentView because the latter reads fields
     * the former sets.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.transparent_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initViews();
        updateContentView();
        // Dropping the window background after the layout is set means the window draws no
        // background drawable of its own behind the layout.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Detaches the preview drawable's callback so the drawable no longer refers back to the view,
     * clears the background and drops the field. The null check covers a destroy that happens
     * before initViews assigned it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewImage != null) {
            Drawable drawable = previewImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            previewImage.setBackground(null);
            previewImage = null;
        }
    }

    /**
     * Only the back key is handled here. It finishes with the same exit animation as the close
     * button but with no debounce, and returns true so default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        finish();
        overridePendingTransition(0, R.anim.img_choose_exit_anim);
        return true;
    }

    /**
     * These lifecycle overrides only call super and add no behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
