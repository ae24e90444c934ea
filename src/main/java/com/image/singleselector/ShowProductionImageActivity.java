/*
 * Full-screen viewer that pages horizontally through image and video paths and acts on the page
 * shown. initViews fills imagePaths and builds the RecyclerView with its adapter and
 * ImagePagerSnapHelper, and the scroll listener keeps the helper's position current. Handlers read
 * that position, check it against imagePaths and copy the path into currentPath. Buttons toggle
 * favorites, share, edit, show details, rate or delete. A broadcast receiver lets other screens
 * close the viewer, toggle double tap, play a video or insert an edited image. lastClickTime
 * debounces every button, and onStop writes the favorites list to the database.
 */
package com.image.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.common.code.util.DensityUtil;
import com.image.singleselector.adapter.PreviewAdapter;
import com.image.singleselector.database.DatabaseHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.SelectedPaths;
import com.image.singleselector.file.CameraPackages;
import com.image.singleselector.file.PlayStoreLauncher;
import com.image.singleselector.file.ProductionLauncher;
import com.image.singleselector.toast.ToastUtil;
import com.image.singleselector.view.ImagePagerSnapHelper;
import com.image.singleselector.view.SpeedRecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import static com.image.singleselector.LayoutRes.*;
import static com.image.singleselector.ViewIds.*;

public class ShowProductionImageActivity extends Activity {
    /**
     * Package-visible, like pagerHelper, adapter, imagePaths and progressDialog, because the
     * delete classes in this package rebind and page the list through them.
     */
    SpeedRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Holds the current page index. It stays null until initViews, and the icon updates check for
     * that before reading it.
     */
    ImagePagerSnapHelper pagerHelper = null;
    PreviewAdapter adapter;

    /**
     * Bottom panel of share targets, moved by slide animations and set gone when closed. The
     * receiver, the share menu button and the back key all close it the same way.
     */
    private LinearLayout sharePanel;

    private LinearLayout instagramButton;

    private LinearLayout twitterButton;

    private LinearLayout whatsappButton;

    private LinearLayout linkedinButton;
    private LinearLayout facebookButton;

    private RelativeLayout backLayout;
    private LinearLayout homeButton;
    private LinearLayout galleryButton;
    private LinearLayout favoriteButton;
    private LinearLayout shareButton;

    private LinearLayout shareMenuButton;

    private LinearLayout openShareButton;

    private LinearLayout moreButton;

    private LinearLayout editButton;

    private LinearLayout infoButton;

    private LinearLayout rateButton;

    /**
     * Replaced in initViews by the list from SelectedPaths. The delete task and refreshImages then
     * change it in place and pass it back to the adapter.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Folder from the launching intent, handed to ProductionLauncher when the viewer returns to
     * the album.
     */
    String folderPath = null;

    /**
     * Path of the page last acted on. Handlers and both icon updates assign it from imagePaths at
     * the pager position, and shareToApp and the delete task read it without rechecking.
     */
    String currentPath;
    private ObjectAnimator rotateAnimator;

    private float screenRatio;
    private ImageView rotateIcon;
    private ImageView favoriteIcon;
    private ImageView playIcon;
    private ImageView homeIcon;

    /**
     * Created in initViews with inJustDecodeBounds set, for reading image dimensions in the
     * details dialog.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Read once in onCreate; when true the image details show a location kept in preferences under
     * the file path.
     */
    private boolean showLocationTags;

    /**
     * Dimensions as text for the details dialog; a video whose first frame can't be read shows
     * failure for both.
     */
    private String imageWidth;
    private String imageHeight;

    private RelativeLayout loadingLayout;

    /**
     * Set when a favorite is added and cleared when one is removed. Together with hasDeleted it
     * decides whether leaving from the gallery broadcasts a reload, and onPause resets both.
     */
    private boolean needReload;
    /**
     * Created in initViews and not cancelable. It is shown while the list is hidden or a deletion
     * runs, and dismissed by the scroll listener, refreshImages or the delete task.
     */
    ProgressDialog progressDialog;

    /**
     * Time in ms of the last accepted click. Most buttons ignore clicks within 1000 ms of it and
     * the delete button within 500 ms, and all of them stamp it.
     */
    long lastClickTime;

    /**
     * Both formats are built once in initViews and reused by the details dialog.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Scratch values for the details dialog. They are reset before each media store lookup, so a
     * file without a row shows null or failure instead of the previous file's data.
     */
    private String displayName;
    private String dateTaken;
    private String fileSize;
    private long duration;
    private String filePath;

    /**
     * Last file handled by the delete task or refreshImages.
     */
    File currentFile;
    /**
     * Set after a successful delete; cleared by the delete dialog's cancel button and by onPause.
     */
    boolean hasDeleted = false;

    /**
     * Handles the in-app actions registered in onCreate; each action string selects one branch and
     * any other action is ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; the action is then compared against each registered string
            // in turn.
            if(intent!=null){
                String action = intent.getAction();
                // onActivityResult sends this same action after an editor result, so this branch
                // is how the activity ends in that case.
                if(action.equals("finish_production_activity")){
                    finish();
                }else if(action.equals("image_double_tab_enable")){
                    // These two actions switch double-tap handling on the list on and off.
                    recyclerView.setDoubleTapEnabled(true);
                }else if(action.equals("image_double_tab_disable")){
                    recyclerView.setDoubleTapEnabled(false);
                }else if(action.equals("play_video")){
                    // Plays only when the current page is in range and its path contains .mp4;
                    // image pages are ignored.
                    try{
                        int i = pagerHelper.getPosition();
                        if(i<0 || i>=imagePaths.size()){
                            return;
                        }

                        // currentPath is assigned before the type check, so it changes even for
                        // image pages.
                        currentPath = imagePaths.get(i);

                        if(currentPath.contains(".mp4")){
                            Intent mIntent = new Intent(ShowProductionImageActivity.this, VideoActivity.class);

                            mIntent.putExtra("saved_media_file", currentPath);
                            // With CLEAR_TOP, if a VideoActivity is already running in the task,
                            // the activities above it are closed and this intent is delivered to
                            // it.
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mIntent);
                            // Only the enter animation is set; no exit animation plays for this
                            // screen.
                            overridePendingTransition(AnimRes.enterAnim, 0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(action.equals("receiver_finish")){
                    // Finishes this screen and relays finish_activity, scoped to this package, so
                    // other screens close as well.
                    finish();
                    Intent mainIntent = new Intent("finish_activity");
                    mainIntent.setPackage(getPackageName());
                    sendBroadcast(mainIntent);
                }else if(action.equals("stop_animation_loading")){
                    // Hides the loading layout 200 ms after the request rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }, 200);
                }else if(action.equals("dismiss_share_anima")){
                    // Slide the share panel out
                    if(sharePanel!=null && sharePanel.getVisibility()==View.VISIBLE){
                        // Slides the panel down by its own height over 300 ms and sets it gone
                        // only when the animation ends, so it stays drawn while moving.
                        ObjectAnimator almostAnimator = ObjectAnimator.ofFloat(sharePanel, "translationY", new float[] { 0 , sharePanel.getHeight() });
                        almostAnimator.setDuration(300);
                        almostAnimator.start();

                        almostAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                sharePanel.setVisibility(View.GONE);
                            }
                        });
                    }
                }else if(action.equals("update_gallery")){
                    // Re-reads the editor's save path and puts that file first, as
                    // onActivityResult does.
                    refreshImages();
                }
            }
        }
    };

    /**
     * Attaches a handler to each control that initViews looked up, so it must run after initViews;
     * before that the fields are null.
     */
    private void initClickListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving depends on the stored origin. Opened from the gallery, it simply
                // finishes, broadcasting a reload only if a delete or favorite changed something.
                // Otherwise it relaunches the album for folderPath and finishes. Example: opened
                // from the gallery with one file deleted, the reload flag is stored true,
                // reload_image_from_sdcard is broadcast and the activity finishes.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                    preferences.getBoolean("new_user_statistics", true);

