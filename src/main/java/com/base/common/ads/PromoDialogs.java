/*
 * Builds and shows three dialogs over an Activity. The reward and unlock dialogs wire their
 * buttons the same way. One button shows a loaded "reward" ad from AdManagerHelper; if no ad is
 * loaded, it asks for a "reward_1" reload and shows a toast. The other button dismisses the dialog
 * and sends a "show_prime_view" broadcast limited to this app's package. Each dialog gets a
 * transparent window background and a transparent title divider. After show() it is set 305dp
 * wide, wrap-content tall, centred vertically and cancelable.
 */
package com.base.common.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.code.util.DensityUtil;
import com.da.config.AdBeanListener;
import com.da.config.AdManagerHelper;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.base.common.toast.ToastUtils2;

/**
 * Promotional dialogs (reward ads, prime teasers)
 */
public class PromoDialogs {

    /**
     * Show a dialog with a preview image offering a reward ad or the prime upgrade
     */
    public static void showRewardDialog(final Activity activity, Bitmap bitmap) {
        View dialogView = View.inflate(activity, EditResourceIds.rewardDialog, null);
        ImageView iv_image = (ImageView) dialogView.findViewById(ViewIds.dialogImage);
        LinearLayout ll_closed = (LinearLayout) dialogView.findViewById(ViewIds.rewardButton);
        LinearLayout ll_buy = (LinearLayout) dialogView.findViewById(ViewIds.primeButton);
        
        // Fits the preview into a 200dp box and keeps its aspect ratio. The longer side gets
        // 200dp, and the shorter side is 200dp divided by the long-to-short ratio. Where 200dp is
        // 400px, a 1600x900 bitmap gives 400x225 px and a 900x1600 bitmap gives 225x400 px. With a
        // null bitmap the layout size stays unchanged.
        if (bitmap != null) {
            int i = bitmap.getWidth();
            int j = bitmap.getHeight();
            if (i >= j) {
                // The cast requires the image view's parent in the layout to be a FrameLayout. Any
                // other parent type makes it throw ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)iv_image.getLayoutParams();
                layoutParams.width = DensityUtil.dpToPx(200.0f);
                layoutParams.height = Math.round(DensityUtil.dpToPx(200.0f) / (i * 1.0f / j * 1.0f));
                iv_image.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)iv_image.getLayoutParams();
                // The portrait case mirrors the landscape one, dividing by height over width so
                // that the width becomes the shorter side.
                layoutParams.width = Math.round(DensityUtil.dpToPx(200.0f) / (j * 1.0f / i * 1.0f));
                layoutParams.height = DensityUtil.dpToPx(200.0f);
                iv_image.setLayoutParams(layoutParams);
            }
            iv_image.setImageBitmap(bitmap);
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The platform title divider is looked up by name at run time and recoloured only if a
        // view is found.
        View titleDivider = dialog.findViewById(
                activity.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // This button does not dismiss the dialog, so the ad is shown over it. The anonymous
        // AdBeanListener overrides nothing here.
        ll_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManagerHelper adManagerHelper = AdManagerHelper.getInstance(activity);
                // A non-null result from getAd means a reward ad is loaded. Otherwise a reload is
                // requested under the "reward_1" key and a long toast reports that the ad is not
                // ready.
                if (adManagerHelper.getAd(activity, "reward", true) != null) {
                    adManagerHelper.showReward(activity, new AdBeanListener() {
                    });
                } else {
                    AdManagerHelper.getInstance(activity.getApplicationContext()).updateAd(activity, "reward_1");
                    ToastUtils2.makeText(activity, StringRes.rewardNotReady, Toast.LENGTH_LONG).show();
                }
            }
        });
        
        ll_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the broadcast is sent. setPackage limits delivery
                // to receivers in this app's package.
                dialog.dismiss();
                Intent intent = new Intent("show_prime_view");
                intent.setPackage(activity.getPackageName());
                activity.sendBroadcast(intent);
            }
        });
        
        // Window attributes take effect only after show(). Any exception from show() or from the
        // window settings is swallowed, so the dialog simply does not appear, for example when the
        // activity's window is already gone.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is fixed at 305dp in pixels, for example 915px where 1dp is 3px. The
            // height follows the content.
            params.width = Math.round(DensityUtil.dpToPx(305.0f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Show prime feature unlock dialog
     * @param i type: 1=filter, 2=sticker, 3=effect, 4=3D, 5=funny bg
     */
    public static void showUnlockDialog(final Activity activity, int i) {
        // The declarations are left unassigned here because the switch below gives each of them a
        // value on every branch.
        Bitmap decodeResource;
        String str;
        String str2;
        View dialogView = View.inflate(activity, EditResourceIds.primeUnlockDialog, null);
        ImageView iv_image = (ImageView) dialogView.findViewById(ViewIds.dialogImage);
        TextView tv_title = (TextView) dialogView.findViewById(ViewIds.dialogTitle);
        TextView tv_message = (TextView) dialogView.findViewById(ViewIds.dialogMessage);
        LinearLayout ll_closed = (LinearLayout) dialogView.findViewById(ViewIds.rewardButton);
        ImageView iv_close = (ImageView) dialogView.findViewById(ViewIds.primeImageButton);
        
        // Chooses the artwork, title and message by feature type. Any value outside 1 to 5 leaves
        // the layout's own image in place and sets both texts to empty.
        switch (i) {
            case 1:
                decodeResource = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.primeFilter);
                str = "Unlock the Filter";
                str2 = "Tons of amazing prime filters";
                break;
            case 2:
                decodeResource = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.primeSticker);
                str = "Unlock the Stickers";
                str2 = "Massive unique stickers";
                break;
            case 3:
                decodeResource = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.primeEffect);
                str = "Unlock the Effects";
                str2 = "Dazzling light effects";
                break;
            case 4:
                decodeResource = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.prime3d);
                str = "Unlock the 3D effects";
                str2 = "Create your unique magic photos";
                break;
            case 5:
                decodeResource = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.primeFunnyBg);
                str = "Unlock Funny bg";
                str2 = "Fantastic magic background";
                break;
            default:
                decodeResource = null;
                str = "";
                str2 = str;
                break;
        }
        
        // Only a decoded bitmap replaces the image, so the default branch keeps whatever the
        // layout defines.
        if (decodeResource != null) {
            iv_image.setImageBitmap(decodeResource);
        }
        tv_title.setText(str);
        tv_message.setText(str2);
        
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View titleDivider = dialog.findViewById(
                activity.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // Uses the same reward flow as showRewardDialog: it shows the ad if one is loaded, and
        // otherwise requests a "reward_1" reload and shows a toast.
        ll_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManagerHelper adManagerHelper = AdManagerHelper.getInstance(activity);
                if (adManagerHelper.getAd(activity, "reward", true) != null) {
                    adManagerHelper.showReward(activity, new AdBeanListener() {
                    });
                } else {
                    AdManagerHelper.getInstance(activity.getApplicationContext()).updateAd(activity, "reward_1");
                    ToastUtils2.makeText(activity, StringRes.rewardNotReady, Toast.LENGTH_LONG).show();
                }
            }
        });
        
        // In this dialog the prime action sits on the primeImageButton image view, held as
        // iv_close. It dismisses the dialog and sends the package-limited "show_prime_view"
        // broadcast.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent("show_prime_view");
                intent.setPackage(activity.getPackageName());
                activity.sendBroadcast(intent);
            }
        });
        
        // The same post-show sizing and swallowed failures apply as in showRewardDialog.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Math.round(DensityUtil.dpToPx(305.0f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Show a plain centered dialog
     */
    public static void showSimpleDialog(final Activity activity) {
        // Shows the message layout with no click listeners. Because cancelable and
        // canceled-on-touch-outside are set, it closes only by a back press or a touch outside.
        View dialogView = View.inflate(activity, EditResourceIds.messageDialog, null);
        
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View titleDivider = dialog.findViewById(
                activity.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // Sizing happens after show(), as in the other dialogs, and any failure there is
        // swallowed.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Math.round(DensityUtil.dpToPx(305.0f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }
}
