/*
 * Shows the editor's row of tool items, wires each item to one click handler and sends a tap
 * either to a page of the host EditImageActivity or to a separate editing activity. Panel tools
 * move the host's customViewPager to a fixed index, prepare that page's fragment and broadcast the
 * button label inside the app's own package. Activity tools hand the host's sourceBitmap to the
 * target through a static setter and then start it. setActivity has to be called before the view
 * is used, since most paths read editImageActivity and fall back to getContext() or do nothing
 * when it is null. Shared preferences pick the ad icon, cap a slide-in intro at three plays and
 * hold preset flags that onResume turns into an automatic tool opening after a delay.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adjust.AdjustPhotoActivity;
import com.base.common.toast.ToastUtils2;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.example.doodle.MappingActivity;
import com.example.effectlibrary.EffectActivity;
import com.bramerel.blur.BlurActivity;
import com.bramerel.clipboard.ClipboardActivity;
import com.bramerel.cropandrotate.CropAndRotateActivity;
import com.bramerel.mosaic.MosaicActivity;

/**
 * 编辑工具选项卡
 */
public class CropToolFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the fully qualified class name, because it comes from getName() and not from
     * getSimpleName().
     */
    public static final String TAG = CropToolFragment.class.getName();
    /**
     * Root view built by onCreateView. It survives view re-creation and is cleared only in
     * onDestroy. onActivityCreated looks up every item inside it, so it must already be inflated
     * when that callback runs.
     */
    private View rootView;
    /**
     * Public, like filterLayout, frameLayout and clipboardLayout, so code outside this class can
     * reach these four items. onClick tells every item apart by comparing the clicked view to
     * these fields by identity.
     */
    public LinearLayout effectLayout; //效果
    public LinearLayout filterLayout;//滤镜
    public LinearLayout frameLayout;
    private LinearLayout stickerLayout; //贴纸
    private LinearLayout cropLayout; //裁剪
    private LinearLayout rotateLayout; //旋转
    private LinearLayout mirrorLayout; //镜像
    private LinearLayout doodleLayout; //涂鸦
    private LinearLayout textLayout; //文字
    private LinearLayout tagLayout; //标签
    private LinearLayout adjustLayout; //调整
    private LinearLayout blurLayout; //模糊
    private LinearLayout vignetteLayout; //渐晕
    private LinearLayout backgroundLayout;
    private LinearLayout flareLayout;
    private LinearLayout borderLayout;
    /**
     * The item row that the intro animation hides and then slides back in from the left. It is one
     * of the four fields that onDestroyView clears.
     */
    private LinearLayout firstItemLayout;
    public LinearLayout clipboardLayout;
    private LinearLayout shapeLayout;
    /**
     * Visible only for variants K and I, as decided in onActivityCreated. A tap on it shows the
     * host's toolbar views again.
     */
    private LinearLayout resultLayout;
    private LinearLayout mosaicLayout;
    private LinearLayout importPhotoLayout;

    /**
     * Reassigned inside the intro's end listener. After the intro has started, these fields hold
     * the slide-in animators and no longer hold the hiding ones.
     */
    private ObjectAnimator translationAnimator;
    private ObjectAnimator alphaAnimator;

    /**
     * firstSetAnimator moves the row off-screen at once, and delayedSetAnimator then slides it
     * back. Both stay null when the intro does not play.
     */
    private AnimatorSet firstSetAnimator;
    private AnimatorSet delayedSetAnimator;

    /**
     * Shows either the remove-ad drawable or the watch-ad drawable, as chosen in
     * onActivityCreated.
     */
    private ImageView adIcon;

    /**
     * Host activity passed in through setActivity. Its pager, page fragments, toolbar views, ad
     * and extra layouts and sourceBitmap are all read through this field.
     */
    private EditImageActivity editImageActivity;

    /**
     * Wait in ms before onResume acts on a preset tool flag: 1500 while the intro flag is unset, 200
     * after.
     */
    private long animDelay;

    /**
     * Set to true when the clipboard item is tapped. Nothing in this class sets it back to false.
     */
    public boolean clipboardRequested;

    /**
     * Takes no arguments, so the caller still has to call setActivity on the returned fragment
     * before its clicks can reach the host.
     */
    public static CropToolFragment newInstance() {
        return new CropToolFragment();
    }

    /**
     * Binds every tool item, picks the ad icon, may play the slide-in intro, sets the result item
     * per variant and may auto-open the sticker tool. Branches that need editImageActivity fall
     * back to getContext() or to defaults when it is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups rely on rootView, which onCreateView has already filled by the time this
        // callback runs. If an id were missing, its field would be null and the matching
        // setOnClickListener call below would throw.
        firstItemLayout = (LinearLayout) rootView.findViewById(R.id.effective_item_layout_first);
        stickerLayout = (LinearLayout) rootView.findViewById(R.id.sticker_item_layout);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.filter_item_layout);
        cropLayout = (LinearLayout) rootView.findViewById(R.id.crop_item_layout);
        mirrorLayout = (LinearLayout) rootView.findViewById(R.id.mirror_item_layout);
        rotateLayout = (LinearLayout) rootView.findViewById(R.id.rotate_item_layout);
        textLayout = (LinearLayout) rootView.findViewById(R.id.text_item_layout);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.tag_item_layout);
        frameLayout = (LinearLayout) rootView.findViewById(R.id.frame_item_layout);
        doodleLayout = (LinearLayout) rootView.findViewById(R.id.doodle_item_layout);
        adjustLayout = (LinearLayout) rootView.findViewById(R.id.adjust_item_layout);
        blurLayout = (LinearLayout) rootView.findViewById(R.id.blur_item_layout);
        vignetteLayout = (LinearLayout) rootView.findViewById(R.id.vignette_item_layout);
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.background_item_layout);
        borderLayout = (LinearLayout) rootView.findViewById(R.id.border_item_layout);
        flareLayout = (LinearLayout) rootView.findViewById(R.id.flare_item_layout);
        effectLayout = (LinearLayout) rootView.findViewById(R.id.effect_item_layout);
        clipboardLayout = (LinearLayout) rootView.findViewById(R.id.clipboard_item_layout);

        shapeLayout = (LinearLayout) rootView.findViewById(R.id.shape_item_layout);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.result_item_layout);

        adIcon = rootView.findViewById(R.id.ad_icon);

        mosaicLayout = (LinearLayout) rootView.findViewById(R.id.mosaic_item_layout);
        importPhotoLayout = (LinearLayout) rootView.findViewById(R.id.import_item_layout);

        // Picks the ad icon. If either ad-free preference is set, the icon is remove-ad. Otherwise
        // a variant M package gets watch-ad and every other variant gets remove-ad. Example: no
        // flags and a variant M package give explore_watch_ad. When editImageActivity is null, no
        // preferences are read and the icon is remove-ad.
        if (editImageActivity != null) {

            if (PreferenceManager.getDefaultSharedPreferences(editImageActivity).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(editImageActivity).getBoolean("is_prime_month", false)) {

                adIcon.setImageResource(R.drawable.explore_remove_ad);
            } else {
                if (ChannelChecker.isVariantM(editImageActivity.getPackageName())) {
                    adIcon.setImageResource(R.drawable.explore_watch_ad);
                } else {
                    adIcon.setImageResource(R.drawable.explore_remove_ad);
                }

            }
        } else {
            adIcon.setImageResource(R.drawable.explore_remove_ad);
        }
        // Every item shares this fragment as its listener. onClick then works out which item was
        // tapped from the view it receives.
        stickerLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
        mirrorLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        doodleLayout.setOnClickListener(this);
        adjustLayout.setOnClickListener(this);
        blurLayout.setOnClickListener(this);
        vignetteLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        borderLayout.setOnClickListener(this);
        flareLayout.setOnClickListener(this);
        effectLayout.setOnClickListener(this);
        clipboardLayout.setOnClickListener(this);

        shapeLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);

        mosaicLayout.setOnClickListener(this);
        importPhotoLayout.setOnClickListener(this);

        // The intro plays only while BitmapLoader.initialized is true. The end of this block sets
        // that flag to false, so the intro runs at most once each time BitmapLoader sets it again.
        if (BitmapLoader.initialized && getContext() != null) {
            // BitmapLoader.counter is a static field, while the preference survives restarts.
            // Example: counter values 0, 1 and 2 each play the intro and raise it by one. On the
            // third play it reaches 3 and the preference below is written, so after that neither
            // check lets the intro run.
            if (BitmapLoader.counter < 3 && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
                firstSetAnimator = new AnimatorSet();
                delayedSetAnimator = new AnimatorSet();
                // A zero-length set that moves the row 1000 px to the left and sets its alpha to
                // 0. This hides the row before the slide-in starts.
                translationAnimator = ObjectAnimator.ofFloat(firstItemLayout, "translationX", 0, -1000);

                alphaAnimator = ObjectAnimator.ofFloat(firstItemLayout, "alpha", 0, 0);

                firstSetAnimator.setDuration(0);
                firstSetAnimator.play(translationAnimator).with(alphaAnimator);
                firstSetAnimator.start();
                // When the hiding set ends, this listener slides the row from -1000 back to 0.
                // Alpha is held at 1, so the row stays fully opaque for the whole slide.
                firstSetAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        translationAnimator = ObjectAnimator.ofFloat(firstItemLayout, "translationX", -1000, 0);
                        alphaAnimator = ObjectAnimator.ofFloat(firstItemLayout, "alpha", 1, 1);

                        // Starts 300 ms after the first set ends and runs for 1200 ms, 1500 ms in
                        // all, the same wait onResume uses while the flag is unset.
                        delayedSetAnimator.setStartDelay(300);
                        delayedSetAnimator.setDuration(1200);
                        // The translation and the alpha animators are played together as one set.
                        delayedSetAnimator.play(translationAnimator).with(alphaAnimator);
                        delayedSetAnimator.start();
                    }
                });
                // The count goes up when the intro is set up, not when it finishes playing.
                BitmapLoader.counter++;
            }

            // Checked after the increment, so the flag is written on the same run that plays the
            // third intro. That flag also sets onResume's wait and the sticker auto-open delay
            // below.
            if (BitmapLoader.counter == 3) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_edit_anim_three_times", true).apply();
            }

            BitmapLoader.initialized = false;
        }


        // Sets the result item and the mirror margin by variant. For K or I, the result item is
        // shown and the mirror item gets no right margin. For any other variant, the result item
        // is hidden and the mirror gets a 25 dp right margin. The package name comes from
        // editImageActivity when it is set, otherwise from getContext(). If both are null, nothing
        // changes here and the layout's own values remain.
        try {
            if (editImageActivity != null) {
                if (ChannelChecker.isVariantK(editImageActivity.getPackageName()) || ChannelChecker.isVariantI(editImageActivity.getPackageName())) {
                    resultLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams mirrorLp = (LinearLayout.LayoutParams) mirrorLayout.getLayoutParams();
                    mirrorLp.rightMargin = 0;
                    mirrorLayout.setLayoutParams(mirrorLp);
                } else {
                    resultLayout.setVisibility(View.GONE);
                    LinearLayout.LayoutParams mirrorLp = (LinearLayout.LayoutParams) mirrorLayout.getLayoutParams();
                    mirrorLp.rightMargin = DensityUtil.dpToPx(25.0F);
                    mirrorLayout.setLayoutParams(mirrorLp);
                }
            } else {
                if (getContext() != null) {
                    if (ChannelChecker.isVariantK(getContext().getPackageName()) || ChannelChecker.isVariantI(getContext().getPackageName())) {
                        resultLayout.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams mirrorLp = (LinearLayout.LayoutParams) mirrorLayout.getLayoutParams();
                        mirrorLp.rightMargin = 0;
                        mirrorLayout.setLayoutParams(mirrorLp);
                    } else {
                        resultLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams mirrorLp = (LinearLayout.LayoutParams) mirrorLayout.getLayoutParams();
                        mirrorLp.rightMargin = DensityUtil.dpToPx(25.0F);
                        mirrorLayout.setLayoutParams(mirrorLp);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the block above falls back to the layout used for variants other
            // than K and I: result item hidden and a 25 dp mirror margin.
            resultLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams mirrorLp = (LinearLayout.LayoutParams) mirrorLayout.getLayoutParams();
            mirrorLp.rightMargin = DensityUtil.dpToPx(25.0F);
            mirrorLayout.setLayoutParams(mirrorLp);
        }

        try {
            // Sticker auto-open for variants I, P, H, B, N, F and J. When editImageActivity is
            // null, the first package-name call throws and the empty catch skips the whole block.
            if (ChannelChecker.isVariantI(editImageActivity.getPackageName())
                    || ChannelChecker.isVariantP(editImageActivity.getPackageName())
                    || ChannelChecker.isVariantH(editImageActivity.getPackageName())
                    || ChannelChecker.isVariantB(editImageActivity.getPackageName())
                    || ChannelChecker.isVariantN(editImageActivity.getPackageName())
                    || ChannelChecker.isVariantF(editImageActivity.getPackageName())
                    || ChannelChecker.isVariantJ(editImageActivity.getPackageName())) {
                // Delay in ms before the sticker check runs: 300 once the three-intro preference
                // is set, 200 before that. Example: on a first launch with the intro playing, the
                // check fires after 200 ms, while the row is still sliding in.
                long delay;

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
                    delay = 300L;
                } else {
                    delay = 200L;
                }

                // Posted to the decor view, so it runs on the UI thread after the delay.
                // edit_open_sticker is read when the runnable runs, not when it is posted.
                editImageActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferenceManager.getDefaultSharedPreferences(editImageActivity).getBoolean("edit_open_sticker", false)) {
                            if (stickerLayout != null) {
                                // performClick goes through onClick just like a real tap, which
                                // resets the toolbar and opens the sticker page.
                                stickerLayout.performClick();
                            }
                        }
                    }
                }, delay);
            }

        } catch (Exception ignored) {

        }

        // The tag item is shown only below Lollipop. On Lollipop and above, the text item adds a
        // text sticker directly, and resetToolbarViews also hides stickers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Until this is called, editImageActivity is null and the activity-dependent branches fall
     * back to getContext(), to defaults or to the ignored exceptions.
     */
    public void setActivity(EditImageActivity editImageActivity) {
        this.editImageActivity = editImageActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflated once and reused. onDestroy clears rootView so that the next call inflates a new view.
        // The null parent means the inflater applies no layout params from a container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_effect_item, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cached root so that a later onCreateView inflates a fresh layout. Between
        // onDestroyView and onDestroy the root is kept. A view re-created in that window reuses
        // it, and onActivityCreated binds every field again.
        if (rootView != null) {
            rootView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only these four item fields are cleared; the other items keep their views until
        // onActivityCreated assigns them again.
        if (firstItemLayout != null) {
            firstItemLayout = null;
        }
        if (cropLayout != null) {
            cropLayout = null;
        }
        if (filterLayout != null) {
            filterLayout = null;
        }
        if (backgroundLayout != null) {
            backgroundLayout = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each onResume recomputes animDelay from the current preference before posting. The
        // runnable therefore uses the value chosen at this resume, even if the preference changes
        // during the wait.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
            animDelay = 1500L;
        } else {
            animDelay = 200L;
        }
        // new Handler() binds to the looper of the calling thread. onResume runs on the main
        // thread, so the runnable runs there as well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the first flag found set is acted on, and the sticker flags are checked
                // before the filter flags. getContext() is checked again because this runs after the
                // delay.
                if (getContext() != null) {
                    // The six sticker presets (emoji, face, glass, love, flicker and star) all
                    // lead to the same action: reset the toolbar, then open the sticker page.
                    // These flags are only read here and are never written.
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_emoji", false)) {
                        try {
                            resetToolbarViews();
                            openStickerTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_face", false)) {
                        try {
                            resetToolbarViews();
                            openStickerTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_glass", false)) {

                        try {
                            resetToolbarViews();
                            openStickerTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_love", false)) {
                        try {
                            resetToolbarViews();
                            openStickerTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_flicker", false)) {

                        try {
                            resetToolbarViews();
                            openStickerTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_star", false)) {

                        try {
                            resetToolbarViews();
                            openStickerTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_retro", false)) {
                        // Each filter preset is cleared before the tool opens. If opening throws,
                        // the flag is still used up, so the next onResume does not act on it
                        // again.
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_retro", false).apply();
                        try {
                            // The key goes into the static FilterListFragment.pendingFilterKey
                            // before the filter page opens. Example: edit_filter_retro set to true
                            // clears itself, stores "outside_r" and moves the pager to index 2.
                            FilterListFragment.pendingFilterKey = "outside_r";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_classic", false)) {
                        // Same steps as the retro preset, with the key "blackwhite".
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_classic", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "blackwhite";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_festive", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_festive", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "life";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_mellow", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_mellow", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "portrait_m";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_blonde", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_blonde", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "portrait_b";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_vibrant", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_vibrant", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "outside_v";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_seaside", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_seaside", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "seaside_a";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_foodie", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_foodie", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "foodie_a";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_chromatic", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_chromatic", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "stilllife_c";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_minimumism", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_minimumism", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "architecture_m";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_season", false)) {
                        // Last preset in the chain. When none of these flags is set, the runnable
                        // does nothing.
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_season", false).apply();
                        try {
                            FilterListFragment.pendingFilterKey = "season";
                            resetToolbarViews();
                            openFilterTool();
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        }, animDelay);
    }

    /**
     * There are two kinds of tool. Panel tools move editImageActivity.viewPager to a fixed page
     * and broadcast "receiver_btn_click". Activity tools hand sourceBitmap to the target activity
     * through a static setter and pass an Intent to startActivity, or show a no-image toast when the bitmap
     * is null. Most items call resetToolbarViews first; text and import do not here.
     */
    @Override
    public void onClick(View v) {
        // Sticker and filter are panel tools. Their pager indexes and page setup are in
        // openStickerTool and openFilterTool.
        if (v == stickerLayout) {
            resetToolbarViews();
            openStickerTool();
        } else if (v == filterLayout) {
            resetToolbarViews();
            openFilterTool();
        } else if (v == cropLayout) {
            resetToolbarViews();
            // Crop runs as its own activity. The Intent carries no extras, so the bitmap reaches
            // CropAndRotateActivity only through its static setter, which must run before
            // startActivity. When editImageActivity is null, the field read throws and the empty
            // catch drops the click with no toast.
            try {
                Bitmap b = this.editImageActivity.sourceBitmap;
                if (b != null) {
                    CropAndRotateActivity.setSourceBitmap(b);
                    startActivity(new Intent(this.editImageActivity, CropAndRotateActivity.class));
                    // Sets the enter animation for the new activity; 0 means this activity has no
                    // exit animation. It must come right after startActivity so that it applies to
                    // that transition.
                    this.editImageActivity.overridePendingTransition(AnimRes.crop_in, 0);
                    BitmapLoader.notifyPath(getContext(), "edit_click_crop");
                } else {
                    ToastUtils2.makeText(this.editImageActivity, StringRes.no_image, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {

            }
        } else if (v == mirrorLayout) {
            resetToolbarViews();
            openMirrorTool();
        } else if (v == rotateLayout) {
            resetToolbarViews();
            openRotateTool();
        } else if (v == textLayout) {
            // openTextTool resets the toolbar itself, but only below Lollipop. On Lollipop and
            // above, the title, icon and divider stay as they are while the text sticker is added.
            openTextTool();
        } else if (v == tagLayout) {
            resetToolbarViews();
            openTagTool();
        } else if (v == frameLayout) {
            resetToolbarViews();
            openFrameTool();
        } else if (v == doodleLayout) {
            resetToolbarViews();
            openDoodleTool();
        } else if (v == adjustLayout) {
            resetToolbarViews();
            // Adjust follows the same steps as crop, using AdjustPhotoActivity, the adjust_in
            // animation and the edit_click_adjust event.
            try {
                Bitmap b = this.editImageActivity.sourceBitmap;
                if (b != null) {
                    AdjustPhotoActivity.setSourceBitmap(b);
                    startActivity(new Intent(this.editImageActivity, AdjustPhotoActivity.class));
                    this.editImageActivity.overridePendingTransition(AnimRes.adjust_in, 0);
                    BitmapLoader.notifyPath(getContext(), "edit_click_adjust");
                } else {
                    ToastUtils2.makeText(this.editImageActivity, StringRes.no_image, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {

            }
        } else if (v == blurLayout) {
            resetToolbarViews();
            openBlurTool();
        } else if (v == vignetteLayout) {
            resetToolbarViews();
            openVignetteTool();
        } else if (v == backgroundLayout) {
            resetToolbarViews();
            openBackgroundTool();
        } else if (v == borderLayout) {
            resetToolbarViews();
            openBorderTool();
        } else if (v == flareLayout) {
            resetToolbarViews();
            openFlareTool();
        } else if (v == effectLayout) {
            resetToolbarViews();
            openEffectTool();
        } else if (v == clipboardLayout) {
            // Set before the reset and the opening, so it is already true even when opening fails
            // or shows the no-image toast.
            clipboardRequested = true;
            resetToolbarViews();
            openClipboardTool();
        } else if (v == shapeLayout) {
            resetToolbarViews();
            openShapeTool();
        } else if (v == resultLayout) {
            // The reset hides the title, icon and divider, and the lines below show them again.
            // The net effect of this item is therefore the rest of resetToolbarViews: the ad
            // layout hidden for users without an ad-free flag, the extra layout hidden on variant
            // B, and stickers hidden on Lollipop and above.
            resetToolbarViews();
            if (editImageActivity != null) {
                if (editImageActivity.titleText != null) {
                    editImageActivity.titleText.setVisibility(View.VISIBLE);
                }
                if (editImageActivity.toolbarIcon != null) {
                    editImageActivity.toolbarIcon.setVisibility(View.VISIBLE);
                }
                if (editImageActivity.toolbarDivider != null) {
                    editImageActivity.toolbarDivider.setVisibility(View.VISIBLE);
                }
                // the stored result path is read but not used here
                PreferenceManager.getDefaultSharedPreferences(editImageActivity).getString("edit_result_file_path", null);
            }
        } else if (v == mosaicLayout) {
            resetToolbarViews();
            // Mosaic hands the bitmap over with setPendingBitmap instead of setSourceBitmap.
            // Unlike crop and adjust, it also swallows OutOfMemoryError.
            try {
                Bitmap b = this.editImageActivity.sourceBitmap;
                if (b != null) {
                    MosaicActivity.setPendingBitmap(b);
                    startActivity(new Intent(this.editImageActivity, MosaicActivity.class));
                    this.editImageActivity.overridePendingTransition(AnimRes.mosaic_in, 0);
                    BitmapLoader.notifyPath(getContext(), "edit_click_mosaic");
                } else {
                    ToastUtils2.makeText(this.editImageActivity, StringRes.no_image, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {

            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == importPhotoLayout) {
            if (this.editImageActivity != null) {
                // setPackage limits delivery of the broadcast to receivers in the app's own
                // package. No toolbar reset happens for this item.
                this.editImageActivity.sendBroadcast(new Intent("import_photo").setPackage(this.editImageActivity.getPackageName()));
            } else {
                // If editImageActivity is not set yet, try to get from context
                getContext().sendBroadcast(new Intent("import_photo").setPackage(getContext().getPackageName()));
            }
        }

    }

    /**
     * Sticker panel at pager index 1. The fragment that prepares it depends on the variant: H uses
     * clipFragment, N uses stickerFragment, and any other variant uses adjustFragment. Each step
     * checks its own field for null, so a missing pager or fragment skips that step while the
     * broadcast is still sent. When editImageActivity is null, receiver_btn_click_fail goes out
     * through getContext() instead.
     */
    private void openStickerTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(1);
                }

                if (ChannelChecker.isVariantH(editImageActivity.getPackageName())) {
                    if (editImageActivity.clipFragment != null) {
                        editImageActivity.clipFragment.showStickerPanel();
                    }
                } else if (ChannelChecker.isVariantN(editImageActivity.getPackageName())) {
                    if (editImageActivity.stickerFragment != null) {
                        editImageActivity.stickerFragment.setupStickerView();
                    }
                } else {
                    if (editImageActivity.adjustFragment != null) {
                        editImageActivity.adjustFragment.initStickerPanel();
                    }
                }

                // btn_name carries the label from a string resource rather than a fixed key, so
                // its value follows the device language.
                String stickerStr = getResources().getString(StringRes.sticker);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", stickerStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_stickers");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Mirror page at pager index 14, prepared by mirrorFragment.enterMirrorMode. The steps run in
     * the same order as the sticker tool: page switch, fragment setup, broadcast, then notifyPath.
     */
    private void openMirrorTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(14);
                }
                if (editImageActivity.mirrorFragment != null) {
                    editImageActivity.mirrorFragment.enterMirrorMode();
                }
                String mirrorStr = getResources().getString(StringRes.mirror);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", mirrorStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_mirror");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Rotate page at pager index 4. The indexes used in this class are 1 sticker, 2 filter, 4
     * rotate, 5 text, 7 tag, 8 frame, 11 vignette, 12 background, 13 border, 14 mirror, 15 flare
     * and 16 shape. Any change to the host's page order has to be matched in these numbers.
     */
    private void openRotateTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(4);
                }
                if (editImageActivity.rotateFragment != null) {
                    editImageActivity.rotateFragment.showRotateMode();
                }
                String rotateStr = getResources().getString(StringRes.rotate);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", rotateStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_rotate");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Doodle opens MappingActivity with the source bitmap through its static setter and the
     * doodle_in animation. When the host is null, the field read throws into the catch, so neither
     * a toast nor a failure broadcast appears.
     */
    private void openDoodleTool() {
        try {
            Bitmap b = this.editImageActivity.sourceBitmap;
            if (b != null) {
                MappingActivity.setSourceBitmap(b);
                startActivity(new Intent(this.editImageActivity, MappingActivity.class));
                this.editImageActivity.overridePendingTransition(AnimRes.doodle_in, 0);

                BitmapLoader.notifyPath(getContext(), "edit_click_doodle");
            } else {
                ToastUtils2.makeText(this.editImageActivity, StringRes.no_image, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Takes one of two paths by API level. On Lollipop and above, it only calls
     * editImageActivity.addTextSticker, with no page switch, broadcast or notifyPath. Below
     * Lollipop, it resets the toolbar and opens the text page at index 5, following the same steps
     * as the other panel tools.
     */
    private void openTextTool() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (editImageActivity != null) {
                    editImageActivity.addTextSticker();
                }
            } else {
                resetToolbarViews();
                if (editImageActivity != null) {

                    if (editImageActivity.customViewPager != null) {
                        editImageActivity.customViewPager.setCurrentItem(5);
                    }
                    if (editImageActivity.addTextFragment != null) {
                        editImageActivity.addTextFragment.showTextPanel();
                    }
                    String textStr = getResources().getString(StringRes.text);
                    Intent intentBtnClicked = new Intent("receiver_btn_click");
                    intentBtnClicked.putExtra("btn_name", textStr);
                    intentBtnClicked.setPackage(editImageActivity.getPackageName());
                    editImageActivity.sendBroadcast(intentBtnClicked);
                    BitmapLoader.notifyPath(getContext(), "edit_click_text");
                } else {
                    Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                    intentBtnClickedFailed.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intentBtnClickedFailed);
                }
            }


        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Tag page at pager index 7. It is reached only below Lollipop, because the tag item is hidden
     * on newer versions. clearTagEditing runs before the broadcast.
     */
    private void openTagTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(7);
                }
                if (editImageActivity.addTagFragment != null) {
                    editImageActivity.addTagFragment.clearTagEditing();
                }
                String tagStr = getResources().getString(StringRes.tag);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", tagStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_tag");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Frame page at pager index 8, prepared by shapeFrameFragment.enterFrameMode.
     */
    private void openFrameTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(8);
                }
                if (editImageActivity.shapeFrameFragment != null) {
                    editImageActivity.shapeFrameFragment.enterFrameMode();
                }
                String frameStr = getResources().getString(StringRes.frame);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", frameStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_frame");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Shape page at pager index 16, prepared by frameSelectFragment.enterFrameMode. The broadcast
     * label and the notifyPath event it sends are the same values that openFrameTool sends.
     */
    private void openShapeTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(16);
                }
                if (editImageActivity.frameSelectFragment != null) {
                    editImageActivity.frameSelectFragment.enterFrameMode();
                }
                String shapeStr = getResources().getString(StringRes.frame);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", shapeStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_frame");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Filter page at pager index 2. filterListFragment.loadSourceImage runs after the page switch.
     * The presets in onResume write FilterListFragment.pendingFilterKey before calling this.
     */
    private void openFilterTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(2);
                }
                if (editImageActivity.filterListFragment != null) {
                    editImageActivity.filterListFragment.loadSourceImage();
                }
                String filterStr = getResources().getString(StringRes.filter);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", filterStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_fliter");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Blur opens BlurActivity with the source bitmap and the blur_in animation. A null bitmap
     * shows the no-image toast instead.
     */
    private void openBlurTool() {
        try {
            Bitmap b = this.editImageActivity.sourceBitmap;
            if (b != null) {
                BlurActivity.setSourceBitmap(b);
                startActivity(new Intent(this.editImageActivity, BlurActivity.class));
                this.editImageActivity.overridePendingTransition(AnimRes.blur_in, 0);

                BitmapLoader.notifyPath(getContext(), "edit_click_blur");
            } else {
                ToastUtils2.makeText(this.editImageActivity, StringRes.no_image, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Clipboard hands the bitmap over with setPendingBitmap and opens ClipboardActivity with the
     * clipboard_in animation.
     */
    private void openClipboardTool() {
        try {
            Bitmap b = this.editImageActivity.sourceBitmap;
            if (b != null) {
                ClipboardActivity.setPendingBitmap(b);
                startActivity(new Intent(this.editImageActivity, ClipboardActivity.class));
                this.editImageActivity.overridePendingTransition(AnimRes.clipboard_in, 0);

                BitmapLoader.notifyPath(getContext(), "edit_click_clipboard");
            } else {
                ToastUtils2.makeText(this.editImageActivity, StringRes.no_image, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Border page at pager index 13, prepared by borderEditFragment.enterBorderMode.
     */
    private void openBorderTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(13);
                }
                if (editImageActivity.borderEditFragment != null) {
                    editImageActivity.borderEditFragment.enterBorderMode();
                }
                String borderStr = getResources().getString(StringRes.border);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", borderStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_border");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Background page at pager index 12, prepared by backgroundFragment.prepareEditMode.
     */
    private void openBackgroundTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(12);
                }
                if (editImageActivity.backgroundFragment != null) {
                    editImageActivity.backgroundFragment.prepareEditMode();
                }
                String backgroundStr = getResources().getString(StringRes.background);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", backgroundStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_background");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Vignette page at pager index 11, prepared by vignetteFragment.showVignetteMode.
     */
    private void openVignetteTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(11);
                }
                if (editImageActivity.vignetteFragment != null) {
                    editImageActivity.vignetteFragment.showVignetteMode();
                }
                String vignetteStr = getResources().getString(StringRes.vignette);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", vignetteStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_vignette");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Flare page at pager index 15, prepared by flareFragment.showFlareEditor.
     */
    private void openFlareTool() {
        try {
            if (editImageActivity != null) {
                if (editImageActivity.customViewPager != null) {
                    editImageActivity.customViewPager.setCurrentItem(15);
                }
                if (editImageActivity.flareFragment != null) {
                    editImageActivity.flareFragment.showFlareEditor();
                }
                String flareStr = getResources().getString(StringRes.flare);
                Intent intentBtnClicked = new Intent("receiver_btn_click");
                intentBtnClicked.putExtra("btn_name", flareStr);
                intentBtnClicked.setPackage(editImageActivity.getPackageName());
                editImageActivity.sendBroadcast(intentBtnClicked);
                BitmapLoader.notifyPath(getContext(), "edit_click_flare");
            } else {
                Intent intentBtnClickedFailed = new Intent("receiver_btn_click_fail");
                intentBtnClickedFailed.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intentBtnClickedFailed);
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Effect opens EffectActivity with the source bitmap and the effect_in animation. A null
     * bitmap shows the no-image toast instead.
     */
    private void openEffectTool() {
        try {
            Bitmap b = this.editImageActivity.sourceBitmap;
            if (b != null) {
                EffectActivity.setSourceBitmap(b);
                startActivity(new Intent(this.editImageActivity, EffectActivity.class));
                this.editImageActivity.overridePendingTransition(AnimRes.effect_in, 0);

                BitmapLoader.notifyPath(getContext(), "edit_click_effect");
            } else {
                ToastUtils2.makeText(this.editImageActivity, StringRes.no_image, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {

        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Clears the host's toolbar before a tool opens. It is public and is also called from the
     * preset handling in onResume. It does nothing when editImageActivity is null. Because it
     * reads preferences and the package name through getContext(), the fragment must be attached
     * when it runs.
     */
    public void resetToolbarViews() {
        if (this.editImageActivity != null) {

            if (this.editImageActivity.titleText != null) {
                this.editImageActivity.titleText.setVisibility(View.GONE);
            }
            if (this.editImageActivity.toolbarIcon != null) {
                this.editImageActivity.toolbarIcon.setVisibility(View.GONE);
            }
            if (this.editImageActivity.toolbarDivider != null) {
                this.editImageActivity.toolbarDivider.setVisibility(View.GONE);
            }

            // The ad layout is hidden only when neither is_remove_ad nor is_prime_month is set.
            // Example: with is_prime_month true, the condition is false and the ad layout keeps
            // its current visibility.
            if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_prime_month", false)) {
                if (editImageActivity.adLayout != null) {
                    editImageActivity.adLayout.setVisibility(View.GONE);
                }
            }
            // The variant check uses getContext()'s package name, while the steps above act on
            // fields of editImageActivity.
            if (ChannelChecker.isVariantB(getContext().getPackageName())) {
                if (this.editImageActivity.extraLayout != null) {
                    this.editImageActivity.extraLayout.setVisibility(View.GONE);
                }
            }

            // On Lollipop and above, the host's stickers are hidden as well. Below that, this step
            // is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.editImageActivity.hideStickers();
        }

    }

}
