/*
 * Shows a paywall with two plans, one starting a yearly subscription and the other a one-time
 * in-app product, plus an auto-scrolling banner strip and a terms link. BillingHelper reports when
 * it is ready, and the activity then queries prices through either the ProductDetails path or the
 * older SkuDetails path. Each formatted price is written to default shared preferences and to its
 * TextView, so the next launch starts with the last known price. Selecting a plan shows that
 * plan's purchase button, which plays a short press animation and then starts the purchase with a
 * spinner. Purchase results come back through onPurchasesUpdated as preference flags, and
 * broadcasts and lifecycle hooks hide the spinner.
 */
package com.telvivo.photolib.collage.payment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.AutoPollRecyclerView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class NewPayActivity extends Activity
        implements BillingHelper.BillingListener, SkuDetailsResponseListener, ProductDetailsResponseListener {

    /**
     * Created in onCreate with this activity as its listener, and its callbacks drive the price
     * queries and the purchase state. It is set to null in onDestroy, and onBillingClientReady
     * checks for that.
     */
    private BillingHelper billingHelper;

    private ImageView closeButton;
    /**
     * Views for the two plan cards. Each card has a frame, an icon, a label, a price text and a
     * check mark, and the two click listeners toggle them as a pair.
     */
    private FrameLayout firstPlanFrame, secondPlanFrame;
    private ImageView firstPlanIcon, secondPlanIcon;
    private TextView firstPlanLabel, secondPlanLabel;
    private TextView subPriceText, payPriceText;
    private ImageView firstPlanCheck, secondPlanCheck;
    private ImageView subscribeButton, payButton;
    private TextView termsText;
    /**
     * Rebuilt on every onResume and cleared in onDestroy. It holds the terms text together with
     * its clickable link span.
     */
    private SpannableStringBuilder termsSpannable;

    private AutoPollRecyclerView bannerRecycler;
    private BannerAdapter bannerAdapter;
    /**
     * Filled with eight drawable ids in bindViews. The adapter picks one by position modulo the
     * list size.
     */
    private ArrayList<Integer> bannerImageIds = new ArrayList<>();

    /**
     * Count consecutive taps on each plan frame. A tap on one plan resets the other plan's count,
     * and a count reaching 2 fires that plan's purchase button.
     */
    private int firstTapCount = 0;
    private int secondTapCount = 0;

    private RotateLoading loadingView;
    /**
     * Set by onPurchasesUpdated when it finds the subscription or the one-time product. It is
     * never reset, so from then on both purchase buttons only show the already-purchased toast for
     * this activity instance.
     */
    private boolean purchaseDone = false;

    /**
     * Receives the delayed message that the adapter posts when the last banner is bound, and calls
     * pauseAutoScroll on the strip. Pending messages are removed in onDestroy.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bannerRecycler != null) {
                bannerRecycler.pauseAutoScroll();
            }
        }
    };

    /**
     * Listens for the two purchase-status actions registered in onCreate. Both actions stop and
     * hide the spinner, and the failure action also shows a toast.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            // The action strings must match the sending side character for character.
            if (action.equals("receive_prime_failed")) {
                try {
                    // A failure to show the toast is swallowed, so the spinner below is still
                    // hidden.
                    ToastUtils2.makeText(NewPayActivity.this,
                            "Billing is not available in your device",
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
                if (loadingView != null) {
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                }
            } else if (action.equals("receive_prime_succee")) {
                if (loadingView != null) {
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activityNewPay);

        // From API 23 the status bar is white with the light-status-bar flag, so its icons are
        // drawn dark. Older versions hide the status bar with full-screen mode instead.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_FULLSCREEN);
        }

        billingHelper = new BillingHelper(this, this);

        bindViews();
        setupClickListeners();
        // Selects the first plan at start. This also sets firstTapCount to 1, so the user's first
        // tap on that plan already counts as the second one and starts its purchase.
        firstPlanFrame.performClick();

        // Registered here and unregistered in onDestroy. From API 26 it is registered as not
        // exported, so broadcasts from other apps are not delivered to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_prime_failed");
        filter.addAction("receive_prime_succee");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(purchaseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(purchaseReceiver, filter);
        }

        // Removes the window background, so the layout draws the whole screen.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Looks up every view, fills the banner list, starts its auto-scroll and shows the cached
     * prices. It must run before setupClickListeners, which uses these fields.
     */
    private void bindViews() {
        closeButton = findViewById(ViewIds.closeButton);

        firstPlanFrame = findViewById(ViewIds.firstPlanFrame);
        firstPlanIcon = findViewById(ViewIds.firstPlanIcon);
        firstPlanLabel = findViewById(ViewIds.firstPlanLabel);
        subPriceText = findViewById(ViewIds.subPriceText);
        firstPlanCheck = findViewById(ViewIds.firstPlanCheck);

        secondPlanFrame = findViewById(ViewIds.secondPlanFrame);
        secondPlanIcon = findViewById(ViewIds.secondPlanIcon);
        secondPlanLabel = findViewById(ViewIds.secondPlanLabel);
        payPriceText = findViewById(ViewIds.payPriceText);
        secondPlanCheck = findViewById(ViewIds.secondPlanCheck);

        subscribeButton = findViewById(ViewIds.subscribeButton);
        payButton = findViewById(ViewIds.payButton);

        termsText = findViewById(ViewIds.termsText);

        bannerRecycler = findViewById(ViewIds.bannerRecycler);

        loadingView = findViewById(ViewIds.loadingView);

        // Cleared first, so a repeated call cannot grow the list past the eight entries that
        // getItemCount reports.
        bannerImageIds.clear();
        bannerImageIds.add(ResourceIds.banner1);
        bannerImageIds.add(ResourceIds.banner2);
        bannerImageIds.add(ResourceIds.banner3);
        bannerImageIds.add(ResourceIds.banner4);
        bannerImageIds.add(ResourceIds.banner5);
        bannerImageIds.add(ResourceIds.banner6);
        bannerImageIds.add(ResourceIds.banner7);
        bannerImageIds.add(ResourceIds.banner8);
        bannerAdapter = new BannerAdapter();
        bannerRecycler.setLayoutManager(
                new LinearLayoutManager(this,
                        RecyclerView.HORIZONTAL, false));
        bannerRecycler.setAdapter(bannerAdapter);
        // Scrolling starts as soon as the adapter is attached. The handler message posted from
        // onBindViewHolder pauses it later.
        bannerRecycler.startAutoScroll();

        // Shows the last price saved by a billing callback, or a fixed fallback when none was ever
        // saved. Live prices overwrite this text when they arrive.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("prime_sub_price", null) != null) {
            String price = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getString("prime_sub_price", null);
            subPriceText.setText(price);
        } else {
            subPriceText.setText("$9.9");
        }

        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("prime_pay_price", null) != null) {
            String price = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getString("prime_pay_price", null);
            payPriceText.setText(price);
        } else {
            payPriceText.setText("$19.9");
        }
    }

    /**
     * Wires the close button, the two plan frames and the two purchase buttons. Each frame shows
     * its own button and hides the other one. The hidden button is INVISIBLE rather than GONE, so
     * it keeps its space in the layout.
     */
    private void setupClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same exit animation as the back key in onKeyDown.
                finish();
                overridePendingTransition(0, AnimIds.exitAnim);
            }
        });

        firstPlanFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running spinner is hidden whenever the user selects or re-taps a plan.
                if (loadingView != null) {
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                }

                firstPlanFrame.setBackgroundResource(ResourceIds.planSelectedBackground);
                firstPlanIcon.setImageResource(ResourceIds.planChecked);
                firstPlanCheck.setVisibility(View.VISIBLE);

                // Resource id 0 removes the other frame's background.
                secondPlanFrame.setBackgroundResource(0);
                secondPlanIcon.setImageResource(ResourceIds.planUnchecked);
                secondPlanCheck.setVisibility(View.GONE);

                subscribeButton.setVisibility(View.INVISIBLE);
                payButton.setVisibility(View.VISIBLE);

                // Tapping the already selected plan again starts its purchase.
                firstTapCount++;
                secondTapCount = 0;
                // For example, after onCreate's click the count is 1, and a user tap makes it 2
                // and clicks payButton. Later taps raise it to 3, 4 and so on, so each one starts
                // the purchase again until the other plan is tapped.
                if (firstTapCount >= 2) {
                    payButton.performClick();
                }
            }
        });

        secondPlanFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingView != null) {
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                }

                firstPlanFrame.setBackgroundResource(0);
                firstPlanIcon.setImageResource(ResourceIds.planUnchecked);
                firstPlanCheck.setVisibility(View.GONE);

                secondPlanFrame.setBackgroundResource(ResourceIds.planSelectedBackground);
                secondPlanIcon.setImageResource(ResourceIds.planChecked);
                secondPlanCheck.setVisibility(View.VISIBLE);

                subscribeButton.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.INVISIBLE);

                // The second plan follows the same rule. The first tap here only selects it, and
                // the second tap clicks subscribeButton.
                firstTapCount = 0;
                secondTapCount++;
                if (secondTapCount >= 2) {
                    subscribeButton.performClick();
                }
            }
        });

        // Plays a press effect in which X and Y scale down to 0.9 together, then back to 1.0
        // together, each step lasting 200 ms. The purchase starts only when the scale-up-Y
        // animation ends, so the effect finishes before the billing UI appears.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(
                        v, "scaleX", 1.0f, 0.9f);
                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(
                        v, "scaleX", 0.9f, 1.0f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(
                        v, "scaleY", 1.0f, 0.9f);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(
                        v, "scaleY", 0.9f, 1.0f);

                scaleUpY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A purchase recorded by onPurchasesUpdated stops a second launch.
                        if (purchaseDone) {
                            ToastUtils2.makeText(NewPayActivity.this,
                                    getResources().getString(
                                            StringIds.alreadyPurchased),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The spinner starts before the launch. It is hidden again by a status
                            // broadcast, by onResume or by the next plan tap. An exception from
                            // the launch is swallowed and leaves the spinner running.
                            try {
                                if (loadingView != null) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    loadingView.start();
                                }
                                // Buys the one-time product, and the preference written below
                                // records that the one-time option was the last one chosen.
                                billingHelper.launchPurchase(
                                        "poster_maker_prime_version", "inapp");
                                PreferenceManager
                                        .getDefaultSharedPreferences(
                                                NewPayActivity.this)
                                        .edit()
                                        .putBoolean("is_select_one_time_pay",
                                                true)
                                        .apply();
                            } catch (Exception e) {}
                        }
                    }
                });

                AnimatorSet animSet = new AnimatorSet();
                animSet.play(scaleDownX).with(scaleDownY)
                        .before(scaleUpX).before(scaleUpY);
                animSet.setDuration(200);
                animSet.start();
            }
        });

        // Uses the same press effect as subscribeButton, but launches the yearly subscription as
        // "subs" and stores is_select_one_time_pay as false.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(
                        v, "scaleX", 1.0f, 0.9f);
                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(
                        v, "scaleX", 0.9f, 1.0f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(
                        v, "scaleY", 1.0f, 0.9f);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(
                        v, "scaleY", 0.9f, 1.0f);

                scaleUpY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (purchaseDone) {
                            ToastUtils2.makeText(NewPayActivity.this,
                                    getResources().getString(
                                            StringIds.alreadyPurchased),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                if (loadingView != null) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    loadingView.start();
                                }
                                billingHelper.launchPurchase(
                                        "postermaker_subs_yearly_s", "subs");
                                PreferenceManager
                                        .getDefaultSharedPreferences(
                                                NewPayActivity.this)
                                        .edit()
                                        .putBoolean("is_select_one_time_pay",
                                                false)
                                        .apply();
                            } catch (Exception e) {}
                        }
                    }
                });

                AnimatorSet animSet = new AnimatorSet();
                animSet.play(scaleDownX).with(scaleDownY)
                        .before(scaleUpX).before(scaleUpY);
                animSet.setDuration(200);
                animSet.start();
            }
        });
    }

    /**
     * BillingHelper calls this once its client is ready. isProductDetailsSupported picks one of
     * two query paths. The newer path asks for both products in a single call answered by
     * onProductDetailsResponse. The older path sends one SkuDetails query per product type, each
     * answered by onSkuDetailsResponse. Each path shows a short toast, "1" or "2", naming the
     * branch that ran.
     */
    @Override
    public void onBillingClientReady() {
        // billingHelper is null after onDestroy, so a late ready callback does nothing.
        if (billingHelper == null) return;
        if (billingHelper.isProductDetailsSupported()) {
            ArrayList<String> productIds = new ArrayList<>();
            productIds.add("poster_maker_prime_version");
            ArrayList<String> subsIds = new ArrayList<>();
            subsIds.add("postermaker_subs_yearly_s");
            billingHelper.queryProductDetails(productIds, subsIds, this);
            ToastUtils2.makeText(NewPayActivity.this, "1", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> productIds = new ArrayList<>();
            productIds.add("poster_maker_prime_version");
            // Both queries pass this activity as the listener, so onSkuDetailsResponse runs twice,
            // once for each list.
            billingHelper.querySkuDetails("inapp", productIds, this);
            ArrayList<String> subsIds = new ArrayList<>();
            subsIds.add("postermaker_subs_yearly_s");
            billingHelper.querySkuDetails("subs", subsIds, this);
            ToastUtils2.makeText(NewPayActivity.this, "2", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productList) {
        // Only response code 0 updates prices. Any other code leaves the cached or fallback text
        // in place. The update goes through runOnUiThread because it sets TextViews.
        if (billingResult.getResponseCode() == 0) {
            runOnUiThread(() -> applyPurchasePrices(productList));
        }
    }

    /**
     * Walks the returned products. For the in-app product with the expected id, it takes the
     * one-time offer's formatted price. For subscription products, which are not filtered by id,
     * it scans every offer's pricing phases and takes those whose billing period is P1Y, the ISO
     * 8601 duration for one year. Each match is saved to preferences and shown at once, and when
     * several phases match, the last one visited wins.
     */
    private void applyPurchasePrices(List<ProductDetails> productList) {
        for (int i = 0; i < productList.size(); i++) {
            ProductDetails product = productList.get(i);
            if (TextUtils.equals("inapp", product.getProductType())) {
                ProductDetails.OneTimePurchaseOfferDetails info =
                        product.getOneTimePurchaseOfferDetails();
                if (info != null && TextUtils.equals(
                        "poster_maker_prime_version", product.getProductId())) {
                    String price = info.getFormattedPrice();
                    PreferenceManager
                            .getDefaultSharedPreferences(this)
                            .edit()
                            .putString("prime_pay_price", price)
                            .apply();
                    if (payPriceText != null) {
                        payPriceText.setText(price);
                    }
                }
            } else if (TextUtils.equals("subs", product.getProductType())) {
                List<ProductDetails.SubscriptionOfferDetails>
                        offers = product.getSubscriptionOfferDetails();
                // Null or empty offer lists and phase lists are skipped without changing the text.
                if (offers != null && offers.size() > 0) {
                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                        List<ProductDetails.PricingPhase> phases =
                                offer.getPricingPhases().getPricingPhaseList();
                        if (phases != null && phases.size() > 0) {
                            for (ProductDetails.PricingPhase phase : phases) {
                                if (TextUtils.equals(phase.getBillingPeriod(), "P1Y")) {
                                    String price = phase.getFormattedPrice();
                                    PreferenceManager
                                            .getDefaultSharedPreferences(this)
                                            .edit()
                                            .putString("prime_sub_price", price)
                                            .apply();
                                    if (subPriceText != null) {
                                        subPriceText.setText(price);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Older-API counterpart of applyPurchasePrices. It matches each SKU by id and stores its price
     * under the same preference keys, so both paths feed the cached values read in bindViews.
     * Non-zero response codes, null or empty lists and null entries are ignored.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuList) {
        if (result.getResponseCode() != 0) return;
        if (skuList == null || skuList.size() <= 0) return;

        for (int i = 0; i < skuList.size(); i++) {
            SkuDetails details = skuList.get(i);
            if (details == null) continue;

            if (TextUtils.equals("poster_maker_prime_version", details.getSku())) {
                String price = details.getPrice();
                PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .edit()
                        .putString("prime_pay_price", price)
                        .apply();
                if (payPriceText != null) {
                    payPriceText.setText(price);
                }
            } else if (TextUtils.equals("postermaker_subs_yearly_s", details.getSku())) {
                String price = details.getPrice();
                PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .edit()
                        .putString("prime_sub_price", price)
                        .apply();
                if (subPriceText != null) {
                    subPriceText.setText(price);
                }
            }
        }
    }

    /**
     * Records ownership from the purchase list. A purchase listing the yearly subscription sets
     * purchaseDone, is_sub_success and is_prime_month. A purchase listing only the one-time
     * product sets purchaseDone, is_pay_success and is_remove_ad. A null or empty list returns
     * before any flag is written.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases == null || purchases.size() <= 0) return;

        boolean isSubActive = false;
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            // Because of the else-if, a purchase that lists both ids counts only as the
            // subscription.
            if (purchase.getProducts().contains("postermaker_subs_yearly_s")) {
                isSubActive = true;
            } else if (purchase.getProducts().contains("poster_maker_prime_version")) {
                purchaseDone = true;
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putBoolean("is_pay_success", true).apply();
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putBoolean("is_remove_ad", true).apply();
            }
        }

        if (isSubActive) {
            purchaseDone = true;
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putBoolean("is_sub_success", true).apply();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putBoolean("is_prime_month", true).apply();
        } else {
            // A non-empty list without the subscription writes is_sub_success as false, even when
            // the one-time product was found. The one-time flags are never set back to false here.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putBoolean("is_sub_success", false).apply();
        }
    }

    /**
     * Releases the billing helper, drops the terms spans, stops banner scrolling, removes pending
     * handler messages and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.destroy();
            billingHelper = null;
        }
        if (termsSpannable != null) {
            termsSpannable.clearSpans();
            termsSpannable = null;
        }
        if (bannerRecycler != null) {
            bannerRecycler.stopAutoScroll();
        }
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
        if (purchaseReceiver != null) {
            // The receiver field is assigned once at construction and never cleared, so this null
            // check always passes.
            unregisterReceiver(purchaseReceiver);
        }
    }

    /**
     * The back key closes the screen with the same exit animation as the close button and consumes
     * the event. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, AnimIds.exitAnim);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the terms text on every resume. The link substring inside the full text gets a
     * click span that opens PrimeDetailActivity, a grey colour and an underline. The spinner is
     * then hidden, so one left running by a purchase attempt is gone when this screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            String linkText = getResources().getString(StringIds.termsLinkText);
            String fullText = getResources().getString(StringIds.termsFullText);
            termsSpannable = new SpannableStringBuilder(fullText);
            // If the link text is not found, indexOf returns -1 and setSpan throws. The catch
            // swallows the exception, so the terms keep the layout's text and the spinner is not
            // hidden on that resume.
            int start = fullText.indexOf(linkText);
            int end = start + linkText.length();
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(NewPayActivity.this,
                            PrimeDetailActivity.class);
                    startActivity(intent);
                    overridePendingTransition(AnimIds.enterAnim, 0);
                }
            };
            termsSpannable.setSpan(clickSpan, start, end, 33);
            termsSpannable.setSpan(new ForegroundColorSpan(0xFF9B9B9B),
                    start, end, 33);
            termsSpannable.setSpan(new UnderlineSpan(), start, end, 33);
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
            termsText.setText(termsSpannable);

            if (loadingView != null) {
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {}
    }

    /**
     * Holds the single image view of one inflated banner item.
     */
    private class BannerViewHolder
            extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ViewIds.bannerImage);
        }
    }

    /**
     * Fixed-count adapter that reports 8 items and picks each image by position modulo the list
     * size.
     */
    private class BannerAdapter
            extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(
                    NewPayActivity.this).inflate(
                    ResourceIds2.itemPayBanner,
                    parent, false);
            return new BannerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(
                RecyclerView.ViewHolder holder, int position) {
            try {
                // The modulo keeps the index inside the list. With eight ids, position 7 maps to
                // the last banner.
                int resId = bannerImageIds.get(
                        position % bannerImageIds.size());
                BannerViewHolder bannerHolder =
                        (BannerViewHolder) holder;
                bannerHolder.iconView.setImageResource(resId);
                // When the last banner is bound, the handler is asked to pause auto-scroll 20000
                // ms later. Every rebind of that position posts another message.
                if (position % bannerImageIds.size() == 7) {
                    autoScrollHandler.sendEmptyMessageDelayed(0, 20000L);
                }
            } catch (Exception e) {}
        }

        @Override
        public int getItemCount() {
            // Matches the eight ids added in bindViews.
            return 8;
        }
    }
}
