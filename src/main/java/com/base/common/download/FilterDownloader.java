/*
 * Downloads a filter pack as a zip through OkGo while a modal dialog shows a thumbnail, status
 * text and a percentage, then unpacks the zip into the destination directory and reports the
 * result. showDownloadDialog builds the dialog, calls onStart, queues the request and then shows
 * the dialog. From then on, the request's callbacks drive the progress bar, the extraction, the
 * zip deletion, the caller's callback and an in-app broadcast. The keyword serves as the thumbnail
 * key, the zip file name, the request tag and the flag handed back on success. One shared instance
 * keeps the Context from first use for toasts and broadcasts.
 */
package com.base.common.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ZipExtractor;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import okhttp3.OkHttpClient;

public class FilterDownloader {

    /**
     * Besides its own request, onFailure is reported on a failed extraction, in onError and
     * on the cancel button.
     */
    public interface DownloadCallback {
        void onStart();

        void onFailure();

        /**
         * @param groupName 下载文件所属的组名称
         * @param flag      下载项的标识
         */
        void onSuccess(String groupName, String flag);
    }

    private final OkHttpClient client;
    private final Context context;

    /**
     * Created on the first getInstance call and then reused, so the Context passed on later calls
     * is ignored.
     */
    private static FilterDownloader instance;

    private FilterDownloader(Context context) {
        this.client = new OkHttpClient.Builder().build();
        this.context = context;
    }

