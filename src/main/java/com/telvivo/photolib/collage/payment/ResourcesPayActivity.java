/*
 * Shows a paywall listing the paid resources passed in the intent and offers a one-time purchase
 * and a yearly subscription. onCreate builds the views, selects the one-time option by performing
 * a click, creates a BillingHelper with this activity as its listener, and registers a receiver
 * whose result broadcasts hide the loading spinner. When billing is ready, prices are queried
 * through product details or SKU details, cached in default SharedPreferences and shown; initViews
 * shows the cached prices before any query returns. Purchase callbacks set the purchased flag,
 * write unlock flags to preferences and broadcast a save action to the screen named by the isFrom
 * extra. Grid thumbnails come from image files or, for vector XML with no thumbnail file, from a
 * bitmap drawn from the XML's path data.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.base.common.ads.BitmapLoader;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.CustomStaggeredGridLayoutManager;
import com.telvivo.photolib.DrawableIds;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.common.code.util.FileUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import lib.graphics.vector.PathDataParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is its own billing listener and its own listener for both kinds of detail response,
 * so every BillingHelper callback and every price query result lands in this instance.
 */
public class ResourcesPayActivity extends Activity
        implements BillingHelper.BillingListener,
                SkuDetailsResponseListener,
                ProductDetailsResponseListener {

    /**
     * Created in onCreate, then destroyed and set to null in onDestroy; onBillingClientReady
     * checks it for null before use.
     */
    private BillingHelper billingManager;

    private RecyclerView resourceList;
    private ResourceAdapter adapter;
    /**
     * Rebuilt on every onResume and cleared in onDestroy; its ClickableSpan holds a reference to
     * this activity.
     */
    private SpannableStringBuilder linkSpannable;

    private FrameLayout oneTimeOption, subsOption;
    private ImageView oneTimeCheck, subsCheck;
    private TextView oneTimeTitle, subsTitle;

    private TextView oneTimePriceText, subsPriceText, linkText;

    /**
     * Set up in onCreate to skip the memory and disk caches, not animate or transform, and
     * override the size to 200x200.
     */
    private RequestOptions requestOptions = new RequestOptions();

    /**
     * These count taps on the same option in a row, because tapping one option resets the other's
     * count to zero. The performClick in onCreate sets oneTimeTapCount to 1, so the user's first
     * tap on the one-time option already brings it to 2.
     */
    private int oneTimeTapCount, subsTapCount;

    /**
     * onCreate replaces this list with the pay_resources extra, and the adapter reads its size and
     * entries directly, so the extra must be present.
     */
    private ArrayList<String> resourcePaths = new ArrayList();

    private ImageView backButton, oneTimeChecked, subsChecked, oneTimeBuyButton, subsBuyButton;
    /**
     * Holds the isFrom extra; sendSaveBroadcast acts only for "poster" or "frame".
     */
    private String fromSource;
    /**
     * Set only in onPurchasesUpdated. Once it is true, both buy buttons show an already-purchased
     * toast instead of launching a purchase.
     */
    private boolean purchased;
    /**
     * Shown when a purchase is launched; hidden by the result broadcasts, by either option tap and
     * by onResume.
     */
    private RotateLoading loadingView;

    /**
     * Handles the two actions added to the filter in onCreate. Both actions stop and hide the
     * spinner, and the failure action also shows a long toast.
     */
    private BroadcastReceiver unlockReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent != null) {

                        String action = intent.getAction();
                        if (action.equals("receive_prime_failed")) {

                            // Any failure while showing the toast is swallowed, so the spinner
                            // below is still hidden.
                            try {

                                ToastUtils2.makeText(
                                                ResourcesPayActivity.this,
                                                "Billing is not available in your device",
                                                1)
                                        .show();

                            } catch (Exception e) {
                            }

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
                }
            };

    // Renders the path elements of a vector drawable XML file into a bitmap.
    private Bitmap vectorToBitmap(String vector) {

        // Declared outside the try so that finally can close it on every exit. On success it is
        // closed once in the try and again in finally, and a second close of a FileInputStream has
        // no effect.
        FileInputStream xml_is = null;

        try {

            // Gets one bean for each path element, in document order.
            ArrayList<CollageItemBean> m_list = new ArrayList<CollageItemBean>();
            ArrayList<String> color_list = new ArrayList<String>();

            xml_is = new FileInputStream(vector);

            int eventType;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(xml_is, "UTF-8");

            // Every parser event other than a start tag named path is skipped, so groups and other
            // elements add nothing to the bitmap.
            eventType = xpp.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType != XmlPullParser.START_TAG || !"path".equals(xpp.getName())) {

                    eventType = xpp.next();
                    continue;
                }

                String color = xpp.getAttributeValue(null, "fillColor");
                if (color != null) {

                    // Expand the short form #RGB to #RRGGBB
                    if (color.length() == 4) {

                        // For "#F0A" this gives "#FF00AA"; values of any other length are passed
                        // to Color.parseColor unchanged.
                        char red = color.charAt(1);
                        char green = color.charAt(2);
                        char blue = color.charAt(3);

                        color = "#" + red + red + green + green + blue + blue;
                    }

                    if (!color_list.contains(color)) {

                        color_list.add(color);
                    }
                }

                // The bean gets the file name as its label and the parsed pathData as its clip
                // path. It counts as selected when the element has more than two attributes, and a
                // selected item is stroked instead of filled when drawn; for example, a path with
                // name, fillColor and pathData has three attributes and is stroked.
                CollageItemBean bean = new CollageItemBean();
                bean.setLabel(FileUtil.getFileName(vector));
                bean.setClipPath(
                        PathDataParser.createPath(xpp.getAttributeValue(null, "pathData")));
                bean.setSelected(xpp.getAttributeCount() > 2);

                // A path without fillColor keeps the layer value the bean already had.
                if (color != null) {

                    bean.setLayer(Color.parseColor(color));
                }

                m_list.add(bean);

                eventType = xpp.next();
            }

            List<Integer> random = new ArrayList<Integer>();
            random.add(0);

            // A value of -1 means an edge is not set yet: the first path seeds each edge, and
            // later paths widen it with min and max. For example, bounds (2,3,10,12) and
            // (0,5,8,20) give the union (0,3,10,20), which makes a bitmap of 10x17.
            float left = -1;
            float top = -1;
            float right = -1;
            float bottom = -1;
            RectF rect = new RectF();

            for (CollageItemBean item : m_list) {

                Path shape = item.getClipPath();

                // With exact set to true, computeBounds measures the curve itself, not just its
                // control points.
                rect.setEmpty();
                shape.computeBounds(rect, true);

                if (left == -1) {

                    left = rect.left;

                } else {

                    left = Math.min(left, rect.left);
                }

                if (right == -1) {

                    right = rect.right;

                } else {

                    right = Math.max(right, rect.right);
                }

                if (top == -1) {

                    top = rect.top;

                } else {

                    top = Math.min(top, rect.top);
                }

                if (bottom == -1) {

                    bottom = rect.bottom;

                } else {

                    bottom = Math.max(bottom, rect.bottom);
                }

                // For an item that has a thumbnail, right and bottom are replaced by its sort
                // index and opacity times 10, which matches the 10x canvas scale used when such
                // items are drawn.
                if (item.getThumbnail() != null) {

                    right = item.getSortIndex() * 10;

                    bottom = item.getOpacity() * 10;
                }
            }

            rect.set(left, top, right, bottom);
            Paint m_painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

            // The sizes are cut to int. If no path was found, every edge stays -1, the size is
            // 0x0, createBitmap throws, and the catch returns null.
            final int w = (int) rect.width();
            final int h = (int) rect.height();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cvs = new Canvas(bmp);
            // This filter turns on anti-aliasing and dithering for every draw on this canvas,
            // whatever flags the paint carries.
            cvs.setDrawFilter(
                    new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));
            cvs.save();
            // Moves the union's top-left corner to the bitmap origin; with left=0 and top=3, a
            // point at y=3 is drawn on row 0.
            cvs.translate(-left, -top);

            // Paths are drawn in document order, so later paths cover earlier ones. The one Paint
            // is restyled for each item.
            for (CollageItemBean item : m_list) {

                if (item.isSelected()) {

                    m_painter.setStyle(Paint.Style.STROKE);
                    m_painter.setColor(0xFF1B1C1E);
                    m_painter.setStrokeWidth(1);

                } else {

                    m_painter.setStyle(Paint.Style.FILL);
                    m_painter.setColor(item.getLayer());
                }

                if (item.getThumbnail() != null) {

                    cvs.scale(10, 10, 0, 0);
                    cvs.drawPath(item.getClipPath(), m_painter);

                } else {

                    cvs.drawPath(item.getClipPath(), m_painter);
                }
            }

            // Undoes the translate and any scaling done in the loop.
            cvs.restore();

            xml_is.close();

            return bmp;

        } catch (Exception e) {

            // Any file, parse or allocation error ends here with null; the adapter then sets that
            // null on the image view, which leaves it empty.
            return null;

        } finally {

            if (xml_is != null) {

                try {

                    xml_is.close();

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Must run after initViews, since it uses the views found there. onCreate also calls it before
     * its performClick, which needs these listeners in place.
     */
    private void bindClickListeners() {

        // The back button and the hardware back key both close the screen with the same exit
        // animation.
        backButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                        overridePendingTransition(0, AnimIds.exitAnim);
                    }
                });

        oneTimeOption.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Changing the selection hides any running spinner, which drops the visual
                        // sign of a pending purchase.
                        if (loadingView != null) {

                            loadingView.stop();
                            loadingView.setVisibility(View.GONE);
                        }

                        // The chosen option gets the selected background and the checked icon, and
                        // the other option is cleared. Only one buy button is visible at a time;
                        // INVISIBLE keeps its space in the layout.
                        oneTimeOption.setBackgroundResource(DrawableIds.option_selected_bg);
                        oneTimeCheck.setImageResource(DrawableIds.ic_option_checked);
                        oneTimeChecked.setVisibility(View.VISIBLE);

                        subsOption.setBackgroundResource(0);
                        subsCheck.setImageResource(DrawableIds.ic_option_unchecked);
                        subsChecked.setVisibility(View.GONE);

                        oneTimeBuyButton.setVisibility(View.INVISIBLE);
                        subsBuyButton.setVisibility(View.VISIBLE);

                        // Example: after onCreate the count is 1, a user tap makes it 2 and runs
                        // the click below; a tap on the subscription option first resets it to 0.
                        oneTimeTapCount++;
                        subsTapCount = 0;

                        // A second tap on the selected option starts the purchase
                        if (oneTimeTapCount >= 2) {

                            subsBuyButton.performClick();
                        }
                    }
                });

        subsOption.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Mirrors the one-time handler with the two options' roles swapped.
                        if (loadingView != null) {

                            loadingView.stop();
                            loadingView.setVisibility(View.GONE);
                        }

                        oneTimeOption.setBackgroundResource(0);
                        oneTimeCheck.setImageResource(DrawableIds.ic_option_unchecked);
                        oneTimeChecked.setVisibility(View.GONE);

                        subsOption.setBackgroundResource(DrawableIds.option_selected_bg);
                        subsCheck.setImageResource(DrawableIds.ic_option_checked);
                        subsChecked.setVisibility(View.VISIBLE);

                        oneTimeBuyButton.setVisibility(View.VISIBLE);
                        subsBuyButton.setVisibility(View.INVISIBLE);

                        oneTimeTapCount = 0;
                        subsTapCount++;

                        // A second tap on the selected option starts the purchase
                        if (subsTapCount >= 2) {

                            oneTimeBuyButton.performClick();
                        }
                    }
                });

        oneTimeBuyButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A press animation shrinks the button to 90% and back. The purchase logic
                        // runs only when oa4 ends, so nothing starts until the bounce has
                        // finished.
                        float scale = 0.9F;
                        ObjectAnimator oa1 =
                                ObjectAnimator.ofFloat(v, "scaleX", new float[] {1f, scale});
                        ObjectAnimator oa2 =
                                ObjectAnimator.ofFloat(v, "scaleX", new float[] {scale, 1f});
                        ObjectAnimator oa3 =
                                ObjectAnimator.ofFloat(v, "scaleY", new float[] {1f, scale});
                        ObjectAnimator oa4 =
                                ObjectAnimator.ofFloat(v, "scaleY", new float[] {scale, 1f});
                        oa4.addListener(
                                new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        super.onAnimationEnd(animation);

                                        // Once a purchase is recorded, a toast is shown instead of
                                        // starting another purchase flow.
                                        if (purchased) {

                                            ToastUtils2.makeText(
                                                            ResourcesPayActivity.this,
                                                            getResources()
                                                                    .getString(
                                                                            StringIds
                                                                                    .alreadyPurchased),
                                                            Toast.LENGTH_SHORT)
                                                    .show();

                                        } else {

                                            try {

                                                // The spinner is shown before the launch; it is
                                                // hidden later by the result broadcast, an option
                                                // tap or onResume.
                                                if (loadingView != null) {

                                                    loadingView.setVisibility(View.VISIBLE);
                                                    loadingView.start();
                                                }

                                                // Launches the one-time product as type "inapp". The
                                                // preference below is written only if this call
                                                // returns without throwing.
                                                billingManager.launchPurchase(
                                                        "poster_maker_prime_version", "inapp");

                                                PreferenceManager.getDefaultSharedPreferences(
                                                                ResourcesPayActivity.this)
                                                        .edit()
                                                        .putBoolean("is_select_one_time_pay", true)
                                                        .apply();

                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });

                        AnimatorSet set = new AnimatorSet();
                        // oa1 and oa3 run together, then oa2 and oa4 run together. setDuration
                        // applies to each child, so the button shrinks for 200 ms and grows back
                        // for 200 ms, about 400 ms in all.
                        set.play(oa1).with(oa3).before(oa2).before(oa4);
                        set.setDuration(200);
                        set.start();
                    }
                });

        // Same press animation and guard as the one-time button, but it launches the yearly
        // subscription as type "subs" and saves false as the chosen plan.
        subsBuyButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        float scale = 0.9F;
                        ObjectAnimator oa1 =
                                ObjectAnimator.ofFloat(v, "scaleX", new float[] {1f, scale});
                        ObjectAnimator oa2 =
                                ObjectAnimator.ofFloat(v, "scaleX", new float[] {scale, 1f});
                        ObjectAnimator oa3 =
                                ObjectAnimator.ofFloat(v, "scaleY", new float[] {1f, scale});
                        ObjectAnimator oa4 =
                                ObjectAnimator.ofFloat(v, "scaleY", new float[] {scale, 1f});
                        oa4.addListener(
                                new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        super.onAnimationEnd(animation);

                                        if (purchased) {

                                            ToastUtils2.makeText(
                                                            ResourcesPayActivity.this,
                                                            getResources()
                                                                    .getString(
                                                                            StringIds
                                                                                    .alreadyPurchased),
                                                            Toast.LENGTH_SHORT)
                                                    .show();

                                        } else {

                                            try {

                                                if (loadingView != null) {

                                                    loadingView.setVisibility(View.VISIBLE);
                                                    loadingView.start();
                                                }

                                                billingManager.launchPurchase(
                                                        "postermaker_subs_yearly_s", "subs");

                                                PreferenceManager.getDefaultSharedPreferences(
                                                                ResourcesPayActivity.this)
                                                        .edit()
                                                        .putBoolean("is_select_one_time_pay", false)
                                                        .apply();

                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });

                        AnimatorSet set = new AnimatorSet();
                        set.play(oa1).with(oa3).before(oa2).before(oa4);
                        set.setDuration(200);
                        set.start();
                    }
                });
    }

    /**
     * Looks up every view used by the listeners and billing callbacks, sets up a vertical
     * staggered grid with 3 columns, and fills the price labels.
     */
    private void initViews() {

        backButton = (ImageView) findViewById(ViewIds.back_button);

        oneTimeOption = (FrameLayout) findViewById(ViewIds.one_time_option);
        oneTimeCheck = (ImageView) findViewById(ViewIds.one_time_check);
        oneTimeTitle = (TextView) findViewById(ViewIds.one_time_title);
        subsPriceText = (TextView) findViewById(ViewIds.subs_price_text);
        oneTimeChecked = (ImageView) findViewById(ViewIds.one_time_checked);

        subsOption = (FrameLayout) findViewById(ViewIds.subs_option);
        subsCheck = (ImageView) findViewById(ViewIds.subs_check);
        subsTitle = (TextView) findViewById(ViewIds.subs_title);
        oneTimePriceText = (TextView) findViewById(ViewIds.one_time_price_text);
        subsChecked = (ImageView) findViewById(ViewIds.subs_checked);

        oneTimeBuyButton = (ImageView) findViewById(ViewIds.one_time_buy_button);
        subsBuyButton = (ImageView) findViewById(ViewIds.subs_buy_button);

        linkText = (TextView) findViewById(ViewIds.link_text);

        resourceList = (RecyclerView) findViewById(ViewIds.resource_list);
        loadingView = (RotateLoading) findViewById(ViewIds.loading_view);

        adapter = new ResourceAdapter();

        CustomStaggeredGridLayoutManager layoutManager =
                new CustomStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        resourceList.setLayoutManager(layoutManager);

        resourceList.setAdapter(adapter);

        // A price cached by an earlier successful query is shown at once. The literal fallbacks
        // are used only until a query stores a real price.
        if (PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                        .getString("prime_sub_price", null)
                != null) {

            String prime_sub_price_str =
                    PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                            .getString("prime_sub_price", null);
            subsPriceText.setText(prime_sub_price_str);

        } else {

            subsPriceText.setText("$9.9");
        }

        if (PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                        .getString("prime_pay_price", null)
                != null) {

            String prime_pay_price_str =
                    PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                            .getString("prime_pay_price", null);
            oneTimePriceText.setText(prime_pay_price_str);

        } else {

            oneTimePriceText.setText("$19.9");
        }
    }

    /**
     * The order matters: the views must exist before bindClickListeners, and the listeners must be
     * bound before performClick. The billing helper is created first, and its price callbacks
     * check the views for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_resources_pay);

        // From API 23 the status bar can use dark icons, so it is made white with light-status-bar
        // styling; older versions hide it with full-screen mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);

        } else {

            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams
                                    .FLAG_FULLSCREEN); // Set the system UI to fullscreen mode
        }

        // The helper gets this activity as both its context and its listener.
        billingManager = new BillingHelper(ResourcesPayActivity.this, ResourcesPayActivity.this);

        fromSource = getIntent().getStringExtra("isFrom");

        resourcePaths = getIntent().getStringArrayListExtra("pay_resources");

        // Thumbnails are loaded at 200x200 and are not cached.
        requestOptions
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .dontTransform()
                .override(200, 200);

        initViews();
        bindClickListeners();
        // Selects the one-time option by default, which also sets oneTimeTapCount to 1.
        oneTimeOption.performClick();

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("receive_prime_failed");
        mIntentFilter.addAction("receive_prime_succee");

        // The overload with flags exists from API 26. With RECEIVER_NOT_EXPORTED, broadcasts from
        // other apps are not delivered to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(unlockReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unlockReceiver, mIntentFilter);
        }

        // Removes the window background so it is not drawn behind the layout.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Releases the billing helper, clears the spans so the ClickableSpan's reference to this
     * activity is dropped, and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (billingManager != null) {

            billingManager.destroy();
            billingManager = null;
        }

        if (linkSpannable != null) {

            linkSpannable.clearSpans();
            linkSpannable = null;
        }

        if (unlockReceiver != null) {

            ResourcesPayActivity.this.unregisterReceiver(unlockReceiver);
        }
    }

    /**
     * Takes the back key and finishes with the same exit animation as the back button. All other
     * keys get the default handling.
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
     * Lays out the grid again and rebuilds the terms link on every resume. It also hides the
     * spinner, for example when the user comes back from another screen.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (resourceList != null) {

            resourceList.requestLayout();
        }

        try {

            String linkString = getResources().getString(StringIds.termsLinkText);
            String linkWholeString = getResources().getString(StringIds.termsFullText);

            linkSpannable = new SpannableStringBuilder(linkWholeString);

            // The span covers the link text inside the full text; if the link text sits at index
            // 15 with length 5, the span is [15, 20). If the link text is not found, startIndex is
            // -1, setSpan throws, and the empty catch leaves the text unset and the spinner still
            // showing.
            int startIndex = linkWholeString.indexOf(linkString);
            int linkLength = linkString.length();
            int endIndex = startIndex + linkLength;

            linkSpannable.setSpan(
                    new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {

                            Intent intent =
                                    new Intent(ResourcesPayActivity.this, PrimeDetailActivity.class);
                            startActivity(intent);

                            overridePendingTransition(AnimIds.enterAnim, 0);
                        }
                    },
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            linkSpannable.setSpan(
                    new ForegroundColorSpan(Color.rgb(155, 155, 155)),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            linkSpannable.setSpan(
                    new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod, taps on the ClickableSpan are not sent to its onClick.
            linkText.setMovementMethod(LinkMovementMethod.getInstance());
            linkText.setText(linkSpannable);

            if (loadingView != null) {

                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Tells the calling screen to go ahead with its save, through a broadcast limited to this
     * package, and then closes this screen. For any isFrom value other than "poster" or "frame" it
     * does nothing, and the screen stays open.
     */
    private void sendSaveBroadcast() {

        if (fromSource.equals("poster")) {

            String ACTION_PAY_FROM_POSTER_TO_POSTERACTIVITY = "poster_click_save_btn";

            Intent intent = new Intent(ACTION_PAY_FROM_POSTER_TO_POSTERACTIVITY);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            finish();

            overridePendingTransition(0, AnimIds.exitAnim);

        } else if (fromSource.equals("frame")) {

            String ACTION_PAY_FROM_FRAME_TO_FRAMEACTIVITY = "frame_click_save_btn";

            Intent intent = new Intent(ACTION_PAY_FROM_FRAME_TO_FRAMEACTIVITY);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            finish();

            overridePendingTransition(0, AnimIds.exitAnim);
        }
    }

    /**
     * Runs on the UI thread, posted from onProductDetailsResponse. For an in-app product with the
     * one-time ID, it uses the formatted one-time offer price. For a subscription, it checks every
     * pricing phase of every offer, and each phase with the ISO 8601 period P1Y overwrites the
     * stored price, so the last match wins. Example: phases P1W (trial) and P1Y give the P1Y
     * price. Each price found is cached in preferences and shown.
     */
    private void updatePrices(List<ProductDetails> skuDetailsList) {

        for (int i = 0; i < skuDetailsList.size(); i++) {

            ProductDetails skuDetails = skuDetailsList.get(i);
            // The legacy SkuType constants hold the same strings as the product types ("inapp" and
            // "subs"), so they can be compared directly.
            if (TextUtils.equals(BillingClient.SkuType.INAPP, skuDetails.getProductType())) {

                ProductDetails.OneTimePurchaseOfferDetails oneTimeOfferDetails =
                        skuDetails.getOneTimePurchaseOfferDetails();
                if (oneTimeOfferDetails != null) {

                    if (TextUtils.equals("poster_maker_prime_version", skuDetails.getProductId())) {

                        String pay_price_str = oneTimeOfferDetails.getFormattedPrice();

                        PreferenceManager.getDefaultSharedPreferences(
                                        ResourcesPayActivity.this)
                                .edit()
                                .putString("prime_pay_price", pay_price_str)
                                .apply();

                        if (oneTimePriceText != null) {

                            oneTimePriceText.setText(pay_price_str);
                        }
                    }
                }

            } else if (TextUtils.equals(BillingClient.SkuType.SUBS, skuDetails.getProductType())) {

                List<ProductDetails.SubscriptionOfferDetails> detailsList =
                        skuDetails.getSubscriptionOfferDetails();
                if (detailsList != null && detailsList.size() > 0) {

                    for (ProductDetails.SubscriptionOfferDetails li : detailsList) {

                        ProductDetails.PricingPhases offerDetails = li.getPricingPhases();
                        List<ProductDetails.PricingPhase> priceList =
                                offerDetails.getPricingPhaseList();
                        if (priceList != null && priceList.size() > 0) {

                            for (ProductDetails.PricingPhase pi : priceList) {

                                String billingPeriod = pi.getBillingPeriod();

                                if (TextUtils.equals(billingPeriod, "P1Y")) {

                                    String sub_price_str = pi.getFormattedPrice();

                                    PreferenceManager.getDefaultSharedPreferences(
                                                    ResourcesPayActivity.this)
                                            .edit()
                                            .putString("prime_sub_price", sub_price_str)
                                            .apply();

                                    // 更新UI显示
                                    if (subsPriceText != null) {

                                        subsPriceText.setText(sub_price_str);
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
     * With product details support, one call queries both lists, and the result comes to
     * onProductDetailsResponse. Without it, two SKU queries are made, one for each type, and each
     * result comes to onSkuDetailsResponse.
     */
    @Override
    public void onBillingClientReady() {

        if (billingManager != null) {

            if (billingManager.isProductDetailsSupported()) {

                ArrayList<String> primeProductIdList = new ArrayList<>();
                primeProductIdList.add("poster_maker_prime_version");
                ArrayList<String> subsIdList = new ArrayList<>();
                subsIdList.add("postermaker_subs_yearly_s");
                billingManager.queryProductDetails(
                        primeProductIdList, subsIdList, ResourcesPayActivity.this);

                ToastUtils2.makeText(ResourcesPayActivity.this, "1", Toast.LENGTH_SHORT).show();

            } else {

                ArrayList<String> primeProductIdList = new ArrayList<>();
                primeProductIdList.add("poster_maker_prime_version");
                billingManager.querySkuDetails(
                        BillingClient.SkuType.INAPP, primeProductIdList, ResourcesPayActivity.this);

                ArrayList<String> subsIdList = new ArrayList<>();
                subsIdList.add("postermaker_subs_yearly_s");
                billingManager.querySkuDetails(
                        BillingClient.SkuType.SUBS, subsIdList, ResourcesPayActivity.this);

                ToastUtils2.makeText(ResourcesPayActivity.this, "2", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A response that is not OK, or a null or empty list, is ignored. Each entry is matched by SKU
     * ID, and its price is cached in preferences and shown on the matching label; other IDs are
     * ignored.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {

        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {

        } else if (skuDetailsList == null || skuDetailsList.size() == 0) {

        } else {

            for (int i = 0; i < skuDetailsList.size(); i++) {

                SkuDetails skuDetails = skuDetailsList.get(i);
                if (skuDetails != null) {

                    if (TextUtils.equals("poster_maker_prime_version", skuDetails.getSku())) {

                        String pay_price_str = skuDetails.getPrice();

                        PreferenceManager.getDefaultSharedPreferences(
                                        ResourcesPayActivity.this)
                                .edit()
                                .putString("prime_pay_price", pay_price_str)
                                .apply();

                        if (oneTimePriceText != null) {

                            oneTimePriceText.setText(pay_price_str);
                        }

                    } else if (TextUtils.equals("postermaker_subs_yearly_s", skuDetails.getSku())) {

                        String sub_price_str = skuDetails.getPrice();

                        PreferenceManager.getDefaultSharedPreferences(
                                        ResourcesPayActivity.this)
                                .edit()
                                .putString("prime_sub_price", sub_price_str)
                                .apply();

                        if (subsPriceText != null) {

                            subsPriceText.setText(sub_price_str);
                        }
                    }
                }
            }
        }
    }

    /**
     * Price updates touch views, so they are posted to the UI thread. Responses that are not OK
     * are dropped.
     */
    @Override
    public void onProductDetailsResponse(
            BillingResult result, List<ProductDetails> skuDetailsList) {

        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            runOnUiThread(() -> updatePrices(skuDetailsList));
        }
    }

    /**
     * A null or empty list changes nothing. A one-time purchase is handled inside the loop: it
     * sets the flags and sends the save broadcast right away. A subscription is only noted during
     * the loop and handled once afterward. Example: a list with only the one-time product sets
     * is_pay_success and is_remove_ad, broadcasts, and then writes is_sub_success as false.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases_list) {

        if (purchases_list != null && purchases_list.size() > 0) {

            boolean has_sub_product = false;

            for (int i = 0; i < purchases_list.size(); i++) {

                Purchase purchaseObj = purchases_list.get(i);

                if (purchaseObj.getProducts().contains("postermaker_subs_yearly_s")) {

                    has_sub_product = true;

                } else if (purchaseObj.getProducts().contains("poster_maker_prime_version")) {

                    // One time payment
                    purchased = true;

                    PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                            .edit()
                            .putBoolean("is_pay_success", true)
                            .apply();

                    PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                            .edit()
                            .putBoolean("is_remove_ad", true)
                            .apply();

                    sendSaveBroadcast();
                }
            }

            if (has_sub_product) {

                purchased = true;

                PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                        .edit()
                        .putBoolean("is_sub_success", true)
                        .apply();

                PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                        .edit()
                        .putBoolean("is_prime_month", true)
                        .apply();

                sendSaveBroadcast();

            } else {

                PreferenceManager.getDefaultSharedPreferences(ResourcesPayActivity.this)
                        .edit()
                        .putBoolean("is_sub_success", false)
                        .apply();
            }
        }
    }

    /**
     * Uses the raw adapter type and casts each holder to ResourceViewHolder. There is one cell for
     * each entry in resourcePaths.
     */
    private class ResourceAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {

            return resourcePaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            try {

                // The ".xml.png" test must come first, because such paths also contain ".xml" and
                // would otherwise take the vector branch.
                if (resourcePaths.get(position).contains(".xml.png")) {

                    ((ResourceViewHolder) viewHolder)
                            .thumbnailImage.setImageBitmap(
                                    BitmapLoader.loadScaledBitmap(
                                            ResourcesPayActivity.this,
                                            resourcePaths.get(position)));

                } else if (resourcePaths.get(position).contains(".xml")) {

                    // The thumbnail file is looked up in the resource's directory, with every
                    // "resource" in the directory name replaced by "thumbnail", under the file
                    // name plus ".png".
                    String xmlNameString = FileUtil.getFileName(resourcePaths.get(position)) + ".png";
                    String thumbnail_path =
                            FileUtil.getDirName(resourcePaths.get(position))
                                    .replace("resource", "thumbnail");

                    // If no thumbnail file loads, the vector is drawn from its XML. This happens
                    // during binding, so each cell without a thumbnail parses its file again on
                    // every bind.
                    Bitmap bitmap =
                            BitmapLoader.loadScaledBitmap(
                                    ResourcesPayActivity.this, thumbnail_path + xmlNameString);
                    if (bitmap != null) {

                        ((ResourceViewHolder) viewHolder).thumbnailImage.setImageBitmap(bitmap);

                    } else {

                        ((ResourceViewHolder) viewHolder)
                                .thumbnailImage.setImageBitmap(
                                        vectorToBitmap(resourcePaths.get(position)));
                    }

                } else {

                    ((ResourceViewHolder) viewHolder)
                            .thumbnailImage.setImageBitmap(
                                    BitmapLoader.loadScaledBitmap(
                                            ResourcesPayActivity.this,
                                            resourcePaths.get(position)));
                }

            } catch (Exception e) {
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with the parent for layout params but not attached, as RecyclerView
            // attaches the view itself.
            View layout =
                    LayoutInflater.from(ResourcesPayActivity.this)
                            .inflate(LayoutIds.item_pay_resource, parent, false);
            return new ResourceViewHolder(layout);
        }
    }

    /**
     * Stores the cell's views once, so binding does not look them up again.
     */
    private class ResourceViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout thumbnailFrame;
        public ImageView thumbnailImage;

        public ResourceViewHolder(View itemView) {

            super(itemView);

            thumbnailFrame = (FrameLayout) itemView.findViewById(ViewIds.thumbnail_frame);
            thumbnailImage = (ImageView) itemView.findViewById(ViewIds.thumbnail_image);
        }
    }
}
