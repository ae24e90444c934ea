/*
 * Builds and shows two rating prompts, a regular one and a prime one. Each picks a layout from the
 * package name through ChannelChecker, applies Roboto asset fonts, wires a 'later' and a 'rate'
 * control, and sizes the window after show(). Clicks report a key/value pair through
 * BitmapLoader.notifyPair, and a stored preference flag chooses the first-time or other-time key.
 * The rate click opens the store page for this package through MarketLauncher. The regular prompt
 * writes timestamps and a clicked flag to default SharedPreferences only when recordTime is true,
 * while the prime prompt always writes prime-prefixed keys and toggles the static rateClicked.
 */
package com.base.common.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class RatingDialog {
    /**
     * The prime dialog's rate click sets this to true and its later click sets it to false, and
     * its dismiss listener clears it. Because it is static, every prime dialog shares it.
     */
    private static boolean rateClicked=false;
    public static int ratingDialogCount=0;
    /**
     * recordTime decides whether clicks and dismissal write tracking data. When it is false,
     * 'later' only dismisses, and 'rate' opens the store and dismisses. Exceptions thrown while
     * building are caught and end the call quietly.
     */
    public static void showRatingDialog(final Context context, final boolean recordTime){
        try {
            // The layout depends on which app variant is running
            View rootView1=null;
            if(ChannelChecker.isVariantF(context.getPackageName())||
                    ChannelChecker.isVariantO(context.getPackageName())||
                        ChannelChecker.isVariantP(context.getPackageName())){
                rootView1=View.inflate(context,EditResourceIds.rateProductLayout,null);
            }else if(ChannelChecker.isVariantM(context.getPackageName())||
                    ChannelChecker.isVariantE(context.getPackageName())||
                        ChannelChecker.isVariantJ(context.getPackageName())){
                rootView1=View.inflate(context,EditResourceIds.rateCameraLayout,null);
            }else if(ChannelChecker.isVariantB(context.getPackageName())||
                    ChannelChecker.isVariantH(context.getPackageName())||
                        ChannelChecker.isVariantN(context.getPackageName())||
                            ChannelChecker.isVariantK(context.getPackageName())||
                                ChannelChecker.isVariantI(context.getPackageName())){
                rootView1=View.inflate(context,EditResourceIds.rateDefaultLayout,null);
            }


            // The window background is made transparent, so only the inflated view is drawn.
            final Dialog dialog=new Dialog(context);
            dialog.setContentView(rootView1);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The framework title divider is looked up by resource name and may be absent, which
            // is why the null check comes before setting its colour to 0 (fully transparent ARGB).
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(0);
            }
            // The negated test is false for F, O, M, E, P and J, so this branch covers the
            // default-layout variants B, H, N, K and I. Here the rate control is a TextView; the
            // else branch treats it as a LinearLayout with a separate label view.
            if(!(ChannelChecker.isVariantF(context.getPackageName())||
                    ChannelChecker.isVariantO(context.getPackageName())||
                    ChannelChecker.isVariantM(context.getPackageName())||
                    ChannelChecker.isVariantE(context.getPackageName())||
                    ChannelChecker.isVariantP(context.getPackageName())||
                    ChannelChecker.isVariantJ(context.getPackageName()))) {
                final TextView titleText=(TextView)rootView1.findViewById(ViewIds.rateTitle);
                final TextView messageText=(TextView)rootView1.findViewById(ViewIds.rateMessage);
                final TextView laterButton=(TextView)rootView1.findViewById(ViewIds.rateLaterButton);
                final TextView rateButton=(TextView)rootView1.findViewById(ViewIds.rateButton);
                // Font loading has its own try block. If one asset fails, the remaining typeface
                // calls are skipped, but the message and buttons below are still set up.
                try {
                    titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                    messageText.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                    rateButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                    laterButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                }catch (Exception e){}
                if(ChannelChecker.isVariantK(context.getPackageName())){
                    messageText.setText("If you like this photo editor, please give us a good rate to encourage us, thanks a lot!");
                }else{
                    messageText.setText("If you like this camera, please give us a good rate to encourage us, thanks a lot!");
                }
                laterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When recordTime is set, the reported key depends on
                        // 'other_show_mix_rate_dialog'. If it is unset or false, the pair is
                        // ('new_rating_noad_user_first_time_p', 'later'); if true, the other_time
                        // key is used with 'later'.
                        if(recordTime) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_show_mix_rate_dialog", false)) {
                                BitmapLoader.notifyPair(context, "new_rating_noad_user_first_time_p", "later");
                            } else {
                                BitmapLoader.notifyPair(context, "new_rating_noad_user_other_time_p", "later");
                            }
                            // Storing the current time under 'first_record_enter_app_time'
                            // restarts that timer. The dismiss listener below writes it again.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                        }
                        dialog.dismiss();
                    }
                });
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With recordTime, the same first-time/other-time choice is reported with
                        // 'go_rating', followed by three separate apply() writes.
                        if(recordTime) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_show_mix_rate_dialog", false)) {
                                BitmapLoader.notifyPair(context, "new_rating_noad_user_first_time_p", "go_rating");
                            } else {
                                BitmapLoader.notifyPair(context, "new_rating_noad_user_other_time_p", "go_rating");
                            }
                            // The clicked flag and its time are stored before the enter-app
                            // timestamp is refreshed.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_click_btn_to_rate",true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("click_btn_to_rate_time",System.currentTimeMillis()).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                        }
                        // Whatever recordTime is, the store page for this app's own package name
                        // is opened and then the dialog is closed.
                        MarketLauncher.openMarket(context,context.getPackageName());
                        dialog.dismiss();
                    }
                });
                // Dismissal covers 'later', 'rate' and a back-button cancel (setCancelable(true)
                // below). So with recordTime the timestamp is refreshed however the dialog closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(recordTime) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                        }
                    }
                });
            }else{
                // For product and camera variants the rate control is a LinearLayout whose label
                // is the separate rateButtonText view, so that label gets the medium font.
                final TextView titleText=(TextView)rootView1.findViewById(ViewIds.rateTitle);
                final TextView messageText=(TextView)rootView1.findViewById(ViewIds.rateMessage);
                final TextView laterButton=(TextView)rootView1.findViewById(ViewIds.rateLaterButton);
                final LinearLayout rateButton=(LinearLayout)rootView1.findViewById(ViewIds.rateButton);
                final TextView rateButtonText=(TextView)rootView1.findViewById(ViewIds.rateButtonText);
                try {
                    titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                    messageText.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                    rateButtonText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                    laterButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                }catch (Exception e){

                }
                // Only F, O, M, E, P and J reach this branch. F, O and P get the product message,
                // and M, E and J get the camera message.
                if(ChannelChecker.isVariantF(context.getPackageName())||
                        ChannelChecker.isVariantO(context.getPackageName())||
                        ChannelChecker.isVariantP(context.getPackageName())){
                    messageText.setText("Do you like this product?  Please give us a good rate to encourage us, we are working hard to make this app better and better for you, thanks a lot!");
                }else if(ChannelChecker.isVariantM(context.getPackageName())||
                        ChannelChecker.isVariantE(context.getPackageName())||
                            ChannelChecker.isVariantJ(context.getPackageName())){
                    messageText.setText("If you like this camera, please give us a good rate to encourage us, thanks a lot!");
                }
                // 'later' is handled as in the default branch: report, refresh the timestamp when
                // recordTime is set, then dismiss.
                laterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(recordTime) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_show_mix_rate_dialog", false)) {
                                BitmapLoader.notifyPair(context, "new_rating_noad_user_first_time_p", "later");
                            } else {
                                BitmapLoader.notifyPair(context, "new_rating_noad_user_other_time_p", "later");
                            }
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                        }
                        dialog.dismiss();
                    }
                });
                // The listener sits on the LinearLayout, so the whole rate row responds. Reporting
                // and writes match the default branch.
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(recordTime) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_show_mix_rate_dialog", false)) {
                                BitmapLoader.notifyPair(context, "new_rating_noad_user_first_time_p", "go_rating");
                            } else {
                                BitmapLoader.notifyPair(context, "new_rating_noad_user_other_time_p", "go_rating");
                            }
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_click_btn_to_rate",true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("click_btn_to_rate_time",System.currentTimeMillis()).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                        }
                        MarketLauncher.openMarket(context,context.getPackageName());
                        dialog.dismiss();
                    }
                });
                // With recordTime, refreshes the enter-app timestamp on any close, including a
                // cancel.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(recordTime) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                        }
                    }
                });
            }
            // Window attributes are changed after show(). Width is the value DensityUtil.dp
            // returns for 305, rounded to an int; height wraps the content, and the dialog is
            // centred vertically.
            dialog.show();

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = Math.round(DensityUtil.dp(305));
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            // The back button cancels the dialog, but touches outside it do not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(lp);
        }catch (Exception e){}
    }
    /**
     * There is no recordTime switch here: every click reports, and the rate click always stores
     * its prime-prefixed flag and time. No enter-app timestamp is written.
     */
    public static void showPrimeRatingDialog(final Context context){
        try {
            // The layout depends on which app variant is running
            View rootView1=null;
            // Uses the same variant split as the regular dialog but with prime layouts. The
            // default-layout group here lists B, H, N and I.
            if(ChannelChecker.isVariantF(context.getPackageName())||
                    ChannelChecker.isVariantO(context.getPackageName())||
                        ChannelChecker.isVariantP(context.getPackageName())){
                rootView1=View.inflate(context,EditResourceIds.primeRateProductLayout,null);
            }else if(ChannelChecker.isVariantM(context.getPackageName())||
                        ChannelChecker.isVariantE(context.getPackageName())||
                        ChannelChecker.isVariantJ(context.getPackageName())){
                rootView1=View.inflate(context,EditResourceIds.primeRateCameraLayout,null);
            }else if(ChannelChecker.isVariantB(context.getPackageName())||
                    ChannelChecker.isVariantH(context.getPackageName())||
                        ChannelChecker.isVariantN(context.getPackageName())||
                            ChannelChecker.isVariantI(context.getPackageName())){
                rootView1=View.inflate(context,EditResourceIds.primeRateDefaultLayout,null);
            }


            final Dialog dialog=new Dialog(context);
            dialog.setContentView(rootView1);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(0);
            }
            // The same negated test as in the regular dialog. These default-layout variants keep
            // TextView controls.
            if(!(ChannelChecker.isVariantF(context.getPackageName())||
                    ChannelChecker.isVariantO(context.getPackageName())||
                    ChannelChecker.isVariantM(context.getPackageName())||
                        ChannelChecker.isVariantE(context.getPackageName())||
                        ChannelChecker.isVariantP(context.getPackageName())||
                    ChannelChecker.isVariantJ(context.getPackageName()))) {
                final TextView titleText=(TextView)rootView1.findViewById(ViewIds.rateTitle);
                final TextView messageText=(TextView)rootView1.findViewById(ViewIds.rateMessage);
                final TextView laterButton=(TextView)rootView1.findViewById(ViewIds.rateLaterButton);
                final TextView rateButton=(TextView)rootView1.findViewById(ViewIds.rateButton);
                try {
                    titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                    messageText.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                    rateButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                    laterButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                    if(ChannelChecker.isVariantH(context.getPackageName())||
                            ChannelChecker.isVariantI(context.getPackageName())){
                        titleText.setText("FREE some prime filters/stickers");
                        messageText.setText("We have made some of the prime filters/stickers FREE, hope you will like them, could you please give us a 5 stars rating? Thanks a lot!");
                    }
                }catch (Exception e){}
                laterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 'later' clears rateClicked, then reports using
                        // 'prime_other_show_mix_rate_dialog'. When unset or false, the pair is
                        // ('new_rating_free_prime_first_time_p', 'later'); when true, the
                        // other_time key is used.
                        rateClicked=false;
                        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog",false)) {
                            BitmapLoader.notifyPair(context, "new_rating_free_prime_first_time_p", "later");
                        }else {
                            BitmapLoader.notifyPair(context, "new_rating_free_prime_other_time_p", "later");
                        }
                        dialog.dismiss();
                    }
                });
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // rateClicked is set before reporting, and the dismiss() below leads to
                        // the dismiss listener, which clears it again.
                        rateClicked=true;
                        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog",false)) {
                            BitmapLoader.notifyPair(context, "new_rating_free_prime_first_time_p", "go_rating");
                        }else {
                            BitmapLoader.notifyPair(context, "new_rating_free_prime_other_time_p", "go_rating");
                        }
                        // The prime-prefixed keys keep this dialog's clicked flag and click time
                        // separate from the regular dialog's keys.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_is_click_btn_to_rate",true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prime_click_btn_to_rate_time",System.currentTimeMillis()).apply();
                        // As in the regular dialog, the store page for this package opens before
                        // the dialog closes.
                        MarketLauncher.openMarket(context,context.getPackageName());
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Resets rateClicked after any close, so the shared flag is false once the
                        // dialog has been dismissed.
                        if(rateClicked) {
                            rateClicked = false;
                        }
                    }
                });
            }else{
                // Product and camera prime layouts: the rate control is a LinearLayout with its
                // own label view.
                final TextView titleText=(TextView)rootView1.findViewById(ViewIds.rateTitle);
                final TextView messageText=(TextView)rootView1.findViewById(ViewIds.rateMessage);
                final TextView laterButton=(TextView)rootView1.findViewById(ViewIds.rateLaterButton);
                final LinearLayout rateButton=(LinearLayout)rootView1.findViewById(ViewIds.rateButton);
                final TextView rateButtonText=(TextView)rootView1.findViewById(ViewIds.rateButtonText);
                try {
                    titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                    messageText.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                    rateButtonText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                    laterButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                    // Only E gets the replacement title and message here, and only if all four
                    // fonts loaded first.
                    if(ChannelChecker.isVariantE(context.getPackageName())){
                        titleText.setText("Free some filters & stickers");
                        messageText.setText("We have free some of the filters & stickers, enjoy them! Could you please give us 5 stars rating to encourge us? thanks a lot.");
                    }
                }catch (Exception e){

                }
                // Same handling as the default-layout 'later' button: clear rateClicked, report
                // with the first-time or other-time key, dismiss.
                laterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateClicked=false;
                        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog",false)) {
                            BitmapLoader.notifyPair(context, "new_rating_free_prime_first_time_p", "later");
                        }else {
                            BitmapLoader.notifyPair(context, "new_rating_free_prime_other_time_p", "later");
                        }
                        dialog.dismiss();
                    }
                });
                // Same handling as the default-layout rate button, attached to the whole
                // LinearLayout row.
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateClicked=true;
                        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog",false)) {
                            BitmapLoader.notifyPair(context, "new_rating_free_prime_first_time_p", "go_rating");
                        }else {
                            BitmapLoader.notifyPair(context, "new_rating_free_prime_other_time_p", "go_rating");
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_is_click_btn_to_rate",true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prime_click_btn_to_rate_time",System.currentTimeMillis()).apply();
                        MarketLauncher.openMarket(context,context.getPackageName());
                        dialog.dismiss();
                    }
                });
                // Clears the shared rateClicked flag on any close.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(rateClicked) {
                            rateClicked = false;
                        }
                    }
                });
            }
            // Same post-show sizing as the regular dialog: a rounded width of DensityUtil.dp(305),
            // wrapped height, centred vertically.
            dialog.show();

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = Math.round(DensityUtil.dp(305));
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            // Back cancels the dialog, but touches outside it do not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(lp);
        }catch (Exception e){}
    }
}
