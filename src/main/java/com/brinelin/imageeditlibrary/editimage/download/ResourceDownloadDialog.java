/*
 * Shows a modal dialog for downloading one editor resource identified by key. It fetches the file
 * from url into destDir/fileName with OkGo and records the outcome in the default
 * SharedPreferences under that key. Both methods follow the same steps: pick a preview image for
 * the key, build the dialog, call onStart, start the request tagged with key, wire the close
 * button and a dismiss listener, then show the dialog. The stored string works as the success
 * flag. A non-null value means the resource is done; a null entry makes the dismiss listener
 * cancel the request and report failure. The thumbnail variant unzips its download and deletes the
 * archive, while the decor variant keeps the downloaded file as it is.
 */
package com.brinelin.imageeditlibrary.editimage.download;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.OkGo;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.code.util.DensityUtil;
import com.common.code.util.ZipExtractor;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;

/**
 * Has no fields and two static entry points. All state for one download lives in the final locals
 * of that call, which the anonymous callbacks and listeners capture and share.
 */
public class ResourceDownloadDialog {

    /**
     * Downloads a zip archive and extracts it into destDir, showing a bundled thumbnail for the
     * listed filter, background and pattern keys. key must be non-null, because key.equals runs
     * before anything else. It also serves as the request tag and the preference name. callback
     * may be null; when set, it gets onStart once the dialog is built and the request is about to
     * start.
     */
    public static void showThumbnailDownloadDialog(final Context context, final String url, final String destDir, final String fileName, final String key, final DownloadCallback callback, Activity activity) {
        // Without an activity no dialog can be built. The user sees a short toast, no request
        // starts, and the callback is never called, not even onStart.
        if (activity == null) {
            try {
                // Any exception from building or showing the toast is swallowed, so the method
                // still returns without throwing.
                ToastUtils2.makeText(context, StringRes.downloadUnavailable, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        // Both methods inflate this same layout. The four views pulled out below are captured by
        // the download callbacks, which update them as progress and results arrive.
        View dialogView = View.inflate(activity, EditResourceIds.dialogResourceDownload, null);
        final ImageView icon = dialogView.findViewById(ViewIds.ivThumb);
        ImageView btnClose = dialogView.findViewById(ViewIds.ivClose);
        final MarqueeTextView title = dialogView.findViewById(ViewIds.tvStatus);
        final NumberProgressBar progressBar = dialogView.findViewById(ViewIds.progressBar);
        // Keys are matched exactly and case-sensitively. A key not listed here keeps whatever
        // image the inflated layout supplies. Every listed branch sets a transparent background
        // except shape_frame.
        if (key.equals("filter_art")) {
            icon.setImageResource(DrawableIds.filterArtThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        } else if (key.equals("filter_halo")) {
            icon.setImageResource(DrawableIds.filterHaloThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        } else if (key.equals("filter_color")) {
            icon.setImageResource(DrawableIds.filterColorThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        } else if (key.equals("bg_type_one_new")) {
            icon.setImageResource(DrawableIds.bgTypeOneThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        } else if (key.equals("bg_type_four_new")) {
            icon.setImageResource(DrawableIds.bgTypeFourThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        } else if (key.equals("bg_type_three_new")) {
            icon.setImageResource(DrawableIds.bgTypeThreeThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        }  else if (key.equals("flower")) {
            icon.setImageResource(DrawableIds.flowerThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        }  else if (key.equals("fruit")) {
            icon.setImageResource(DrawableIds.fruitThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        }  else if (key.equals("geometry")) {
            icon.setImageResource(DrawableIds.geometryThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        }  else if (key.equals("morandi")) {
            icon.setImageResource(DrawableIds.morandiThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        }  else if (key.equals("ornamentation")) {
            icon.setImageResource(DrawableIds.ornamentationThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        }  else if (key.equals("shape_frame")) {
            icon.setImageResource(DrawableIds.shapeFrameThumb);
            // Only shape_frame gets a black backdrop behind its thumbnail; every other listed key
            // is transparent.
            icon.setBackgroundColor(Color.BLACK);
        } else if (key.equals("shape_texture")) {
            icon.setImageResource(DrawableIds.shapeTextureThumb);
            icon.setBackgroundColor(Color.TRANSPARENT);
        }

        // The dialog is built on the activity, which supplies its window, while context is used
        // only for preferences and the toast.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(dialogView);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //隐藏标题栏的分割线
        int titleId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(titleId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // onStart fires before the request is queued, so the caller always sees it before any
        // success or failure report from this dialog.
        if (callback != null) callback.onStart();

        ((GetRequest) OkGo.get(url)
                .tag(key))
                .execute(new FileCallback(destDir, fileName) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // The leading 1.0f forces float division; with longs alone, 512 / 2048
                        // would give 0. Example: currentSize 512 and totalSize 2048 give 0.25 *
                        // 100 = 25.0, which rounds to 25. When totalSize is zero or negative the
                        // quotient is not a usable fraction, which is why the bar update below
                        // checks totalSize first.
                        float value = 1.0f * progress.currentSize / progress.totalSize * 1.0f * 100;
                        int percent = Math.round(value);
                        //设置进度条
                        if (progress.totalSize > 0) progressBar.setProgress(percent);
                        // Equality is the only completion test here. At 2048 of 2048 the status
                        // reads downloadComplete; at any other count it reads downloading.
                        // onSuccess sets the complete text again.
                        if (progress.currentSize == progress.totalSize) {
                            title.setText(StringRes.downloadComplete);
                        } else {
                            title.setText(StringRes.downloading);
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // When isSuccessful() is false, this method stores nothing, calls no callback and
                        // leaves the dialog open.
                        if (response.isSuccessful()) {
                            title.setText(StringRes.downloadComplete);
                            // Everything that can throw sits in this try: a null body, which fails
                            // at getAbsolutePath, the extraction, and the preference write. Any
                            // exception moves control to the catch, which turns the result into a
                            // failure.
                            try {
                                File f = response.body();
                                // The archive is unpacked into destDir, the same directory
                                // FileCallback wrote it to, so the extracted files sit beside the
                                // zip until the delete below.
                                ZipExtractor.extractAll(f.getAbsolutePath(), destDir);
                                //存入SP
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                                // This write must happen before dialog.dismiss() runs. apply()
                                // updates the in-memory preferences at once, so the dismiss
                                // listener reads a non-null value and does not report failure
                                // after onSuccess. The stored value is the archive's path; this
                                // class checks only whether it is null.
                                sp.edit().putString(key, f.getAbsolutePath()).apply();
                                //删除zip
                                if (f.exists()) f.delete();
                                // onSuccess is reported only after extraction, the preference
                                // write and the delete call have all run without throwing.
                                if (callback != null) callback.onSuccess();
                            } catch (Exception e) {
                                //存入SP
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                                // Clearing the entry marks the key as not downloaded; failure is
                                // reported here alone.
                                sp.edit().putString(key, null).apply();
                                if (callback != null) callback.onFailure();
                                // Detaching the listener before the dismiss below stops it from
                                // reading the cleared entry and calling onFailure and cancelTag a
                                // second time.
                                dialog.setOnDismissListener(null);
                            }
                            // Reached after both the success and the failure branch, so a
                            // successful response always closes the dialog. Exceptions from
                            // dismiss are ignored.
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Called by OkGo when the request or the file write fails. Unlike onSuccess,
                    // this path always reports failure and closes the dialog.
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        title.setText(StringRes.downloadFailed);
                        // Cancelling by tag stops every request tagged with this key, including
                        // one started by another dialog for the same key.
                        OkGo.getInstance().cancelTag(key);
                        File f = response.body();
                        // response.body() may be null here; a partial file, if present, is removed so
                        // it is not mistaken for a finished download.
                        if (f != null && f.exists()) f.delete();
                        //存入SP
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // Null marks the key as not downloaded.
                        sp.edit().putString(key, null).apply();
                        if (callback != null) callback.onFailure();
                        // Removed for the same reason as in onSuccess: the entry is now null, so
                        // the listener would otherwise call onFailure again when the dialog below
                        // is dismissed.
                        dialog.setOnDismissListener(null);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

        // The close button cancels the download, clears the entry and reports failure. Because the
        // dialog is made non-cancelable below, the back key and outside taps do nothing, so this
        // button is the user's own way out.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkGo.getInstance().cancelTag(key);
                //存入SP
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Null marks the key as not downloaded.
                sp.edit().putString(key, null).apply();
                if (callback != null) callback.onFailure();
                // Without this removal, the dismiss below would trigger the listener. It would
                // find no path and call cancelTag and onFailure a second time.
                dialog.setOnDismissListener(null);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        // Catches dismissals, including ones not made by this class. Without a stored path,
        // it passes the key on and reports failure.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //判断一下非正常情况下的取消
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // With a null default, a key that was never written reads the same as one that was
                // cleared. Both count as not downloaded.
                String path = sp.getString(key, null);
                // After a successful onSuccess, the stored path makes this listener do nothing.
                // Otherwise it stops the request and reports failure, covering dismissals that did
                // not pass through the handlers above.
                if (path == null) {
                    OkGo.getInstance().cancelTag(key);
                    if (callback != null) callback.onFailure();
                }
            }
        });
        // Size and position are set after show() and written back with setAttributes, so they
        // apply to the window already on screen. Any exception from showing or sizing is
        // swallowed, and the request started above keeps running.
        try {
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is DensityUtil.dp2px(305.0f) rounded to whole pixels; the height follows
            // the content.
            params.width = Math.round(DensityUtil.dp2px(305.0f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // CENTER_VERTICAL centres the window on the vertical axis only. The horizontal
            // position is left to the window's default.
            params.gravity = Gravity.CENTER_VERTICAL;

            // With both flags off, the dialog ends only through the close button, the download
            // callbacks, or a dismiss from elsewhere, which the listener handles.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Downloads a single decor file, such as a font or sticker image, and keeps it without
     * extraction. The preview is a bundled drawable for font and tag keys, or is loaded by Glide
     * from the app's assets for the beauty-decor keys. As in the thumbnail dialog, key must be
     * non-null and also names the request tag and the preference entry.
     */
    public static void showDecorDownloadDialog(final Context context, final String url, final String destDir, final String fileName, final String key, final DownloadCallback callback, Activity activity) {
        // Same early exit as the thumbnail dialog: a toast only, with no request and no callback.
        if (activity == null) {
            try {
                ToastUtils2.makeText(context, StringRes.downloadUnavailable, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        // These options are used only by the Glide loads below. They turn off memory and disk
        // caching, animation and transformation, show a placeholder drawable while loading, and
        // fix the target size at 200 by 200.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .dontTransform()
                .placeholder(DrawableIds.decorPlaceholder)
                .override(200, 200) //设置加载图片的大小
        ;
        View dialogView = View.inflate(activity, EditResourceIds.dialogResourceDownload, null);
        final ImageView icon = dialogView.findViewById(ViewIds.ivThumb);
        ImageView btnClose = dialogView.findViewById(ViewIds.ivClose);
        final MarqueeTextView title = dialogView.findViewById(ViewIds.tvStatus);
        final NumberProgressBar progressBar = dialogView.findViewById(ViewIds.progressBar);
        //字体
        if (key.equals("agentletouch.ttf")) {
            icon.setImageResource(DrawableIds.fontAgentletouch);
        } else if (key.equals("agnezlovely.ttf")) {
            icon.setImageResource(DrawableIds.fontAgnezlovely);
        } else if (key.equals("beneathyourbeautiful.ttf")) {
            icon.setImageResource(DrawableIds.fontBeneathyourbeautiful);
        } else if (key.equals("bpilialena.ttf")) {
            icon.setImageResource(DrawableIds.fontBpilialena);
        } else if (key.equals("cool.ttf")) {
            icon.setImageResource(DrawableIds.fontCool);
        } else if (key.equals("crusogp.ttf")) {
            icon.setImageResource(DrawableIds.fontCrusogp);
        } else if (key.equals("cutiepatootiehollow.ttf")) {
            icon.setImageResource(DrawableIds.fontCutiepatootiehollow);
        } else if (key.equals("cutiepatootieskinny.ttf")) {
            icon.setImageResource(DrawableIds.fontCutiepatootieskinny);
        } else if (key.equals("deltahey.ttf")) {
            icon.setImageResource(DrawableIds.fontDeltahey);
        } else if (key.equals("eutemia.ttf")) {
            icon.setImageResource(DrawableIds.fontEutemia);
        }
        //标签
        else if (key.equals("tag7.9.png")) {
            // Tag keys also resolve to drawables. Any key matching no branch in this chain keeps
            // the layout's default image.
            icon.setImageResource(DrawableIds.tag7);
        } else if (key.equals("tag9.9.png")) {
            icon.setImageResource(DrawableIds.tag9);
        } else if (key.equals("tag10.9.png")) {
            icon.setImageResource(DrawableIds.tag10);
        } else if (key.equals("tag11.9.png")) {
            icon.setImageResource(DrawableIds.tag11);
        } else if (key.equals("tag12.9.png")) {
            icon.setImageResource(DrawableIds.tag12);
        } else if (key.equals("tag13.9.png")) {
            icon.setImageResource(DrawableIds.tag13);
        } else if (key.equals("tag14.9.png")) {
            icon.setImageResource(DrawableIds.tag14);
        } else if (key.equals("tag15.9.png")) {
            icon.setImageResource(DrawableIds.tag15);
        } else if (key.equals("tag16.9.png")) {
            icon.setImageResource(DrawableIds.tag16);
        } else if (key.equals("tag19.9.png")) {
            icon.setImageResource(DrawableIds.tag19);
        } else if (key.equals("tag20.9.png")) {
            icon.setImageResource(DrawableIds.tag20);
        }
        //腮红
        else if (key.equals("Blush_gif_07.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_07.png"))
                    .into(icon);
        } else if (key.equals("Blush_gif_08.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_08.png"))
                    .into(icon);
        } else if (key.equals("Blush_gif_09.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_09.png"))
                    .into(icon);
        } else if (key.equals("Blush_gif_10.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_10.png"))
                    .into(icon);
        } else if (key.equals("Blush_gif_11.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_11.png"))
                    .into(icon);
        } else if (key.equals("Blush_gif_12.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_12.png"))
                    .into(icon);
        } else if (key.equals("Blush_gif_13.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_13.png"))
                    .into(icon);
        } else if (key.equals("Blush_gif_14.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_14.png"))
                    .into(icon);
        }
        //眉毛
        else if (key.equals("EyeBrow_gif_07.png")) {
            // Eyebrow previews follow the same key-to-asset rule for keys 07 through 18.
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_07.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_08.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_08.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_09.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_09.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_10.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_10.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_11.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_11.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_12.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_12.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_13.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_13.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_14.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_14.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_15.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_15.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_16.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_16.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_17.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_17.png"))
                    .into(icon);
        } else if (key.equals("EyeBrow_gif_18.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_18.png"))
                    .into(icon);
        }
        //睫毛
        else if (key.equals("EyeLash_gif_07.png")) {
            // Eyelash previews follow the same rule for keys 07 through 12.
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_07.png"))
                    .into(icon);
        } else if (key.equals("EyeLash_gif_08.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_08.png"))
                    .into(icon);
        } else if (key.equals("EyeLash_gif_09.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_09.png"))
                    .into(icon);
        } else if (key.equals("EyeLash_gif_10.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_10.png"))
                    .into(icon);
        } else if (key.equals("EyeLash_gif_11.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_11.png"))
                    .into(icon);
        } else if (key.equals("EyeLash_gif_12.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_12.png"))
                    .into(icon);
        }
        //美瞳
        else if (key.equals("Contacts_gif_07.png")) {
            // Contacts keys cover 07 to 16 and 19 to 34. Keys 17 and 18 have no branch and keep
            // the default image.
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_07.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_08.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_08.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_09.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_09.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_10.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_10.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_11.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_11.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_12.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_12.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_13.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_13.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_14.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_14.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_15.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_15.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_16.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_16.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_19.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_19.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_20.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_20.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_21.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_21.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_22.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_22.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_23.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_23.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_24.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_24.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_25.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_25.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_26.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_26.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_27.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_27.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_28.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_28.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_29.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_29.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_30.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_30.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_31.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_31.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_32.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_32.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_33.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_33.png"))
                    .into(icon);
        } else if (key.equals("Contacts_gif_34.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_34.png"))
                    .into(icon);
        }
        //眼影
        else if (key.equals("EyeShadow_gif_07.png")) {
            // Eye-shadow keys 07 through 12 are the last group. After this chain, the dialog is
            // built the same way as in the thumbnail variant.
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_07.png"))
                    .into(icon);
        } else if (key.equals("EyeShadow_gif_08.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_08.png"))
                    .into(icon);
        } else if (key.equals("EyeShadow_gif_09.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_09.png"))
                    .into(icon);
        } else if (key.equals("EyeShadow_gif_10.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_10.png"))
                    .into(icon);
        } else if (key.equals("EyeShadow_gif_11.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_11.png"))
                    .into(icon);
        } else if (key.equals("EyeShadow_gif_12.png")) {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_12.png"))
                    .into(icon);
        }

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //隐藏标题栏的分割线
        int titleId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(titleId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        // As in the thumbnail dialog, onStart precedes the request, so the caller hears of the
        // start before any result.
        if (callback != null) callback.onStart();

        ((GetRequest) OkGo.get(url)
                .tag(key))
                .execute(new FileCallback(destDir, fileName) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Same percentage rule as the thumbnail dialog. For 1536 of 2048 bytes,
                        // 0.75 * 100 = 75.0, which rounds to 75. The bar moves only when totalSize
                        // is positive.
                        float value = 1.0f * progress.currentSize / progress.totalSize * 1.0f * 100;
                        int percent = Math.round(value);
                        //设置进度条
                        if (progress.totalSize > 0) progressBar.setProgress(percent);
                        if (progress.currentSize == progress.totalSize) {
                            title.setText(StringRes.downloadComplete);
                        } else {
                            title.setText(StringRes.downloading);
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // When isSuccessful() is false, nothing is stored and the dialog stays open.
                        if (response.isSuccessful()) {
                            title.setText(StringRes.downloadComplete);
                            // A null body throws at getAbsolutePath and lands in the catch as a
                            // failure.
                            try {
                                File f = response.body();
                                //存入SP
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                                // Unlike the thumbnail dialog, the file is neither extracted nor
                                // deleted, so the stored absolute path names the kept file
                                // fileName in destDir. It is written before the dismiss below so
                                // the listener sees a non-null value.
                                sp.edit().putString(key, f.getAbsolutePath()).apply();
                                // onSuccess follows the preference write, so a caller reading the
                                // key from its callback already finds the path.
                                if (callback != null) callback.onSuccess();
                            } catch (Exception e) {
                                //存入SP
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                                // Null marks the key as not downloaded; failure is reported here
                                // alone.
                                sp.edit().putString(key, null).apply();
                                if (callback != null) callback.onFailure();
                                // Detached so that the dismiss below does not report a second
                                // failure for the cleared entry.
                                dialog.setOnDismissListener(null);
                            }
                            // Runs after either branch, closing the dialog whenever the response
                            // counted as successful.
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Mirrors the thumbnail dialog's error path: cancel by tag, delete any
                    // leftover file, clear the entry, report failure, detach the listener, then
                    // close.
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        title.setText(StringRes.downloadFailed);
                        OkGo.getInstance().cancelTag(key);
                        File f = response.body();
                        // A null body is tolerated. Only an existing file is removed, so no
                        // leftover file stays at destDir/fileName after an error.
                        if (f != null && f.exists()) f.delete();
                        //存入SP
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // Cleared before the dialog closes, so later reads of the key, including
                        // the listener's, treat the resource as not downloaded.
                        sp.edit().putString(key, null).apply();
                        if (callback != null) callback.onFailure();
                        dialog.setOnDismissListener(null);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual close is treated as failure, and the entry is cleared before the dialog
                // goes away.
                OkGo.getInstance().cancelTag(key);
                //存入SP
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                sp.edit().putString(key, null).apply();
                if (callback != null) callback.onFailure();
                // Detached first; otherwise dismissing would make the listener cancel again and
                // report failure a second time.
                dialog.setOnDismissListener(null);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        // Same fallback as the thumbnail dialog: any dismiss that reaches this listener with no
        // stored path cancels the request and reports failure.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //判断一下非正常情况下的取消
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                String path = sp.getString(key, null);
                // A stored path, written only by onSuccess, is the one case in which this listener
                // does nothing.
                if (path == null) {
                    OkGo.getInstance().cancelTag(key);
                    if (callback != null) callback.onFailure();
                }
            }
        });
        // Any exception from show() or the sizing below is swallowed, and the request started
        // above keeps running.
        try {
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            // The same fixed width as the thumbnail dialog: dp2px(305.0f) rounded to whole pixels.
            params.width = Math.round(DensityUtil.dp2px(305.0f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;

            // Back key and outside taps are disabled here too, leaving the close button and the
            // download callbacks as the usual ways the dialog ends.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }
}
