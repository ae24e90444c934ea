/*
 * Downloads a zip into destPath under the request tag uniKey while a progress dialog is open,
 * extracts it there, and records the result in default shared preferences under uniKey. That
 * preference is the shared state: a path means success, null means failure or cancellation, and
 * the dismiss listener reads it. The one-element failureReported flag links onError, the close
 * button and the dismiss listener so each failure reaches the callback once. The callback hears
 * onDownloadStarted before the request begins, then onDownloadFinished or onDownloadFailed.
 */
package com.bramerel.clipboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.common.code.util.ZipExtractor;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;

import java.io.File;

public class DownloadDialogHelper {

    /**
     * Without an Activity only an error toast is shown, and no dialog, request or callback
     * follows.
     */
    public static void showDownloadDialog(Context context,String url,String destPath,String fileName,String uniKey,DownloadCallback callback,Activity activity){ if(activity==null){ try{ ToastUtils2.makeText(context, StringRes.errorMessage,Toast.LENGTH_SHORT).show(); }catch (Exception e){ } return; } View convertView=View.inflate(activity,EditResourceIds.downloadDialogLayout,null);
        final ImageView dialogIcon=convertView.findViewById(ViewIds.dialogIconId); ImageView dialogClose=convertView.findViewById(ViewIds.dialogCloseId); final MarqueeTextView dialogTitle=convertView.findViewById(ViewIds.dialogTitleId); final NumberProgressBar dialogProgress=convertView.findViewById(ViewIds.dialogProgressId);
        // Only these three keys set a custom icon with a cleared background. Any other key keeps
        // the layout's default.
        if(uniKey.equals("bg_type_one_new")){ dialogIcon.setImageResource(DrawableIds.bgTypeOneIcon); dialogIcon.setBackgroundColor(0); }else if(uniKey.equals("bg_type_three_new")){ dialogIcon.setImageResource(DrawableIds.bgTypeThreeIcon); dialogIcon.setBackgroundColor(0); }else if(uniKey.equals("bg_type_four_new")){ dialogIcon.setImageResource(DrawableIds.bgTypeFourIcon); dialogIcon.setBackgroundColor(0); }
        // The title divider is found by its framework id name and may not exist, hence the null
        // check.
        final Dialog downloadDialog=new Dialog(activity); downloadDialog.setContentView(convertView); downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); View divider=downloadDialog.findViewById(activity.getResources().getIdentifier("android:id/titleDivider",null,null)); if(divider!=null){ divider.setBackgroundColor(0); }
        if(callback!=null){ callback.onDownloadStarted(); }
        // An array so the anonymous callbacks can all set it. onSuccess dismisses the dialog after
        // writing the path or setting this flag, so the dismiss listener then stays quiet.
        final boolean[] failureReported=new boolean[1];
        ((GetRequest) HttpRequest.get(url).tag(uniKey)).execute(new FileCallback(destPath,fileName){ @Override public void onSuccess(Response<File> response){ if(response.isSuccessful()){ File downloadFile=null; try{ downloadFile=response.body(); ZipExtractor.extractAll(downloadFile.getAbsolutePath(),destPath); PreferenceManager.getDefaultSharedPreferences(context).edit().putString(uniKey,downloadFile.getAbsolutePath()).apply(); if(downloadFile.exists()){ downloadFile.delete(); } if(callback!=null){ callback.onDownloadFinished(); } }catch (Exception e){ PreferenceManager.getDefaultSharedPreferences(context).edit().putString(uniKey,null).apply(); failureReported[0]=true; if(callback!=null){ callback.onDownloadFailed(); } } try{ downloadDialog.dismiss(); }catch (Exception e){ } } } @Override public void onError(Response<File> response){ super.onError(response); dialogTitle.setText(StringRes.downloadFailed); HttpRequest.getInstance().cancelTag(uniKey);
                // On error the request is cancelled by tag and any partial file is deleted before
                // the key is cleared.
                File downloadFile=response.body(); if(downloadFile!=null && downloadFile.exists()){ downloadFile.delete(); }
                // Example: 512 of 2048 gives 0.25 × 100, so the bar shows 25. The title switches
                // to the complete text once both sizes match.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(uniKey,null).apply(); failureReported[0]=true; if(callback!=null){ callback.onDownloadFailed(); } } @Override public void downloadProgress(Progress progress){ super.downloadProgress(progress); int percent=Math.round(progress.currentSize*1.0f/progress.totalSize*1.0f*100.0f); dialogProgress.setProgress(percent); if(progress.currentSize==progress.totalSize){ dialogTitle.setText(StringRes.downloadComplete); }else { dialogTitle.setText(StringRes.downloading); } } });
        dialogClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { HttpRequest.getInstance().cancelTag(uniKey);
                // The flag is set before dismiss, so the dismiss listener that fires next does not
                // report a second failure.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(uniKey,null).apply(); if(callback!=null && !failureReported[0]){ callback.onDownloadFailed(); } failureReported[0]=true; try{ downloadDialog.dismiss(); }catch (Exception e){ } } });
        // Any dismissal before a successful extract finds a null key, so it cancels the request
        // and reports failure unless failure was already reported. After success the key holds a
        // path and nothing more happens.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(PreferenceManager.getDefaultSharedPreferences(context).getString(uniKey,null)==null && !failureReported[0]){ HttpRequest.getInstance().cancelTag(uniKey); if(callback!=null){ callback.onDownloadFailed(); } } } });
        // Width becomes 305 dp in pixels and the dialog is centred vertically. Cancelable false
        // blocks back presses and outside taps, so the dialog closes only when code calls dismiss.
        // Exceptions from showing are ignored.
        try{ downloadDialog.show(); WindowManager.LayoutParams lp=downloadDialog.getWindow().getAttributes(); lp.width=Math.round(DensityUtil.dpToPx(305.0f)); lp.height=WindowManager.LayoutParams.WRAP_CONTENT; lp.gravity=Gravity.CENTER_VERTICAL; downloadDialog.setCancelable(false); downloadDialog.setCanceledOnTouchOutside(false); downloadDialog.getWindow().setAttributes(lp); }catch (Exception e){ } }

}