    /**
     * Only the first caller's context is stored, and every later caller gets that same object.
     */
    public static FilterDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (FilterDownloader.class) {
                if (instance == null) {
                    instance = new FilterDownloader(context);
                }
            }
        }
        return instance;
    }

    /**
     * The zip is saved into dest and extracted into dest. The keyword becomes the request tag and
     * the flag passed to onSuccess and put in the broadcast.
     */
    public void showDownloadDialog(String url, String dest,
                                   DownloadCallback callback, String urlGroupname, String keyword, Activity activity) {
        // Without an activity there is nothing to host the dialog, so only a toast is shown and
        // the method returns before onStart or any request. A toast failure is swallowed.
        if (activity == null) {
            try {
                ToastUtils2.makeText(context, StringRes.downloadError, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }

        View mDialogView = View.inflate(activity,
                EditResourceIds.downloadDialog, null);
        ImageView mDialogImageView = (ImageView) mDialogView.findViewById(ViewIds.downloadImage);
        ImageView mDialogCancel = (ImageView) mDialogView.findViewById(ViewIds.downloadCancel);
        MarqueeTextView mDialogStatus = (MarqueeTextView) mDialogView.findViewById(ViewIds.downloadStatus);
        NumberProgressBar mDialogProgress = (NumberProgressBar) mDialogView.findViewById(ViewIds.downloadProgress);

        // Picks the dialog thumbnail by exact keyword match. A keyword outside this list leaves
        // whatever image the inflated layout already has.
        if (keyword.equals("outside_r")) {
            mDialogImageView.setImageResource(DrawableIds.thumbOutsideR);
        } else if (keyword.equals("blackwhite")) {
            mDialogImageView.setImageResource(DrawableIds.thumbBlackwhite);
        } else if (keyword.equals("life_1")) {
            mDialogImageView.setImageResource(DrawableIds.thumbLife1);
        } else if (keyword.equals("portrait_b")) {
            mDialogImageView.setImageResource(DrawableIds.thumbPortraitB);
        } else if (keyword.equals("portrait_m")) {
            mDialogImageView.setImageResource(DrawableIds.thumbPortraitM);
        } else if (keyword.equals("seaside_a_1")) {
            mDialogImageView.setImageResource(DrawableIds.thumbSeasideA1);
        } else if (keyword.equals("foodie_a")) {
            mDialogImageView.setImageResource(DrawableIds.thumbFoodieA);
        } else if (keyword.equals("stilllife_c")) {
            mDialogImageView.setImageResource(DrawableIds.thumbStilllifeC);
        } else if (keyword.equals("architecture_m")) {
            mDialogImageView.setImageResource(DrawableIds.thumbArchitectureM);
        } else if (keyword.equals("outside_v")) {
            mDialogImageView.setImageResource(DrawableIds.thumbOutsideV);
        } else if (keyword.equals("season")) {
            mDialogImageView.setImageResource(DrawableIds.thumbSeason);
        } else if (keyword.equals("nature")) {
            mDialogImageView.setImageResource(DrawableIds.thumbNature);
        } else if (keyword.equals("quality")) {
            mDialogImageView.setImageResource(DrawableIds.thumbQuality);
        } else if (keyword.equals("polaroid")) {
            mDialogImageView.setImageResource(DrawableIds.thumbPolaroid);
        } else if (keyword.equals("blackwhite_2")) {
            mDialogImageView.setImageResource(DrawableIds.thumbBlackwhite2);
        } else if (keyword.equals("delicacy")) {
            mDialogImageView.setImageResource(DrawableIds.thumbDelicacy);
        } else if (keyword.equals("fantastic")) {
            mDialogImageView.setImageResource(DrawableIds.thumbFantastic);
        } else if (keyword.equals("film")) {
            mDialogImageView.setImageResource(DrawableIds.thumbFilm);
        } else if (keyword.equals("retro_2")) {
            mDialogImageView.setImageResource(DrawableIds.thumbRetro2);
        }


        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(mDialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by name. If the dialog has no such view, the lookup
        // yields null and is skipped; otherwise the divider is made transparent to match the
        // transparent window background.
        int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // onStart fires before the request is queued and before the dialog is visible.
        if (null != callback)
            callback.onStart();

        // Tagging with the keyword lets onError and the cancel button stop this request through
        // cancelTag. For keyword "film" the file is written as dest/film.zip.
        OkGo.<File>get(url)
                .tag(keyword)
                .execute(new FileCallback(dest, keyword + ".zip") {

                    @Override
                    public void onSuccess(Response<File> response) {

                        // Only a successful response leads to extraction, a callback and
                        // dismissal; otherwise this method does nothing.
                        if (response.isSuccessful()) {
                            try {
                                File file = response.body();
                                // Extraction comes first. If it throws, the zip and dest are deleted
                                // and onFailure replaces onSuccess.
                                ZipExtractor.extractAll(file.getAbsolutePath(),
                                        dest);

                                // Removing the zip after extraction leaves only the unpacked files
                                // in dest.
                                if (file.exists()) {
                                    file.delete();
                                }

                                if (null != callback)
                                    callback.onSuccess(urlGroupname, keyword);

                                // Sent after the callback, with the same group name and flag.
                                // setPackage limits delivery to receivers in this app's own
                                // package.
                                Intent intent = new Intent("all_download_successful");
                                intent.putExtra("urlGroupName", urlGroupname);
                                intent.putExtra("flag", keyword);
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);

                            } catch (Exception e) {
                                // The body is checked for null here, because the failure may come
                                // from something other than extraction.
                                File file = response.body();
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                FileUtil.deleteFile(dest);
                                try {
                                    ToastUtils2.makeText(context, StringRes.downloadError, Toast.LENGTH_SHORT).show();
                                } catch (Exception toastError) {
                                }

                                if (null != callback)
                                    callback.onFailure();

                            }

                            // Runs after either branch, so the dialog closes whether extraction
                            // succeeded or failed. A dismiss that throws is ignored.
                            try {
                                dialog.dismiss();
                            } catch (Exception e){}

                        }

                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // The dialog is not dismissed here. Because it is not cancelable, the
                        // cancel button is what closes it after an error.
                        mDialogStatus.setText("The server is busy, please try later");

                        // Cancels every request carrying this keyword tag, then removes any partly
                        // written file.
                        OkGo.getInstance().cancelTag(keyword);
                        File file = response.body();
                        if (file != null) {
                            if (file.exists())
                                file.delete();
                        }

                        if (null != callback)
                            callback.onFailure();

                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);

                        // Multiplying by 1.0f forces float division before rounding. For example,
                        // 512 of 2048 bytes gives 0.25 × 100 = 25.
                        int percent = Math.round(progress.currentSize * 1.0f
                                / progress.totalSize * 1.0f * 100);
                        mDialogProgress.setProgress(percent);
                        // Status switches to "Downloaded" only once the byte count reaches the
                        // total.
                        if (progress.currentSize == progress.totalSize) {
                            mDialogStatus.setText("Downloaded");
                        } else {
                            mDialogStatus.setText("Downloading");
                        }

                    }

                });

        // Cancelling stops the tagged request, reports failure to the caller and closes the
        // dialog. It does not delete the partial zip.
        mDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OkGo.getInstance().cancelTag(keyword);

                if (null != callback)
                    callback.onFailure();

                try {
                    dialog.dismiss();
                } catch (Exception e){}
            }

        });

        // Size and position are applied after show(). Any exception from showing or sizing is
        // swallowed, so the request already queued keeps running.
        try {
            dialog.show();// 显示
            Window dialogWindow = dialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // 305 dp is converted to pixels for the current screen density; the height follows the
            // content.
            lp.width = Math.round(DensityUtil.dpToPx(305));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            lp.gravity = Gravity.CENTER_VERTICAL;

            // The back key and touches outside the dialog cannot close it, which leaves the cancel
            // button or the end of the download.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialogWindow.setAttributes(lp);
        }catch (Exception e){

        }

    }//showDownloadDialog

}
