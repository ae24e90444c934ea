/*
 * Full-screen purchase screen. onCreate sets the layout, starts a BillingHelper, applies bundled
 * Roboto fonts, sizes the header image to the screen width and binds clicks. Tapping the pay
 * button or the back image plays a shrink-and-restore animation; a listener fired on the
 * animation's last step performs the action and receives this activity. Billing results reach
 * BillingUpdateListener, which holds the activity only weakly. A purchased
 * "poster_maker_prime_version" product sets the "is_pay_success" preference and logs analytics
 * events. The helper is released in onDestroy.
 */
package com.telvivo.photolib.collage.payment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.billingclient.api.Purchase;
import com.blankj.utilcode.util.ScreenUtils;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceLayouts;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class PaymentActivity extends Activity implements View.OnClickListener {

    private RelativeLayout payButtonLayout;
    private ImageView backImage;
    private Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout payLayout;
    BillingHelper billingHelper;
    /**
     * Static, so it is shared by all instances; logged as a second analytics event id after a
     * successful purchase.
     */
    static String paySuccessEvent;

    private void initBilling() {
        // The listener holds only a weak reference, so billing callbacks do not keep a finished
        // activity reachable.
        this.billingHelper = new BillingHelper(this, new BillingUpdateListener(this));
    }


    private void bindClicks() {
        payButtonLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    private void initViews() {
        backImage = findViewById(ResourceIds.pay_back_up_img);
        payButtonLayout = findViewById(ResourceIds.payment_layout_btn);
        payLayout = findViewById(ResourceIds.payment_layout_ll);

        AssetManager mgr = getAssets();
        TextView purchaseText = findViewById(ResourceIds.pay_text_title);
        // Each typeface is loaded from the assets/fonts folder by file name.
        Typeface textTf = Typeface.createFromAsset(mgr, "fonts/Roboto-Bold.ttf");
        purchaseText.setTypeface(textTf);

        TextView purchaseText2 = findViewById(ResourceIds.pay_text_content);
        Typeface textTf2 = Typeface.createFromAsset(mgr, "fonts/Roboto-Regular.ttf");
        purchaseText2.setTypeface(textTf2);

        TextView purchaseText3 = findViewById(ResourceIds.pay_btn_title);
        Typeface textTf3 = Typeface.createFromAsset(mgr, "fonts/Roboto-Medium.ttf");
        purchaseText3.setTypeface(textTf3);

        TextView purchaseText4 = findViewById(ResourceIds.pay_btn_content);
        Typeface textTf4 = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");
        purchaseText4.setTypeface(textTf4);

        AppCompatImageView payImg = findViewById(ResourceIds.pay_img);
        // The cast assumes the image's parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) payImg.getLayoutParams();
        // Multiplying before dividing keeps integer precision. For example, a 1080 px wide screen
        // gives 1080 * 73 / 72 = 1095 px of height.
        layoutParams.height = ScreenUtils.getScreenWidth() * 73 / 72;
        layoutParams.width = ScreenUtils.getScreenWidth();
        payImg.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.payment_layout_btn) {
            ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(payButtonLayout, "scaleX", 1.0f, 0.9f);
            ObjectAnimator scaleXAnim2 = ObjectAnimator.ofFloat(payButtonLayout, "scaleX", 0.9f, 1f);
            ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(payButtonLayout, "scaleY", 1.0f, 0.9f);
            ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(payButtonLayout, "scaleY", 0.9f, 1f);

            // Attached to the final scale-up step, so the pay action runs only after the press
            // animation finishes.
            scaleYAnim2.addListener(new PayButtonAnimListener(this));

            AnimatorSet animSet = new AnimatorSet();
            // X and Y shrink together, then both restore steps start after the first shrink ends.
            // setDuration on the set applies 200 ms to each child, so the whole press takes about
            // 400 ms.
            animSet.play(scaleXAnim1).with(scaleYAnim1).before(scaleXAnim2).before(scaleYAnim2);
            animSet.setDuration(200);
            animSet.start();
        } else if (v.getId() == ResourceIds.pay_back_up_img) {
            ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(backImage, "scaleX", 1.0f, 0.9f);
            ObjectAnimator scaleXAnim2 = ObjectAnimator.ofFloat(backImage, "scaleX", 0.9f, 1f);
            ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(backImage, "scaleY", 1.0f, 0.9f);
            ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(backImage, "scaleY", 0.9f, 1f);

            // As with the pay button, the back action waits for the restore step to end.
            scaleYAnim2.addListener(new BackButtonAnimListener(this));

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(scaleXAnim1).with(scaleYAnim1).before(scaleXAnim2).before(scaleYAnim2);
            animSet.setDuration(200);
            animSet.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        setContentView(ResourceLayouts.activity_new_payment);
        this.initBilling();
        this.initViews();
        this.bindClicks();
        // Hides the status bar for this window.
        PaymentActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A null background drawable means the window draws no background behind the layout.
        PaymentActivity.this.getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after destroy makes sure destroy is called on the helper only once.
        if (null != billingHelper) {
            billingHelper.destroy();
            billingHelper = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity only through activityRef.
     */
    static class BillingUpdateListener implements BillingHelper.BillingListener {
        WeakReference<PaymentActivity> activityRef;

        BillingUpdateListener(PaymentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onBillingClientReady() {
            Log.d("billingUpdateLis", "onBillingClientSetupFinished: ");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            Log.d("billingUpdateLis", "onPurchasesUpdated: 11");
            PaymentActivity activity = activityRef.get();
            // Nothing happens when the list is null or the activity has already been collected.
            if (purchases != null && activity != null) {
                Log.d("billingUpdateLis", "onPurchasesUpdated: 00000,,," + purchases.size() + ",,," + purchases);
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    Log.d("billingUpdateLis", "onPurchasesUpdated: aaaaa,,," + purchases);
                    // Only completed purchases count, so pending ones are skipped. Every matching
                    // entry in the list logs the events again.
                    if (purchase.getProducts().contains("poster_maker_prime_version")
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.d("billingUpdateLis", "onPurchasesUpdated: 22");
                        // apply() writes the flag asynchronously without blocking the billing
                        // callback.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_pay_success", true).apply();
                        MobclickAgent.onEvent(activity, "prime_pay_success");
                        MobclickAgent.onEvent(activity, paySuccessEvent);
                    }
                }
            }
        }
    }
}