                    boolean isSelectFromGallery = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false);

                    if(isSelectFromGallery){
                        // Writes is_reload_image_from_sdcard, true on this path and false on the
                        // other, for the screen being returned to.
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                        // Only ask the gallery to reload when something was deleted or favorited
                        if(hasDeleted || needReload){
                            // The reload request is scoped to this package with setPackage.
                            Intent updateIntent = new Intent("reload_image_from_sdcard");
                            updateIntent.setPackage(ShowProductionImageActivity.this.getPackageName());
                            sendBroadcast(updateIntent);
                        }
                        finish();
                        // Returning to the gallery uses the exit animation; relaunching the album
                        // below uses the enter animation.
                        overridePendingTransition(0, AnimRes.exitAnim);
                    }else{
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                        // launchProduction gets 1, true, 0 and folderPath; the delete task uses
                        // the same call when the last page goes.
                        ProductionLauncher.launchProduction(ShowProductionImageActivity.this, 1, true, 0, folderPath);
                        finish();
                        overridePendingTransition(AnimRes.enterAnim, 0);
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                    preferences.getBoolean("new_user_statistics", true);

                    SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                    boolean isNotification = preferences2.getBoolean("notification", false);

                    // Both branches broadcast finish_activity and finish. The notification
                    // preference adds start_main_activity so the main page is opened again.
                    if(isNotification){
                        Intent finishIntent = new Intent("finish_activity");
                        finishIntent.setPackage(getPackageName());
                        sendBroadcast(finishIntent);

                        // Restart the main page
                        Intent mainIntent = new Intent("start_main_activity");
                        mainIntent.setPackage(getPackageName());
                        sendBroadcast(mainIntent);

                        finish();

                        overridePendingTransition(0, AnimRes.exitAnim);
                    }else{
                        Intent finishIntent = new Intent("finish_activity");
                        finishIntent.setPackage(getPackageName());
                        sendBroadcast(finishIntent);

                        finish();

                        overridePendingTransition(0, AnimRes.exitAnim);
                    }

                    lastClickTime = System.currentTimeMillis();

                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the back layout handler, including the reload rule and the album
                // relaunch.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                    preferences.getBoolean("new_user_statistics", true);

                    boolean isSelectFromGallery = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false);

                    if(isSelectFromGallery){
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                        // Only ask the gallery to reload when something was deleted or favorited
                        if(hasDeleted || needReload){
                            Intent updateIntent = new Intent("reload_image_from_sdcard");
                            updateIntent.setPackage(ShowProductionImageActivity.this.getPackageName());
                            sendBroadcast(updateIntent);
                        }

                        finish();
                        overridePendingTransition(0, AnimRes.exitAnim);
                    }else{
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                        ProductionLauncher.launchProduction(ShowProductionImageActivity.this, 1, true, 0, folderPath);
                        finish();

                        overridePendingTransition(AnimRes.enterAnim, 0);
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the current path in the shared favorites list
                // ProductionLauncher.selectedImages: a present entry is removed, otherwise a new
                // Image is appended. onStop later writes the list to the database. Example: path p
                // not in the list gets an Image, the icon turns on and needReload becomes true; a
                // second tap removes it and clears needReload.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    try{
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                        preferences.getBoolean("new_user_statistics", true);
                        Image image = new Image();
                        // An out-of-range position skips the whole toggle but still stamps
                        // lastClickTime.
                        int i = pagerHelper.getPosition();
                        if(i>=0 && i<imagePaths.size()){
                            currentPath = imagePaths.get(i);
                            image.setPath(currentPath);

                            // The media table follows the .mp4 substring check, as in the other
                            // handlers.
                            if(currentPath.contains(".mp4")){
                                String[]mProjection={
                                        MediaStore.Video.Media.DATA,
                                        MediaStore.Video.Media.DURATION,
                                        MediaStore.Video.Media.DATE_ADDED,
                                };
                                // The whole external video table is read with no selection. The
                                // row whose DATA equals the path gives dateAdded and duration, and
                                // if none matches both stay 0. Without a break, the last matching
                                // row wins.
                                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        mProjection, null, null,null);

                                long dateAdded = 0;
                                // The comparison uses this File's path against the stored DATA
                                // string, so both must match character for character.
                                File file = new File(currentPath);
                                long duration = 0;
                                if(cursor != null){
                                    while (cursor.moveToNext()){
                                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        if(file.getPath().equals(filePath)){
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        }
                                    }
                                    cursor.close();
                                }
                                // The scan returns at the first entry with the same path, so the
                                // append below is reached only when the path is not yet a
                                // favorite.
                                if(ProductionLauncher.selectedImages.size()>0){
                                    for(int j=0, s = ProductionLauncher.selectedImages.size(); j < s; j++){
                                        if(ProductionLauncher.selectedImages.get(j).getPath().equals(currentPath)){
                                            // Already a favorite: remove it
                                            ProductionLauncher.selectedImages.remove(j);
                                            favoriteIcon.setImageResource(DrawableRes.favoriteOff);
                                            // Removing a favorite clears needReload, even if an
                                            // add earlier in this visit had set it.
                                            needReload = false;
                                            return;
                                        }
                                    }

                                    image.setDateAdded(dateAdded);
                                    // A video's duration in milliseconds is kept in the size
                                    // field, which onStop saves as favorite_duration.
                                    image.setSize(duration);
                                    ProductionLauncher.selectedImages.add(image);

                                    favoriteIcon.setImageResource(DrawableRes.favoriteOn);
                                    needReload = true;

                                    animateFavoriteIcon();

                                    ToastUtil.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                                }else {
                                    image.setDateAdded(dateAdded);
                                    image.setSize(duration);
                                    ProductionLauncher.selectedImages.add(image);

                                    favoriteIcon.setImageResource(DrawableRes.favoriteOn);
                                    needReload = true;

                                    animateFavoriteIcon();

                                    ToastUtil.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                // Image rows are looked up for DATE_ADDED only; there is no
                                // duration to read.
                                String[]mProjection={
                                        MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.DATE_ADDED,
                                };
                                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        mProjection, null, null,null);

                                File file = new File(currentPath);
                                long dateAdded = 0;
                                if(cursor != null){
                                    while (cursor.moveToNext()){
                                        // The Video.Media column constants used here resolve to
                                        // the shared media column names, so they read the Images
                                        // table correctly.
                                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        if(file.getPath().equals(filePath)){
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                        }
                                    }
                                    cursor.close();
                                }
                                if(ProductionLauncher.selectedImages.size()>0){
                                    for(int j=0, s = ProductionLauncher.selectedImages.size(); j < s; j++){
                                        if(ProductionLauncher.selectedImages.get(j).getPath().equals(currentPath)){
                                            // Already a favorite: remove it
                                            ProductionLauncher.selectedImages.remove(j);
                                            favoriteIcon.setImageResource(DrawableRes.favoriteOff);
                                            needReload = false;
                                            return;
                                        }
                                    }

                                    image.setDateAdded(dateAdded);
                                    // Images get size 0, so their favorite_duration is saved as 0.
                                    image.setSize(0);
                                    ProductionLauncher.selectedImages.add(image);

                                    favoriteIcon.setImageResource(DrawableRes.favoriteOn);
                                    needReload = true;

                                    animateFavoriteIcon();

                                    ToastUtil.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                                }else {
                                    image.setDateAdded(dateAdded);
                                    image.setSize(0);
                                    ProductionLauncher.selectedImages.add(image);

                                    favoriteIcon.setImageResource(DrawableRes.favoriteOn);
                                    needReload = true;

                                    animateFavoriteIcon();

                                    ToastUtil.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });


        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    // Each share-target button passes one fixed package to shareToApp, which sends
                    // currentPath as last set by a handler or icon update.
                    shareToApp("com.facebook.katana");
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    shareToApp("com.instagram.android");
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    shareToApp("com.twitter.android");
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    shareToApp("com.whatsapp");
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    shareToApp("com.linkedin.android");
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    // Shares the current page through the system chooser. An out-of-range position
                    // shows a toast and still stamps lastClickTime.
                    int i = pagerHelper.getPosition();
                    if(i<0 || i>=imagePaths.size()){
                        try{
                            ToastUtil.makeText(ShowProductionImageActivity.this, getResources().getString(StringIds.noImageMessage), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }

                    try{
                        currentPath = imagePaths.get(i);
                        if(currentPath.contains(".mp4")){
                            // ACTION_SEND with a single EXTRA_STREAM; the type and stream are set
                            // only when the file exists.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            File file = new File(currentPath);
                            // A missing file still sends the intent, carrying only the subject and
                            // empty text.
                            if (file.exists() && file.isFile()) {
                                // From API 24 a file URI can't be handed to another app, so videos
                                // go through FileProvider. The authority follows the
                                // CameraPackages checks, and the last two branches use the same
                                // authority.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N ){
                                    intent.setType("video/mp4");
                                    if (CameraPackages.isMixCamera(getPackageName())){
                                        Uri uri = FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.camera.mix.camera.fileprovider", file);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    }else if (CameraPackages.isCameraX(getPackageName())) {
                                        Uri uri = FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.camera.x.fileprovider", file);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    } else if (CameraPackages.isS10Camera(getPackageName())){
                                        Uri uri = FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.camera.sketch.camera.pencil.fileprovider", file);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    }else{
                                        Uri uri = FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.camera.sketch.camera.pencil.fileprovider", file);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    }
                                }else{
                                    // Below API 24 a plain file URI is still accepted.
                                    intent.setType("video/mp4");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringIds.shareTitle));
                            intent.putExtra(Intent.EXTRA_TEXT, "");

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // createChooser shows the picker every time, even when a default app
                            // is set, titled with the share title string.
                            startActivity(Intent.createChooser(intent, getResources().getString(StringIds.shareTitle)));
                        }else{
                            Intent intent = new Intent(Intent.ACTION_SEND);

                            File file = new File(currentPath);
                            if (file.exists() && file.isFile()) {
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N ){
                                    intent.setType("image/*");
                                    // Images use a media store content URI from getMediaUri
                                    // instead of FileProvider.
                                    intent.putExtra(Intent.EXTRA_STREAM, getMediaUri(file));
                                }else{
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }

                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringIds.shareTitle));
                            intent.putExtra(Intent.EXTRA_TEXT, "");

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(intent, getResources().getString(StringIds.shareTitle)));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        shareMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    // Closes the share panel with a 350 ms slide down by its height and sets it
                    // gone at the end.
                    ObjectAnimator almostAnimator = ObjectAnimator.ofFloat(sharePanel, "translationY", new float[] { 0 , sharePanel.getHeight() });
                    almostAnimator.setDuration(350);
                    almostAnimator.start();

                    almostAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            sharePanel.setVisibility(View.GONE);
                        }
                    });

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        openShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                    preferences.getBoolean("new_user_statistics", true);

                    // The panel must be visible before it slides up from its height to 0, the
                    // reverse of the closing slide.
                    sharePanel.setVisibility(View.VISIBLE);
                    ObjectAnimator almostAnimator = ObjectAnimator.ofFloat(sharePanel, "translationY", new float[] { sharePanel.getHeight() , 0 });
                    almostAnimator.setDuration(350);
                    almostAnimator.start();

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Deleting goes through DeleteClickListener, which works on this activity's
        // package-visible fields.
        moreButton.setOnClickListener(new DeleteClickListener(this));

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    try{
                        int i = pagerHelper.getPosition();
                        // An out-of-range position does nothing but stamp lastClickTime.
                        if(i>=0 && i<imagePaths.size()){
                            currentPath = imagePaths.get(i);

                            String filePath = currentPath;
                            // Only still images can be edited
                            if(!isImageFile(filePath) || filePath.contains("mp4")){
                                return;
                            }
                            // The loading layout is shown and hidden within this same call, around
                            // the editor launch.
                            loadingLayout.setVisibility(View.VISIBLE);
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                            preferences.getBoolean("new_user_statistics", true);

                            // onActivityResult has a case for request code 2 that picks up the
                            // editor's saved file.
                            EditImageActivity.launch(ShowProductionImageActivity.this, filePath, "", 2, "single_image_to_edit");
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }catch (Exception e){

                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                    preferences.getBoolean("new_user_statistics", true);
                    // Shows a details dialog for the current page: name, date, dimensions, size
                    // and path. Videos add a duration, and images add an optional location. An
                    // out-of-range position shows a toast instead.
                    int i = pagerHelper.getPosition();
                    if(i<0 || i>=imagePaths.size()){
                        try{
                            ToastUtil.makeText(ShowProductionImageActivity.this, getResources().getString(StringIds.noImageMessage), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }

                    currentPath = imagePaths.get(i);

                    if(currentPath.contains(".mp4")){
                        // Read the video size from its first frame
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        Bitmap firstFrame;
                        // release runs in finally whether or not a frame was read.
                        try{
                            retriever.setDataSource(currentPath);
                            firstFrame = retriever.getFrameAtTime();
                        }finally {
                            try{
                                retriever.release();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // The frame is only used for its size, so it is recycled right after.
                        if(firstFrame != null){
                            int width = firstFrame.getWidth();
                            int height = firstFrame.getHeight();

                            imageWidth = String.valueOf(width);
                            imageHeight = String.valueOf(height);

                            firstFrame.recycle();
                        }else{
                            imageWidth = "failure";
                            imageHeight = "failure";
                        }

                        // duration is reset to 0 as well, so a video without a row shows 00:00.
                        displayName = null;
                        dateTaken = null;
                        fileSize = null;
                        duration = 0;
                        filePath = null;

                        // Name, date taken, size, duration and path come from this query, while
                        // the dimensions come from the decoded frame.
                        String[]mProjection={
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.WIDTH,
                                MediaStore.Video.Media.HEIGHT,
                                MediaStore.Video.Media.DURATION,
                                MediaStore.Video.Media.DATE_TAKEN,
                        };
                        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                mProjection, null, null,null);

                        File file = new File(currentPath);
                        if(cursor != null){
                            // Every row is compared and the last one whose DATA equals the path
                            // wins.
                            while (cursor.moveToNext()){
                                String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                if(file.getPath().equals(dataPath)){
                                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                    dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                    fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                }
                            }
                            cursor.close();
                        }

                        // Both branches inflate the same info layout and fill it differently.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                        View dialogView = View.inflate(ShowProductionImageActivity.this, LAYOUT_IMAGE_INFO_LAYOUT, null);
                        builder.setView(dialogView);

                        TextView nameText = dialogView.findViewById(ID_NAME_TEXT);
                        TextView locationText = dialogView.findViewById(ID_LOCATION_TEXT);
                        // Videos hide the location line and show the duration line; the image
                        // branch does the reverse.
                        locationText.setVisibility(View.GONE);
                        TextView dateText = dialogView.findViewById(ID_DATE_TEXT);
                        TextView widthText = dialogView.findViewById(ID_WIDTH_TEXT);
                        TextView heightText = dialogView.findViewById(ID_HEIGHT_TEXT);
                        TextView durationTextView = dialogView.findViewById(ID_DURATION_TEXT);
                        durationTextView.setVisibility(View.VISIBLE);
                        TextView sizeText = dialogView.findViewById(ID_SIZE_TEXT);
                        TextView pathText = dialogView.findViewById(ID_PATH_TEXT);
                        LinearLayout closeLayout = dialogView.findViewById(ID_CLOSE_LAYOUT);

                        // Strips the extension at the last dot: clip.final.mp4 becomes clip.final;
                        // a null name prints as null.
                        if(displayName!=null && displayName.contains(".")){
                            displayName = displayName.substring(0, displayName.lastIndexOf("."));
                        }

                        nameText.setText(getResources().getString(StringIds.nameLabel) + ": " + displayName);
                        try{
                            // DATE_TAKEN is read as a string of epoch milliseconds. A null or
                            // non-numeric value makes Long.valueOf throw NumberFormatException,
                            // which is shown as failure.
                            dateText.setText(getResources().getString(StringIds.dateLabel) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                        }catch (Resources.NotFoundException e){
                            dateText.setText(getResources().getString(StringIds.dateLabel) + ": " + "failure");
                        } catch (NumberFormatException e){
                            dateText.setText(getResources().getString(StringIds.dateLabel) + ": " + "failure");
                        }
                        widthText.setText(getResources().getString(StringIds.widthLabel) + ": " + imageWidth);
                        heightText.setText(getResources().getString(StringIds.heightLabel) + ": " + imageHeight);
                        // timeFormat is mm:ss in UTC, so a duration of 125000 ms shows as 02:05.
                        durationTextView.setText(getResources().getString(StringIds.durationLabel) + ": " + timeFormat.format(new Date(duration)));
                        if(fileSize!=null){
                            // Integer division: 5,000,000 bytes is 4882 KB, above 1024, so 4 MB is
                            // shown; 900,000 bytes shows as 878 KB.
                            long size = Long.valueOf(fileSize);
                            long sizeToKB = size/1024;
                            if(sizeToKB>1024){
                                long sizeToMB = sizeToKB/1024;
                                sizeText.setText(getResources().getString(StringIds.sizeLabel) + ": " + sizeToMB + " MB");
                            }else{
                                sizeText.setText(getResources().getString(StringIds.sizeLabel) + ": " + sizeToKB + " KB");
                            }
                        }else{
                            sizeText.setText(getResources().getString(StringIds.sizeLabel) + ": failure");
                        }
                        // The path line uses the DATA value from the matched row, so a file
                        // without a row shows null.
                        pathText.setText(getResources().getString(StringIds.pathLabel) + ": " + filePath);

                        final Dialog dialog = builder.create();
                        // closeLayout lives inside the dialog's own view, so its listener can
                        // dismiss the dialog the builder created.
                        closeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(true);
                        // Back dismisses the dialog, but a touch outside does not.
                        dialog.setCanceledOnTouchOutside(false);
                        try{
                            dialog.show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // Bounds-only decode on first use
                        BitmapFactory.decodeFile(currentPath, decodeOptions);
                        imageWidth = String.valueOf(decodeOptions.outWidth);
                        imageHeight = String.valueOf(decodeOptions.outHeight);
                        decodeOptions.inJustDecodeBounds = false;

                        displayName = null;
                        dateTaken = null;
                        fileSize = null;
                        filePath = null;

                        // Image rows supply name, date taken, size and path; the dimensions come
                        // from the bounds decode above.
                        String[]mProjection={
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.DATE_TAKEN,
                        };
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                mProjection, null, null,null);

                        File file = new File(currentPath);
                        if(cursor != null){
                            while (cursor.moveToNext()){
                                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                String dataPath = cursor.getString(dataIndex);
                                // Unlike the video loop, a null DATA value is skipped before the
                                // comparison.
                                if(dataPath!=null && dataPath.equals(file.getPath())){
                                    int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                                    displayName = cursor.getString(nameIndex);
                                    int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                                    dateTaken = cursor.getString(dateIndex);
                                    int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                                    fileSize = cursor.getString(sizeIndex);
                                    int dataIndex2 = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    filePath = cursor.getString(dataIndex2);
                                }
                            }
                            cursor.close();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                        View dialogView = View.inflate(ShowProductionImageActivity.this, LAYOUT_IMAGE_INFO_LAYOUT, null);
                        builder.setView(dialogView);

                        TextView nameText = dialogView.findViewById(ID_NAME_TEXT);
                        TextView dateText = dialogView.findViewById(ID_DATE_TEXT);
                        TextView locationText = dialogView.findViewById(ID_LOCATION_TEXT);
                        TextView widthText = dialogView.findViewById(ID_WIDTH_TEXT);
                        TextView heightText = dialogView.findViewById(ID_HEIGHT_TEXT);
                        TextView durationText = dialogView.findViewById(ID_DURATION_TEXT);
                        durationText.setVisibility(View.GONE);
                        TextView sizeText = dialogView.findViewById(ID_SIZE_TEXT);
                        TextView pathText = dialogView.findViewById(ID_PATH_TEXT);
                        LinearLayout closeLayout = dialogView.findViewById(ID_CLOSE_LAYOUT);

                        if(displayName!=null && displayName.contains(".")){
                            displayName = displayName.substring(0, displayName.lastIndexOf("."));
                        }
                        nameText.setText(getResources().getString(StringIds.nameLabel) + ": " + displayName);
                        try{
                            dateText.setText(getResources().getString(StringIds.dateLabel) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                        }catch (Resources.NotFoundException e){
                            dateText.setText(getResources().getString(StringIds.dateLabel) + ": " + "failure");
                        } catch (NumberFormatException e){
                            dateText.setText(getResources().getString(StringIds.dateLabel) + ": " + "failure");
                        }
                        // Location appears only with the location-tags preference on. Its text
                        // comes from default preferences keyed by the full path, with a fallback
                        // string, and the delete task removes that key.
                        if(showLocationTags){
                            locationText.setVisibility(View.VISIBLE);
                            SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                            String location = sp.getString(currentPath, getResources().getString(StringIds.unknownLocation));
                            locationText.setText(getResources().getString(StringIds.locationLabel) + ": " + location);
                        }else{
                            locationText.setVisibility(View.GONE);
                        }
                        widthText.setText(getResources().getString(StringIds.widthLabel) + ": " + imageWidth);
                        heightText.setText(getResources().getString(StringIds.heightLabel) + ": " + imageHeight);
                        if(fileSize!=null){
                            long size = Long.valueOf(fileSize);
                            long sizeToKB = size/1024;
                            if(sizeToKB>1024){
                                long sizeToMB = sizeToKB/1024;
                                sizeText.setText(getResources().getString(StringIds.sizeLabel) + ": " + sizeToMB + " MB");
                            }else{
                                sizeText.setText(getResources().getString(StringIds.sizeLabel) + ": " + sizeToKB + " KB");
                            }
                        }else{
                            sizeText.setText(getResources().getString(StringIds.sizeLabel) + ": " + "failure");
                        }
                        pathText.setText(getResources().getString(StringIds.pathLabel) + ": " + filePath);

                        final Dialog dialog = builder.create();
                        closeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        try{
                            dialog.show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this);
                    preferences.getBoolean("new_user_statistics", true);

                    // The manual prompt passes false, so tapping rate here does not record that
                    // the store page was opened.
                    showRateDialog(false);

                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Looks up the views, builds the date formats, list and pager, and reads the launching intent;
     * it must run after setContentView. select_image_from_where is dereferenced, so an intent
     * without it throws, which onCreate turns into finish.
     */
    private void initViews() {
        loadingLayout = findViewById(ID_LOADING_LAYOUT);

        // Not cancelable, so it can't be dismissed while the list is hidden behind it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // dateFormat uses the default zone. timeFormat uses UTC so a duration formatted as a Date
        // isn't shifted by the device offset.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Where the viewer was opened from decides the ordering and the way back
        Intent intent = getIntent();
        String fromWhere = intent.getStringExtra("select_image_from_where");
        // select_position defaults to 0, which also skips the hidden-list step below.
        int selectPosition = intent.getIntExtra("select_position", 0);
        folderPath = intent.getStringExtra("select_image_folder_path");

        // select_position indexes this list after the optional reverse below.
        imagePaths = SelectedPaths.getSelectedPaths();

        recyclerView = findViewById(ID_RECYCLER_VIEW);

        backLayout = findViewById(ID_BACK_LAYOUT);
        homeButton = findViewById(ID_HOME_BUTTON);
        homeIcon = findViewById(ID_HOME_ICON);
        favoriteButton = findViewById(ID_FAVORITE_BUTTON);

        galleryButton = findViewById(ID_GALLERY_BUTTON);

        openShareButton = findViewById(ID_OPEN_SHARE_BUTTON);

        moreButton = findViewById(ID_MORE_BUTTON);

        editButton = findViewById(ID_EDIT_BUTTON);

        infoButton = findViewById(ID_INFO_BUTTON);

        rateButton = findViewById(ID_RATE_BUTTON);

        rotateIcon = findViewById(ID_ROTATE_ICON);
        favoriteIcon = findViewById(ID_FAVORITE_ICON);
        playIcon = findViewById(ID_PLAY_ICON);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

        // Stores the origin for the back, gallery and key handlers; other origins leave the
        // preference and the list order unchanged.
        if(fromWhere.equals("select_image_from_main")){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", false).apply();

            // Newest first
            Collections.reverse(imagePaths);
        }else if(fromWhere.equals("select_image_from_gallery")){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", true).apply();
        }

        // Items are laid out horizontally; the snap helper attached below handles paging.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PreviewAdapter(this, imagePaths);
        recyclerView.setAdapter(adapter);

        pagerHelper = new ImagePagerSnapHelper();
        // The position is set before attach so the helper starts on the selected page.
        pagerHelper.setPosition(selectPosition);
        pagerHelper.attach(recyclerView, null);

        // Hide the list until it has scrolled to the selected page
        if(selectPosition!=0){
            try{
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            recyclerView.setAlpha(0.0f);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is handled: the pager has settled, so any progress dialog is
                // dismissed, the list revealed and the position recomputed.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    try{
                        if(progressDialog != null){
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The outer field is named explicitly because the callback's own parameter
                    // shadows it.
                    if(ShowProductionImageActivity.this.recyclerView != null) {
                        ShowProductionImageActivity.this.recyclerView.setAlpha(1.0f);
                    }

                    // Derive the current page from the visible items
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    // Rules: first 0 and last 0 gives 0, first 0 and last 1 gives 1, one visible
                    // item gives that item, otherwise first + 1. Example: items 3 and 4 visible
                    // gives 4.
                    if(first==0 && last==0){
                        pagerHelper.setPosition(0);
                    }else{
                        if(first==0 && last==1){
                            pagerHelper.setPosition(1);
                        }else{
                            if(first == last){
                                pagerHelper.setPosition(last);
                            }else {
                                pagerHelper.setPosition(first+1);
                            }
                        }
                    }

                    // Both updates also reassign currentPath for the settled page.
                    updateFavoriteIcon();
                    updatePlayIcon();
                }
            }
        });

        sharePanel = findViewById(ID_SHARE_PANEL);

        instagramButton = findViewById(ID_INSTAGRAM_BUTTON);

        twitterButton = findViewById(ID_TWITTER_BUTTON);

        whatsappButton = findViewById(ID_WHATSAPP_BUTTON);

        facebookButton = findViewById(ID_FACEBOOK_BUTTON);

        linkedinButton = findViewById(ID_LINKEDIN_BUTTON);

        shareButton = findViewById(ID_SHARE_BUTTON);

        shareMenuButton = findViewById(ID_SHARE_MENU_BUTTON);

        // The panel starts invisible, and a 20 ms slide down by its height then ends with it gone,
        // so the first open slides it up from there.
        sharePanel.setVisibility(View.INVISIBLE);

        ObjectAnimator almostAnimator = ObjectAnimator.ofFloat(sharePanel, "translationY", new float[] { 0, sharePanel.getHeight() });
        almostAnimator.setDuration(20);
        almostAnimator.start();

        almostAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                sharePanel.setVisibility(View.GONE);
            }
        });

        boolean isEnterFromHomepage = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_enter_from_homepahe", false);
        // The is_enter_from_homepahe preference picks which home icon is shown.
        if(isEnterFromHomepage){
            homeIcon.setImageResource(DrawableRes.homeIconFromHomepage);
        }else{
            homeIcon.setImageResource(DrawableRes.homeIconDefault);
        }
    }

    /**
     * Substring match against a fixed list, case-sensitive except for the listed variants:
     * photo.Png matches nothing, while a/b.PNG.txt matches because it contains .PNG.
     */
    private boolean isImageFile(String path) {
        String[] imageExtensions = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", ".JPEG", "jpeg","webp","WEBP"};

        String fileExtension = path;

        for (String extension : imageExtensions) {
            if (fileExtension.contains(extension)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 2 inserts the edit-save file first. Any result code other than 17 then
            // broadcasts finish_production_activity, which this activity's receiver answers by
            // finishing, and finish_activity for other screens.
            case 2:
                // Returning from the editor: pick up the saved image
                refreshImages();
                if(resultCode != 17){
                    Intent finishIntent = new Intent("finish_production_activity");
                    finishIntent.setPackage(getPackageName());
                    sendBroadcast(finishIntent);

                    Intent activityFinishIntent = new Intent("finish_activity");
                    activityFinishIntent.setPackage(getPackageName());
                    sendBroadcast(activityFinishIntent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup shares one try, so any exception during it finishes the activity.
        try {
            super.onCreate(savedInstanceState);
            screenRatio = getResources().getDisplayMetrics().heightPixels*1.0f/getResources().getDisplayMetrics().widthPixels*1.0f;
            setContentView(LAYOUT_SHOW_PRODUCTION_LAYOUT);

            // initViews must come before initClickListeners, which uses the views it looks up.
            initViews();

            initClickListeners();

            // The window background is cleared here and again at the end of setup.
            getWindow().setBackgroundDrawable(null);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("finish_production_activity");
            intentFilter.addAction("image_double_tab_enable");
            intentFilter.addAction("image_double_tab_disable");
            intentFilter.addAction("play_video");
            intentFilter.addAction("receiver_finish");
            intentFilter.addAction("dismiss_share_anima");
            intentFilter.addAction("stop_animation_loading");
            intentFilter.addAction("update_gallery");
            // From API 26 the flags overload registers the receiver with RECEIVER_NOT_EXPORTED;
            // every broadcast this class sends also sets its package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(actionReceiver, intentFilter);
            }

            showLocationTags = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_location_tags", false);

            // Rate prompt schedule: the stored day and year default to today, so on a first run
            // both differences are 0.
            final Calendar today = Calendar.getInstance();
            int dayOfYear = today.get(Calendar.DAY_OF_YEAR);
            int year = today.get(Calendar.YEAR);
            int actionDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_day", dayOfYear);
            int actionYear = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_year", year);
            boolean isLaunchedButtonTrackerRateDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_show_rate_dialog", false);
            boolean isLaunchedGooglePlayRatePage = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_goto_google_play_rate",false);
            // A new year clears both prompt flags, broadcasts a counter reset and stores today as
            // the reference day.
            if(year>actionYear){// A new year resets the rate prompt state
                sendBroadcast(new Intent("reset_enter_production_activity_count").setPackage(getPackageName()));
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_goto_google_play_rate", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", today.get(Calendar.DAY_OF_YEAR)).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", today.get(Calendar.YEAR)).apply();
            }
            // After the store page was opened from an automatic prompt, nothing is shown until the
            // year changes.
            if(!isLaunchedGooglePlayRatePage){
                int count = PreferenceManager.getDefaultSharedPreferences(this).getInt("enter_production_activity_count", 0);
                // Two or more days after the reference day, the counter reset is broadcast, the
                // shown flag is cleared and the prompt needs count 10; within two days it needs
                // count 5. count and the shown flag were read before the reset. Example: reference
                // day 100, today 103, count 10, flag false: the prompt shows and today becomes the
                // reference.
                if(dayOfYear - actionDay>=2){
                    sendBroadcast(new Intent("reset_enter_production_activity_count").setPackage(getPackageName()));
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                    if(count==10){
                        if(!isLaunchedButtonTrackerRateDialog) {
                            showRateDialog(true);
                            // Showing the prompt sets the shown flag and moves the reference day
                            // and year to today.
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", today.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", today.get(Calendar.YEAR)).apply();
                        }
                    }
                }else{
                    if(count==5){
                        if(!isLaunchedButtonTrackerRateDialog) {
                            showRateDialog(true);
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", today.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", today.get(Calendar.YEAR)).apply();
                        }
                    }
                }
            }

            // Full screen is requested after the content view is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as when onCreate failed before that step.
        if(actionReceiver != null){
            try{
                unregisterReceiver(actionReceiver);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }

        // Cancels the icon rotation that onResume starts.
        if(rotateAnimator!=null){
            rotateAnimator.cancel();
            rotateAnimator = null;
        }

        if(loadingLayout != null){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share panel. Otherwise it leaves like the back layout, except
        // that a non-gallery origin finishes without relaunching the album. The key is consumed
        // either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(sharePanel!=null && sharePanel.getVisibility()==View.VISIBLE){
                ObjectAnimator animator = ObjectAnimator.ofFloat(sharePanel, "translationY", new float[] { 0 , sharePanel.getHeight() });
                animator.setDuration(400);
                animator.start();

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        sharePanel.setVisibility(View.GONE);
                    }
                });
            }else{
                boolean isSelectFromGallery = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_image_from_gallery", false);

                if(isSelectFromGallery){
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                    // Only ask the gallery to reload when something was deleted or favorited
                    if(hasDeleted||needReload){
                        Intent updateIntent = new Intent("reload_image_from_sdcard");
                        updateIntent.setPackage(ShowProductionImageActivity.this.getPackageName());
                        sendBroadcast(updateIntent);
                    }

                    finish();
                    overridePendingTransition(0, AnimRes.exitAnim);
                }else{
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();

                    finish();
                    overridePendingTransition(0, AnimRes.exitAnim);

                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("new_user_statistics", true);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends currentPath as a stream to one package through a chooser, with the inner intent
     * limited to that package by setPackage. A null path does nothing, and a missing file still
     * sends the intent without a stream.
     */
    private void shareToApp(String packageName) {
        try{
            if(currentPath!=null){
                Intent intent = new Intent(Intent.ACTION_SEND);
                File file = new File(currentPath);
                if (file.exists() && file.isFile()) {
                    // Video is detected by a .mp4 substring, as elsewhere.
                    boolean isVideo = currentPath.contains(".mp4");
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N ){
                        intent.setType(isVideo ? "video/mp4" : "image/*");
                        if(isVideo){
                            // isMixCamera is checked first, then isCameraX, and every other
                            // package gets the third authority, the one the share button also uses
                            // for its last two branches.
                            String authority = CameraPackages.isMixCamera(getPackageName()) ? "com.camera.mix.camera.fileprovider"
                                    : CameraPackages.isCameraX(getPackageName()) ? "com.camera.x.fileprovider"
                                    : "com.camera.sketch.camera.pencil.fileprovider";
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShowProductionImageActivity.this, authority, file));
                        }else{
                            intent.putExtra(Intent.EXTRA_STREAM, getMediaUri(file));
                        }
                    }else{
                        intent.setType(isVideo ? "video/mp4" : "image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                }
                // Subject and chooser title are the literal Share here, not the share title string
                // the share button uses.
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                intent.putExtra(Intent.EXTRA_TEXT, "");

                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both flags are cleared at each pause; the leave handlers read them before calling
        // finish, which pauses afterwards.
        hasDeleted = false;
        needReload = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rotation runs once, over 2000 ms, on each resume. It is skipped on API 24+ devices
        // whose manufacturer matches the checked name.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N || !Build.MANUFACTURER.equalsIgnoreCase("huawei")){
            rotateAnimator = ObjectAnimator
                    .ofFloat(rotateIcon, "rotationY", 0.0f, 60.0f, 120.0f, 180.0f, 240.0f, 300.0f, 360.0f);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.start();
        }

        // Icons are refreshed on every resume, so a change made on another screen shows here.
        updateFavoriteIcon();
        updatePlayIcon();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Persists favorites by dropping favorite_table, recreating it and inserting each entry. A
     * null list returns early and leaves the table as it was; an empty one leaves it empty.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try{
            if(ProductionLauncher.selectedImages==null){
                return;
            }

            // The database comes from DatabaseHelper.getInstance and is opened for writing on each
            // stop.
            SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();

            // Rewrite the favorites table from the current list
            db.execSQL("DROP TABLE IF EXISTS favorite_table");

            // favorite_path is the primary key, so a second entry with the same path fails its
            // insert; db.insert reports that by returning -1 rather than throwing.
            String sqlCreate = "CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);";

            db.execSQL(sqlCreate);

            // end is taken once before the loop; the list is not changed inside it.
            for(int i=0, end=ProductionLauncher.selectedImages.size(); i < end; i++) {
                ContentValues values = new ContentValues();
                values.put("favorite_path", ProductionLauncher.selectedImages.get(i).getPath());
                // favorite_time takes getDateAdded and favorite_duration takes getSize, which the
                // favorite handler fills with a video's duration.
                values.put("favorite_time", ProductionLauncher.selectedImages.get(i).getDateAdded());
                values.put("favorite_duration", ProductionLauncher.selectedImages.get(i).getSize());
                db.insert("favorite_table", null, values);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a media store content URI for an image file: the id of the first row whose DATA
     * equals the absolute path is appended to the parsed external images base URI. With no row, an
     * existing file gets a new row and the inserted URI is returned; a missing file returns null.
     */
    public Uri getMediaUri(File file) {
        String filePath = file.getAbsolutePath();
        // The path is bound as a selection argument, so it needs no escaping.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            // Example: id 42 gives the images base URI with 42 appended as the last segment.
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                // The new row carries only DATA; other columns are left to the media store.
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Puts the editor's saved file first in the list and pages to it. The path comes from
     * edit_save_path; if no file is there, the same path with .jpg replaced by .png is tried.
     * Example: a.jpg missing and a.png present makes a.png index 0. A null preference returns
     * before broadcasting; otherwise the reload broadcast is sent even when neither file exists.
     */
    public void refreshImages() {
        String path = PreferenceManager.getDefaultSharedPreferences(this).getString("edit_save_path", null);
        if(path==null){
            return;
        }
        currentFile = new File(path);
        if(currentFile.exists()){
            // Inserting at 0 shifts every existing page up one index.
            imagePaths.add(0, path);
            adapter.setPaths(imagePaths);
            adapter.refresh();
            recyclerView.setAdapter(adapter);

            try{
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            recyclerView.setAlpha(0.0f);
            // The position reset waits 100 ms so the rebound items are laid out before the helper
            // reattaches; until then the list is hidden behind the progress dialog.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pagerHelper.setPosition(0);
                    pagerHelper.attach(recyclerView, null);

                    progressDialog.dismiss();
                    recyclerView.setAlpha(1.0f);
                }
            }, 100);
        }else{
            // The saved file may have been written as png
            path = path.replace(".jpg", ".png");
            currentFile = new File(path);
            if(currentFile.exists()){
                imagePaths.add(0, path);
                adapter.setPaths(imagePaths);
                adapter.refresh();
                recyclerView.setAdapter(adapter);

                try{
                    progressDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                recyclerView.setAlpha(0.0f);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pagerHelper.setPosition(0);
                        pagerHelper.attach(recyclerView, null);

                        progressDialog.dismiss();
                        recyclerView.setAlpha(1.0f);
                    }
                }, 100);
            }
        }

        Intent updateIntent = new Intent("reload_image_from_sdcard");
        updateIntent.setPackage(ShowProductionImageActivity.this.getPackageName());
        sendBroadcast(updateIntent);
    }

    /**
     * Shows the play icon for a .mp4 page and the hidden variant otherwise; an out-of-range
     * position leaves the icon as it was.
     */
    public void updatePlayIcon() {
        if (pagerHelper != null) {
            int i = pagerHelper.getPosition();

            if (i < 0 || i >= imagePaths.size()) {
                return;
            }

            currentPath = imagePaths.get(i);

            if(currentPath.contains(".mp4")){
                playIcon.setImageResource(DrawableRes.playIcon);
            }else{
                playIcon.setImageResource(DrawableRes.playIconHidden);
            }
        }
    }

    /**
     * Pulses the favorite icon to 1.5 times its size and back over 500 ms, both axes together.
     */
    public void animateFavoriteIcon() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1.0f, 1.5f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1.0f, 1.5f, 1.0f);

        animatorSet.play(scaleX).with(scaleY);

        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Turns the favorite icon on when any favorite has the current path and off otherwise, by a
     * linear scan; an out-of-range position changes nothing.
     */
    public void updateFavoriteIcon() {
        if (pagerHelper != null) {
            int i = pagerHelper.getPosition();

            if (i < 0 || i >= imagePaths.size()) {
                return;
            }

            currentPath = imagePaths.get(i);

            if(ProductionLauncher.selectedImages.size()>0){
                for(int j=0, s = ProductionLauncher.selectedImages.size(); j < s; j++){
                    if(ProductionLauncher.selectedImages.get(j).getPath().equals(currentPath)){
                        favoriteIcon.setImageResource(DrawableRes.favoriteOn);
                        return;
                    }
                }

                favoriteIcon.setImageResource(DrawableRes.favoriteOff);
            }else{
                favoriteIcon.setImageResource(DrawableRes.favoriteOff);
            }
        }
    }

    /**
     * Builds the rate prompt as a plain Dialog from its layout. isForCover is true only for the
     * automatic prompt from onCreate. Its rate tap records that the store page was opened, which
     * stops later automatic prompts until the year changes.
     */
    private void showRateDialog(boolean isForCover) {
        View dialogView = View.inflate(this, LAYOUT_RATE_DIALOG_LAYOUT, null);
        ImageView closeIcon = dialogView.findViewById(ID_CLOSE_ICON);
        TextView titleTextView = dialogView.findViewById(ID_TITLE_TEXT);
        Button positiveButton = dialogView.findViewById(ID_RATE_BUTTON);
        TextView negativeButton = dialogView.findViewById(ID_LATER_TEXT);

        // The font is loaded from assets on every call.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        titleTextView.setTypeface(typeface);

        Dialog dialog = new Dialog(this);

        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title divider is looked up by name at run time and recolored only when found.
        View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PlayStoreLauncher opens the store page for this app's package.
                PlayStoreLauncher.openAppPage(ShowProductionImageActivity.this, ShowProductionImageActivity.this.getPackageName());
                // Only the automatic prompt records the visit; the dialog is dismissed after the
                // store page is launched either way.
                if(isForCover){
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("had_goto_google_play_rate", true).apply();
                }
                dialog.dismiss();
            }
        });

        try{
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Window attributes are applied after show: width 330 dp converted with DensityUtil,
        // height wrapping content, centered vertically.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = Math.round(DensityUtil.dpToPx(330.0f));

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_VERTICAL;

        // Back and outside touches both dismiss it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Scans one path: the constructor connects, the connected callback requests the scan and the
     * completion callback disconnects, so callers only construct it.
     */
    static class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient{
        private MediaScannerConnection mMediaScannerConnection;
        private String path;

        public MediaScanClient(Context context, String path) {
            this.path = path;
            mMediaScannerConnection = new MediaScannerConnection(context, this);
            mMediaScannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer it from the file extension.
            mMediaScannerConnection.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting after the completed scan ends the connection this instance opened.
            mMediaScannerConnection.disconnect();
        }
    }
}
