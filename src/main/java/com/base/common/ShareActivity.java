/*
 * Shows a saved image after editing and offers ways to share it, view it full screen, or leave.
 * onCreate uses ChannelChecker package checks to decide whether to run an ad step, then inflates
 * the layout. initViews must run before loadPreview, because loadPreview attaches click listeners
 * to fields that initViews looks up. Every tap goes to onClick, which matches the view by identity
 * and applies a 500 ms debounce on the shared lastClickTime. Default shared preferences carry the
 * coin count, entry count, ad-free flags and entry source between screens and launches, and
 * leaving sends package-scoped broadcasts to other components.
 */
package com.base.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.InterstitialAd;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.OrientationHelper;
import com.base.common.ads.RatingDialog;
import com.base.common.imageanim.PicViewActivity;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;

// 分享页
public class ShareActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Path of the image to show and share, read from the "extra_output" extra. It can be null, and
     * then preview loading and both share paths do nothing.
     */
    private String outputPath;
    private ImageView previewImage;
    private ImageView backButton;
    private ImageView cameraButton;
    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout facebookButton;
    private LinearLayout moreShareButton;
    private LinearLayout primeButton;
    private LinearLayout closeButton;

    /**
     * Looked up only when isVariantO or isVariantF holds and otherwise stays null, which is why
     * onResume checks it before use.
     */
    private LinearLayout primeBanner;

    // 入口是否是 相机
    private boolean fromCamera;
    /**
     * Time in ms of the last accepted tap, shared by every button and banner, so one accepted tap
     * blocks all the others for the next 500 ms.
     */
    private long lastClickTime;
    private ImageView homeIcon;

    /**
     * Both coin views are looked up only for isVariantB and stay null elsewhere; onResume checks
     * coinText before writing to it.
     */
    private LinearLayout coinLayout;
    private TextView coinText;

    /**
     * Builds an ACTION_SEND for the image at outputPath, limits it to packageName with setPackage,
     * and wraps it in a chooser. From Android N on, the stream is the Uri from MediaStoreHelper;
     * below N it is Uri.fromFile. With a null outputPath nothing happens. Any exception while
     * building or starting is swallowed, so a failed share leaves the screen unchanged with no
     * message.
     */
    private void shareToPackage(String packageName)
    {
        try
        {
            if (outputPath != null)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                File file = new File(outputPath);
                // If the file is missing or is a directory, no type or stream is set, but the
                // intent is still completed and started below.
                if (file.exists() && file.isFile())
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, MediaStoreHelper.getImageUri(this, file.getAbsolutePath()));
                    } else
                    {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                }

                // 设置分享标题
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                // 设置分享内容
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // 设置要分享的包名
                intent.setPackage(packageName);
                // setFlags replaces every flag on the intent rather than adding NEW_TASK to
                // existing ones.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share"));
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Decodes in two passes: first only the bounds, then a load path chosen by size. Listener
     * registration at the end sits outside the try, so the buttons work even when decoding fails,
     * but every view field must already be set by initViews or it throws.
     */
    public void loadPreview()
    {
        if (outputPath != null)
        {
            try
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Bounds-only pass fills outWidth and outHeight without allocating pixels; on Q
                // and later the helper is called for that same effect and its return value is
                // ignored.
                opts.inJustDecodeBounds = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    MediaStoreHelper.loadBitmapWithOptions(this, outputPath, opts);
                } else
                {
                    BitmapFactory.decodeFile(outputPath, opts);
                }
                // Either side at 3500 or more takes the downsampled path: with inSampleSize 4 a
                // 4000 x 3000 image decodes at about 1000 x 750, a sixteenth of the pixels. A 3499
                // x 3499 image instead goes to Glide.
                if (opts.outWidth >= 3500 || opts.outHeight >= 3500)
                {
                    // Must be reset to false, otherwise the second decode would again fill only
                    // the bounds and return no bitmap.
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = 4;

                    Bitmap bitmap = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        bitmap = MediaStoreHelper.loadBitmapWithOptions(this, outputPath, opts);
                    } else
                    {
                        bitmap = BitmapFactory.decodeFile(outputPath, opts);
                    }
                    previewImage.setImageBitmap(bitmap);
                } else
                {
                    com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
                    // Memory and disk caches are both skipped, so a file rewritten at the same
                    // path is loaded fresh rather than from a cached copy; with no transform, only
                    // the view's own scale type fits the image.
                    requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().dontTransform();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        // On Q and later the image is loaded through the Uri from MediaStoreHelper
                        // instead of the raw path.
                        Glide.with(this).setDefaultRequestOptions(requestOptions).load(MediaStoreHelper.getImageUri(ShareActivity.this, outputPath)).into(previewImage);
                    } else
                    {
                        Glide.with(this).setDefaultRequestOptions(requestOptions).load(outputPath).into(previewImage);
                    }
                }
            } catch (Exception e)
            {
            }
        }

        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        moreShareButton.setOnClickListener(this);
        primeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Reads the two intent extras, finds the views and picks icons from preferences. It runs once
     * per onCreate, so its side effects, such as the coin increment, repeat on every creation of
     * this screen.
     */
    public void initViews()
    {
        outputPath = getIntent().getStringExtra("extra_output");
        // Defaults to true when the extra is absent.
        fromCamera = getIntent().getBooleanExtra("enter_from_camera", true);
        backButton = (ImageView) findViewById(ViewIds.back_button);
        cameraButton = (ImageView) findViewById(ViewIds.camera_button);
        // The homepage preference wins over fromCamera: with it set, the homepage icon shows
        // whatever fromCamera holds.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage", false))
        {
            cameraButton.setImageResource(DrawableIds.ic_camera_homepage);
        } else if (fromCamera)
        {
            cameraButton.setImageResource(DrawableIds.ic_camera_from_camera);
        } else
        {
            cameraButton.setImageResource(DrawableIds.ic_camera_default);
        }

        previewImage = (ImageView) findViewById(ViewIds.preview_image);

        instagramButton = (LinearLayout) findViewById(ViewIds.share_instagram);
        twitterButton = (LinearLayout) findViewById(ViewIds.share_twitter);
        whatsappButton = (LinearLayout) findViewById(ViewIds.share_whatsapp);
        facebookButton = (LinearLayout) findViewById(ViewIds.share_facebook);
        moreShareButton = (LinearLayout) findViewById(ViewIds.share_more);

        if (ChannelChecker.isVariantO(getPackageName()) || ChannelChecker.isVariantF(getPackageName()))
        {
            // 横幅
            primeBanner = (LinearLayout) findViewById(ViewIds.prime_banner);
            primeBanner.setVisibility(View.VISIBLE);
            primeBanner.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Asks for the prime screen by a broadcast limited to this package, then logs
                    // two events through BitmapLoader.
                    if (System.currentTimeMillis() - lastClickTime > 500L)
                    {
                        Intent intent = new Intent("show_prime_view");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        BitmapLoader.notifyPair(ShareActivity.this, "prime_entrance_para", "savepage");
                        BitmapLoader.notifyPath(ShareActivity.this, "topbar_savepage_click_prime");
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }

        if (ChannelChecker.isVariantB(getPackageName()))
        {
            coinLayout = (LinearLayout) findViewById(ViewIds.coin_layout);
            coinText = (TextView) findViewById(ViewIds.coin_text);
            // The layout is hidden even though it gets a click listener, so it only responds if
            // something else makes it visible.
            coinLayout.setVisibility(View.GONE);
            coinLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (System.currentTimeMillis() - lastClickTime > 500L)
                    {
                        Intent intent = new Intent("show_coin_system_view");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
            // Each creation adds one coin, starting from 20 when none is stored: a first visit
            // stores and shows 21, the next one 22.
            int oldCoins = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            int newCoins = oldCoins + 1;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("coin_quantity", newCoins).apply();
            coinText.setText(String.valueOf(newCoins));
        }

        primeButton = (LinearLayout) findViewById(ViewIds.prime_button);
        closeButton = (LinearLayout) findViewById(ViewIds.close_button);
        homeIcon = (ImageView) findViewById(ViewIds.home_icon);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage", false))
        {
            homeIcon.setImageResource(DrawableIds.ic_home_homepage);
        } else
        {
            homeIcon.setImageResource(DrawableIds.ic_home_default);
        }
    }

    /**
     * Dispatches by comparing the tapped view to each field by identity. Every branch except the
     * isVariantC prime branch needs more than 500 ms since lastClickTime: after an accepted tap at
     * 1000, a tap at 1500 is ignored and one at 1501 goes through. The timestamp is updated only
     * after an accepted action.
     */
    @Override
    public void onClick(View view)
    {
        if (view == backButton)
        {
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                // finish comes before the exit animation, since overridePendingTransition applies
                // to the transition that finish starts.
                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
                BitmapLoader.notifyPath(ShareActivity.this, "savepage_click_back");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == cameraButton)
        {
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                // Limited to this app's package by setPackage and sent before the screen finishes.
                Intent intent = new Intent("receiver_finish");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
                BitmapLoader.notifyPath(ShareActivity.this, "savepage_click_camera");
                // The main screen is asked for by a second broadcast only when the "notification"
                // preference is true.
                if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("notification", false))
                {
                    Intent mainIntent = new Intent("start_main_activity");
                    mainIntent.setPackage(getPackageName());
                    sendBroadcast(mainIntent);
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == previewImage)
        {
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                try
                {
                    // Passes the path plus the preview's on-screen rectangle and scale type to
                    // PicViewActivity, with the default window animation turned off. Any failure
                    // is swallowed, but the tap still counts for the debounce.
                    Intent intent = new Intent(this, PicViewActivity.class);
                    intent.putExtra("image_file", outputPath);
                    Rect rect = new Rect();
                    previewImage.getGlobalVisibleRect(rect);
                    intent.putExtra("rect", rect);
                    intent.putExtra("scaleType", previewImage.getScaleType());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } catch (Exception e)
                {
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == instagramButton)
        {
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                // Each of the four fixed-app buttons follows this pattern: log the target name
                // under one shared event key, then call shareToPackage with a fixed package name.
                BitmapLoader.notifyPair(ShareActivity.this, "savepage_click_share_para", "instagram");
                shareToPackage("com.instagram.android");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == twitterButton)
        {
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                BitmapLoader.notifyPair(ShareActivity.this, "savepage_click_share_para", "twitter");
                shareToPackage("com.twitter.android");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == whatsappButton)
        {
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                BitmapLoader.notifyPair(ShareActivity.this, "savepage_click_share_para", "whatsapp");
                shareToPackage("com.whatsapp");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == facebookButton)
        {
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                BitmapLoader.notifyPair(ShareActivity.this, "savepage_click_share_para", "facebook");
                shareToPackage("com.facebook.katana");
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == moreShareButton)
        {
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                // Same intent as shareToPackage but without setPackage, so the chooser lists every
                // app that accepts an image. If the file is missing, or building or starting the
                // chooser throws, the saved_to_gallery toast shows instead; with a null path
                // nothing is shown.
                BitmapLoader.notifyPath(ShareActivity.this, "savepage_click_share");
                if (outputPath != null)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(outputPath);
                    if (file.exists() && file.isFile())
                    {
                        try
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, MediaStoreHelper.getImageUri(this, file.getAbsolutePath()));
                            } else
                            {
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            }
                            // 设置分享标题
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                            // 设置分享内容
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(intent, "Share"));
                        } catch (Exception e)
                        {
                            try
                            {
                                ToastUtils2.makeText(ShareActivity.this, StringRes.saved_to_gallery, Toast.LENGTH_SHORT).show();
                            } catch (Exception e1)
                            {
                            }
                        }
                    } else
                    {
                        try
                        {
                            ToastUtils2.makeText(ShareActivity.this, StringRes.saved_to_gallery, Toast.LENGTH_SHORT).show();
                        } catch (Exception e)
                        {
                        }
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == primeButton)
        {
            // Checked in order: isVariantB and the fallback both send show_prime_view under the
            // debounce, while isVariantC shows a toast on every tap without touching
            // lastClickTime.
            if (ChannelChecker.isVariantB(getPackageName()))
            {
                if (System.currentTimeMillis() - lastClickTime > 500L)
                {
                    Intent intent = new Intent("show_prime_view");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    lastClickTime = System.currentTimeMillis();
                }
            } else if (ChannelChecker.isVariantC(getPackageName()))
            {
                ToastUtils2.makeText(ShareActivity.this, "You are prime user, thanks", Toast.LENGTH_LONG).show();
            } else
            {
                if (System.currentTimeMillis() - lastClickTime > 500L)
                {
                    Intent intent = new Intent("show_prime_view");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        } else if (view == closeButton)
        {
            // Same steps as the camera button, except that no analytics event is logged.
            if (System.currentTimeMillis() - lastClickTime > 500L)
            {
                Intent intent = new Intent("receiver_finish");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
                if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("notification", false))
                {
                    Intent mainIntent = new Intent("start_main_activity");
                    mainIntent.setPackage(getPackageName());
                    sendBroadcast(mainIntent);
                }
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * This count is static, so it lives only as long as the process. It is written to
     * "enter_counts" and reloaded from there on each entry, so counting continues after a restart.
     */
    public static int enterCount = 0;

    /**
     * Everything, including super.onCreate, sits in one try: if any step throws, the screen
     * finishes at once and shows a "Saved to gallery" toast instead of the share page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            OrientationHelper.setOrientation(this, -1);
            if (ChannelChecker.isVariantK(getPackageName()))
            {
                // 评五星弹窗
                enterCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("enter_counts", 0) + 1;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("enter_counts", enterCount).apply();
            }

            // The ad step runs before setContentView, and only when neither is_remove_ad nor
            // is_prime_month is set; either flag alone skips it.
            if (ChannelChecker.isVariantM(getPackageName())
                    || ChannelChecker.isVariantE(getPackageName())
                    || ChannelChecker.isVariantH(getPackageName())
                    || ChannelChecker.isVariantB(getPackageName())
                    || ChannelChecker.isVariantN(getPackageName())
                    || ChannelChecker.isVariantJ(getPackageName())
                    || ChannelChecker.isVariantK(getPackageName())
                    || ChannelChecker.isVariantI(getPackageName())
                    )
            {
                // 显示全屏广告
                if (!PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_prime_month", false))
                {
                    InterstitialAd.showInterstitialAd(this, "save_back");
                }
            } else if (ChannelChecker.isVariantF(getPackageName()))
            {
                if (!PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_prime_month", false))
                {
                    // For isVariantF this call runs in place of the interstitial, under the same
                    // two flags.
                    BitmapLoader.checkPermission(this, "YOUR_APP_ID", true);
                }
            }
            setContentView(EditResourceIds.activity_share);
            initViews();
            loadPreview();
            // Cleared after the layout is set, so the window draws no background beneath the
            // content.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e)
        {
            finish();
            ToastUtils2.makeText(this, "Saved to gallery", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Detaches the drawable's callback so it no longer points back to the view, clears the
     * background and drops the field. The null check covers a creation that failed before
     * initViews set previewImage.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (previewImage != null)
        {
            Drawable drawable = previewImage.getDrawable();
            if (drawable != null)
            {
                drawable.setCallback(null);
            }
            previewImage.setBackground(null);
            previewImage = null;
        }
    }

    /**
     * The back key does what the back button does but without the 500 ms debounce; returning true
     * consumes the key, so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(0, AnimRes.activity_exit);
            BitmapLoader.notifyPath(ShareActivity.this, "savepage_click_back");
            return true;
        } else
        {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the BitmapLoader.onResume call in onResume, following the activity lifecycle.
        BitmapLoader.onPause(this);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        BitmapLoader.onResume(this);

        // Rechecked on every resume, so the banner hides if either ad-free flag was set while this
        // screen was in the background.
        if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_remove_ad", false)
                || PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("is_prime_month", false))
        {
            if (primeBanner != null)
            {
                primeBanner.setVisibility(View.GONE);
            }
        }

        if (ChannelChecker.isVariantB(getPackageName()))
        {
            // Rereads the count from preferences, default 20, so a change made elsewhere while
            // paused shows here.
            int newCoins = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinText != null)
            {
                coinText.setText(String.valueOf(newCoins));
            }
        }

        if (ChannelChecker.isVariantK(getPackageName()))
        {
            // Runs 400 ms after resume on the decor view's handler. The first dialog appears when
            // the stored count is exactly 2, e.g. on the second creation under isVariantK; it then
            // resets the count to 0 and clears first_rate. After that it appears at exactly 10,
            // i.e. ten more creations, and resets again. Only onCreate increments, so a plain
            // resume after a reset sees the same low count and does not reshow it.
            getWindow().getDecorView().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // 评五星
                    if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("first_rate", true))
                    {
                        if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getInt("enter_counts", 0) == 2)
                        {
                            RatingDialog.showRatingDialog(ShareActivity.this, false);
                            enterCount = 0;
                            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putInt("enter_counts", enterCount).apply();
                            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putBoolean("first_rate", false).apply();
                        }
                    } else
                    {
                        if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getInt("enter_counts", 0) == 10)
                        {
                            RatingDialog.showRatingDialog(ShareActivity.this, false);
                            enterCount = 0;
                            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putInt("enter_counts", enterCount).apply();
                        }
                    }
                }
            }, 400);
        }
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

}
