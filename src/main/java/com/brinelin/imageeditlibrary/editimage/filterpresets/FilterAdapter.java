/*
 * Fills a RecyclerView with filter-shop rows and decides, per row, whether it shows the
 * lock/download icon, a running transition animation or the apply icon. It also routes taps on a
 * row to applying the filter, starting a download or sending an app-local broadcast. The
 * constructor copies per-filter unlock flags from the default SharedPreferences into unlockedFlags
 * and marks matching FilterItem objects in the provider's list as downloaded. On every bind,
 * bindFilterItem reads those flags, each item's downloading and downloaded fields, purchase flags
 * and the ChannelChecker variant of the package name, then sets icons, tints and cell visibility
 * through three helpers. markUnlocked and clearDownloadedFilters change item state and rebind the
 * whole list, and every listener call is skipped while no listener has been set.
 */
package com.brinelin.imageeditlibrary.editimage.filterpresets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.RatingDialog;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterItem;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopModel;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;

import java.util.ArrayList;

/**
 * Adapter for the filter shop list. Each row shows a filter's thumbnail and texts plus one of
 * three states: the lock icon, an animated transition while downloading, or the apply icon, each
 * shown and hidden with its cell (its parent), which holds its word. The
 * icons, tints and click results depend on the package's ChannelChecker variant and on purchase
 * flags in the default SharedPreferences.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type constants compared in onBindViewHolder and onCreateViewHolder; getItemViewType
     * returns TYPE_ITEM for every position, so rows are bound and inflated as filter rows.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_ITEM = 1;

    /**
     * Used on every bind for preference reads, resources, the package name given to ChannelChecker
     * and for sending broadcasts, so it must stay valid for the adapter's whole life.
     */
    private Context context;
    private ArrayList<JsonFilterData> jsonFilters;
    /**
     * The same list object as provider.items, not a copy, so the downloading and downloaded flags
     * set here on its items are the ones the model holds too.
     */
    private ArrayList<FilterItem> filters;
    /**
     * Items whose download was started from a thumbnail tap in this adapter;
     * onViewAttachedToWindow does nothing while it is empty, markUnlocked removes the finished
     * item and clearDownloadedFilters empties it.
     */
    private ArrayList<FilterItem> downloadedFilters;
    private final int freeCount;
    /**
     * Asset path read once in the constructor into typeface, which each FilterViewHolder then
     * applies to its name, description and count texts.
     */
    private String fontPath = "google_font/Roboto-Regular.ttf";
    private Typeface typeface;
    private FilterShopModel provider;
    private FilterSelectListener listener;
    /**
     * Row count reported by getItemCount; it also bounds the constructor's unlock loop, so it must
     * not exceed the 19 entries of unlockedFlags or the size of filters.
     */
    private final int itemCount;
    /**
     * When false, bindFilterItem and onViewAttachedToWindow never show the animated preview, even
     * for items still flagged as downloading.
     */
    private boolean animationEnabled;

    /**
     * Thumbnail drawable for each row, indexed directly by adapter position, so position 0 gets
     * filterOutsideR and position 18 gets filterRetro2; any row past index 18 has no entry here.
     */
    private int[] iconResIds = {
        DrawableIds.filterOutsideR, DrawableIds.filterBlackwhite, DrawableIds.filterLife, DrawableIds.filterPortraitB, DrawableIds.filterPortraitM,
        DrawableIds.filterSeaside, DrawableIds.filterFoodie, DrawableIds.filterStillLife, DrawableIds.filterArchitecture, DrawableIds.filterOutsideV,
        DrawableIds.filterSeason, DrawableIds.filterNature, DrawableIds.filterQuality, DrawableIds.filterPolaroid, DrawableIds.filterBlackwhite2,
        DrawableIds.filterDelicacy, DrawableIds.filterFantastic, DrawableIds.filterFilm, DrawableIds.filterRetro2
    };

    /**
     * Parallel to iconResIds: entry i is 1 when filter i counts as unlocked and 0 otherwise;
     * filled from SharedPreferences in the constructor and set to 1 by markUnlocked.
     */
    private int[] unlockedFlags = new int[iconResIds.length];

    /**
     * Callbacks to the host: onFilterSelected receives FilterItem.name when a filter is applied,
     * and onFilterDownloadRequested receives the row's transition view (tagged with its position)
     * and the item when a download starts.
     */
    public interface FilterSelectListener {
        void onFilterSelected(String filterName);
        void onFilterDownloadRequested(RecyclingTransitionView previewView, FilterItem item);
    }

    /**
     * Starts with animations on, takes the shared data lists from the provider and fixes the row
     * count once, so later changes to the provider's counts are not seen by getItemCount.
     */
    public FilterAdapter(Context context, FilterShopModel provider) {
        animationEnabled = true;
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        this.provider = provider;
        jsonFilters = provider.filterData;
        filters = provider.items;
        freeCount = provider.getClassTotalAmount();
        itemCount = provider.getGroupTotalAmount();
        downloadedFilters = new ArrayList<>();

        // Each preference key belongs to one index, in the same order as iconResIds; a missing key
        // reads as 0, which keeps that filter locked.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        unlockedFlags[0] = prefs.getInt("outside_r", 0);
        unlockedFlags[1] = prefs.getInt("blackwhite", 0);
        unlockedFlags[2] = prefs.getInt("life_1", 0);
        unlockedFlags[3] = prefs.getInt("portrait_b", 0);
        unlockedFlags[4] = prefs.getInt("portrait_m", 0);
        unlockedFlags[5] = prefs.getInt("seaside_a_1", 0);
        unlockedFlags[6] = prefs.getInt("foodie_a", 0);
        unlockedFlags[7] = prefs.getInt("stilllife_c", 0);
        unlockedFlags[8] = prefs.getInt("architecture_m", 0);
        unlockedFlags[9] = prefs.getInt("outside_v", 0);
        unlockedFlags[10] = prefs.getInt("season", 0);
        unlockedFlags[11] = prefs.getInt("nature", 0);
        unlockedFlags[12] = prefs.getInt("quality", 0);
        unlockedFlags[13] = prefs.getInt("polaroid", 0);
        unlockedFlags[14] = prefs.getInt("blackwhite_2", 0);
        unlockedFlags[15] = prefs.getInt("delicacy", 0);
        unlockedFlags[16] = prefs.getInt("fantastic", 0);
        unlockedFlags[17] = prefs.getInt("film", 0);
        unlockedFlags[18] = prefs.getInt("retro_2", 0);

        // Copies unlocked state into the shared items: if the preference "film" holds 1,
        // unlockedFlags[17] is 1 and filters.get(17).downloaded becomes true; a value of 0 or any
        // value other than 1 leaves the item's flag as the provider set it.
        for (int i = 0; i < itemCount; i++) {
            if (unlockedFlags[i] == 1) {
                filters.get(i).downloaded = true;
            }
        }
    }

    /**
     * Binds one filter row in a fixed order: texts and thumbnail, badge, lock icon image, tints,
     * then two visibility passes in which the second overrides the first, and finally the two
     * click listeners. Because holders are recycled, each step must set its views again on every
     * bind.
     */
    private void bindFilterItem(final FilterViewHolder holder, final int position) {
        // With a null or empty list nothing is bound, so a recycled holder keeps whatever it
        // showed for its previous row.
        if (filters != null && filters.size() != 0) {
            final FilterItem currentItem = filters.get(position);
            // The tag stores the row index on the transition view that is later handed to
            // onFilterDownloadRequested, so the receiver can tell which row it belongs to.
            holder.transitionView.setTag(position);
            holder.thumbnail.setImageResource(iconResIds[position]);
            holder.nameText.setText(currentItem.title);
            holder.descText.setText(currentItem.subtitle);
            // Wraps the count in parentheses; a count of 12 is shown as "(12)".
            holder.countText.setText("(" + currentItem.count + ")");

            // The badge shows only on the first three rows and only when the package is none of
            // variants M, E and J; for example, position 2 in variant A shows it, while position 3
            // never does.
            if (position < 3 && !ChannelChecker.isVariantM(context.getPackageName()) &&
                !ChannelChecker.isVariantE(context.getPackageName()) &&
                !ChannelChecker.isVariantJ(context.getPackageName())) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }

            // Chooses the lock icon image in priority order: the remove-ad or monthly purchase
            // flag, then the per-filter key built from the 1-based position (position 0 reads
            // "unlock_filter_1"), then the package variant. Variants F, O and P get the prime
            // icon, H, B, E, M, N and J get the locked icon, and K, L, I, A and C get the plain
            // download icon. Any other variant leaves the image the holder already had.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) ||
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                holder.lockIcon.setImageResource(DrawableIds.iconDownload);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_filter_" + (position + 1), false)) {
                holder.lockIcon.setImageResource(DrawableIds.iconDownload);
            } else if (!ChannelChecker.isVariantF(context.getPackageName()) &&
                    !ChannelChecker.isVariantO(context.getPackageName()) &&
                    !ChannelChecker.isVariantP(context.getPackageName())) {
                if (!ChannelChecker.isVariantH(context.getPackageName()) &&
                        !ChannelChecker.isVariantB(context.getPackageName()) &&
                        !ChannelChecker.isVariantE(context.getPackageName()) &&
                        !ChannelChecker.isVariantM(context.getPackageName()) &&
                        !ChannelChecker.isVariantN(context.getPackageName()) &&
                        !ChannelChecker.isVariantJ(context.getPackageName())) {
                    if (ChannelChecker.isVariantK(context.getPackageName()) ||
                            ChannelChecker.isVariantL(context.getPackageName()) ||
                            ChannelChecker.isVariantI(context.getPackageName()) ||
                            ChannelChecker.isVariantA(context.getPackageName()) ||
                            ChannelChecker.isVariantC(context.getPackageName())) {
                        holder.lockIcon.setImageResource(DrawableIds.iconDownload);
                        // Variant L tints both icons here; the tint chain below has no case for L,
                        // so this is the only place its tint is applied.
                        if (ChannelChecker.isVariantL(context.getPackageName())) {
                            holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantL));
                            holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantL));
                        }
                        // Variant K replaces both the apply icon and the lock icon with their
                        // styled versions; for every bound row position is zero or more, so the
                        // styled download icon is the one set.
                        if (ChannelChecker.isVariantK(context.getPackageName())) {
                            holder.actionIcon.setImageResource(DrawableIds.iconApplyStyled);
                            if (position >= 0) {
                                holder.lockIcon.setImageResource(DrawableIds.iconDownloadStyled);
                            } else {
                                holder.lockIcon.setImageResource(DrawableIds.iconDownloadStyledLocked);
                            }
                        }
                    }
                } else {
                    holder.lockIcon.setImageResource(DrawableIds.iconDownloadLocked);
                }
            } else {
                holder.lockIcon.setImageResource(DrawableIds.iconDownloadPrime);
            }

            // Applies at most one tint pair, chosen by the first variant that matches; variants
            // without a case here keep whatever color filter the recycled ImageViews already
            // carried.
            if (ChannelChecker.isVariantB(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantB));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantB));
            } else if (ChannelChecker.isVariantN(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantN));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantN));
            } else if (ChannelChecker.isVariantH(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantH));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantH));
            } else if (ChannelChecker.isVariantE(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantE));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantE));
            } else if (ChannelChecker.isVariantM(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantM));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantM));
            } else if (ChannelChecker.isVariantJ(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantJ));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantJ));
            } else if (ChannelChecker.isVariantP(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantP));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantP));
            } else if (ChannelChecker.isVariantF(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantF));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantF));
            } else if (ChannelChecker.isVariantI(context.getPackageName())) {
                holder.lockIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantI));
                holder.actionIcon.setColorFilter(context.getResources().getColor(ColorRes.tintVariantI));
            }

            // First visibility pass, driven by unlockedFlags: locked rows show the download icon.
            // Unlocked rows show the apply icon through the same chain used for the lock icon,
            // except for variants outside every named group with no purchase or per-filter key,
            // where no helper is called.
            if (unlockedFlags[position] == 1) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) ||
                        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                    showStaticPreview(holder);
                } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_filter_" + (position + 1), false)) {
                    showStaticPreview(holder);
                } else if (!ChannelChecker.isVariantF(context.getPackageName()) &&
                        !ChannelChecker.isVariantO(context.getPackageName()) &&
                        !ChannelChecker.isVariantP(context.getPackageName())) {
                    if (!ChannelChecker.isVariantH(context.getPackageName()) &&
                            !ChannelChecker.isVariantB(context.getPackageName()) &&
                            !ChannelChecker.isVariantE(context.getPackageName()) &&
                            !ChannelChecker.isVariantM(context.getPackageName()) &&
                            !ChannelChecker.isVariantN(context.getPackageName()) &&
                            !ChannelChecker.isVariantJ(context.getPackageName())) {
                        if (ChannelChecker.isVariantK(context.getPackageName()) ||
                                ChannelChecker.isVariantL(context.getPackageName()) ||
                                ChannelChecker.isVariantI(context.getPackageName()) ||
                                ChannelChecker.isVariantA(context.getPackageName()) ||
                                ChannelChecker.isVariantC(context.getPackageName())) {
                            showStaticPreview(holder);
                        }
                    } else {
                        showStaticPreview(holder);
                    }
                } else {
                    showStaticPreview(holder);
                }
            } else {
                showDownloadIcon(holder);
            }

            // Second pass, which runs after the first and so decides the final state: a
            // downloading item shows the animation only while animationEnabled is true, a
            // downloaded item goes through the same chain as above, and everything else shows the
            // download icon. Only the branch that calls no helper leaves the first pass's result
            // in place.
            if (currentItem.downloading && animationEnabled) {
                showAnimatedPreview(holder);
            } else if (currentItem.downloaded) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) ||
                        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                    showStaticPreview(holder);
                } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_filter_" + (position + 1), false)) {
                    showStaticPreview(holder);
                } else if (!ChannelChecker.isVariantF(context.getPackageName()) &&
                        !ChannelChecker.isVariantO(context.getPackageName()) &&
                        !ChannelChecker.isVariantP(context.getPackageName())) {
                    if (!ChannelChecker.isVariantH(context.getPackageName()) &&
                            !ChannelChecker.isVariantB(context.getPackageName()) &&
                            !ChannelChecker.isVariantE(context.getPackageName()) &&
                            !ChannelChecker.isVariantM(context.getPackageName()) &&
                            !ChannelChecker.isVariantN(context.getPackageName()) &&
                            !ChannelChecker.isVariantJ(context.getPackageName())) {
                        if (ChannelChecker.isVariantK(context.getPackageName()) ||
                                ChannelChecker.isVariantL(context.getPackageName()) ||
                                ChannelChecker.isVariantI(context.getPackageName()) ||
                                ChannelChecker.isVariantA(context.getPackageName()) ||
                                ChannelChecker.isVariantC(context.getPackageName())) {
                            showStaticPreview(holder);
                        }
                    } else {
                        showStaticPreview(holder);
                    }
                } else {
                    showStaticPreview(holder);
                }
            } else {
                showDownloadIcon(holder);
            }

            // Tapping the apply icon has four outcomes: when "main_filter_more" is set, a
            // per-filter broadcast followed by a finish broadcast; for variants other than F, O
            // and P, applying the filter; for F, O and P without a purchase, the rating-dialog
            // counter; with a purchase, applying directly.
            holder.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setPackage limits every broadcast to receivers in this app; rows 0 to 10
                    // each send their own action, and higher rows match no case.
                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("main_filter_more", false)) {
                        switch (position) {
                            case 0: {
                                Intent intent = new Intent("click_filter_retro");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent("click_filter_classic");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent("click_filter_festive");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 3: {
                                Intent intent = new Intent("click_filter_blonde");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 4: {
                                Intent intent = new Intent("click_filter_mellow");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 5: {
                                Intent intent = new Intent("click_filter_seaside");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 6: {
                                Intent intent = new Intent("click_filter_foodie");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 7: {
                                Intent intent = new Intent("click_filter_chromatic");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 8: {
                                Intent intent = new Intent("click_filter_minimumism");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 9: {
                                Intent intent = new Intent("click_filter_vibrant");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                            case 10: {
                                Intent intent = new Intent("click_filter_season");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                break;
                            }
                        }

                        // Sent after the switch for every position, so rows above 10 send only
                        // this finish broadcast.
                        Intent intent = new Intent("finish_filtershop_activity");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    } else if (!ChannelChecker.isVariantF(context.getPackageName()) &&
                            !ChannelChecker.isVariantO(context.getPackageName()) &&
                            !ChannelChecker.isVariantP(context.getPackageName())) {
                        // The value is the 1-based row number, so row 0 sends "1" with this key
                        // before the listener receives the filter name.
                        BitmapLoader.notifyPair(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                        if (listener != null) {
                            listener.onFilterSelected(currentItem.name);
                        }
                    } else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                            // every fifth click may show the rating dialog, if the last one is over 600 seconds old
                            RatingDialog.ratingDialogCount++;
                            // RatingDialog.ratingDialogCount is a static counter shared by both
                            // click listeners and the thumbnail download path, so taps on
                            // different rows and adapters add to the same count. On the fifth tap
                            // it is reset either way: if the dialog is shown, that tap does not
                            // apply the filter; if the last dialog is 600 seconds old or less, the
                            // tap applies the filter as usual.
                            if (RatingDialog.ratingDialogCount == 5) {
                                long pastTime = System.currentTimeMillis() -
                                        PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L);
                                // Integer division truncates to whole seconds: 700,000 ms gives
                                // 700, which passes, while 600,999 ms gives 600, which does not. A
                                // time never stored reads as 0, so the elapsed value becomes the
                                // current epoch time and the first check passes.
                                if (pastTime / 1000L > 600L) {
                                    RatingDialog.ratingDialogCount = 0;
                                    RatingDialog.showPrimeRatingDialog(context);
                                    // The show time is written only after the dialog is shown, so
                                    // the next fifth tap measures its 600-second gap from this
                                    // moment; apply() saves asynchronously.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                } else {
                                    RatingDialog.ratingDialogCount = 0;
                                    BitmapLoader.notifyPair(context, "main_click_livestore_apply_para",
                                            String.valueOf(position + 1));
                                    if (listener != null) {
                                        listener.onFilterSelected(currentItem.name);
                                    }
                                }
                            } else {
                                BitmapLoader.notifyPair(context, "main_click_livestore_apply_para",
                                        String.valueOf(position + 1));
                                if (listener != null) {
                                    listener.onFilterSelected(currentItem.name);
                                }
                            }
                        } else {
                            BitmapLoader.notifyPair(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                            if (listener != null) {
                                listener.onFilterSelected(currentItem.name);
                            }
                        }
                    } else {
                        BitmapLoader.notifyPair(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                        if (listener != null) {
                            listener.onFilterSelected(currentItem.name);
                        }
                    }
                }
            });

            // Thumbnail taps first split on currentItem.downloaded: a downloaded item follows
            // exactly the apply-icon routing, and an item that is not downloaded goes to
            // downloading or to a prime or rating prompt, chosen by variant and purchase flags.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentItem.downloaded) {
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("main_filter_more", false)) {
                            switch (position) {
                                case 0: {
                                    Intent intent = new Intent("click_filter_retro");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 1: {
                                    Intent intent = new Intent("click_filter_classic");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 2: {
                                    Intent intent = new Intent("click_filter_festive");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 3: {
                                    Intent intent = new Intent("click_filter_blonde");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 4: {
                                    Intent intent = new Intent("click_filter_mellow");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 5: {
                                    Intent intent = new Intent("click_filter_seaside");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 6: {
                                    Intent intent = new Intent("click_filter_foodie");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 7: {
                                    Intent intent = new Intent("click_filter_chromatic");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 8: {
                                    Intent intent = new Intent("click_filter_minimumism");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 9: {
                                    Intent intent = new Intent("click_filter_vibrant");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                                case 10: {
                                    Intent intent = new Intent("click_filter_season");
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    break;
                                }
                            }

                            Intent intent = new Intent("finish_filtershop_activity");
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        } else if (!ChannelChecker.isVariantF(context.getPackageName()) &&
                                !ChannelChecker.isVariantO(context.getPackageName()) &&
                                !ChannelChecker.isVariantP(context.getPackageName())) {
                            BitmapLoader.notifyPair(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                            if (listener != null) {
                                listener.onFilterSelected(currentItem.name);
                            }
                        } else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                                !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                                RatingDialog.ratingDialogCount++;
                                if (RatingDialog.ratingDialogCount == 5) {
                                    long pastTime = System.currentTimeMillis() -
                                            PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L);
                                    if (pastTime / 1000L > 600L) {
                                        RatingDialog.ratingDialogCount = 0;
                                        RatingDialog.showPrimeRatingDialog(context);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                .putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                .putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                    } else {
                                        RatingDialog.ratingDialogCount = 0;
                                        BitmapLoader.notifyPair(context, "main_click_livestore_apply_para",
                                                String.valueOf(position + 1));
                                        if (listener != null) {
                                            listener.onFilterSelected(currentItem.name);
                                        }
                                    }
                                } else {
                                    BitmapLoader.notifyPair(context, "main_click_livestore_apply_para",
                                            String.valueOf(position + 1));
                                    if (listener != null) {
                                        listener.onFilterSelected(currentItem.name);
                                    }
                                }
                            } else {
                                BitmapLoader.notifyPair(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                                if (listener != null) {
                                    listener.onFilterSelected(currentItem.name);
                                }
                            }
                        } else {
                            BitmapLoader.notifyPair(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                            if (listener != null) {
                                listener.onFilterSelected(currentItem.name);
                            }
                        }
                    } else if (!ChannelChecker.isVariantH(context.getPackageName()) &&
                            !ChannelChecker.isVariantB(context.getPackageName()) &&
                            !ChannelChecker.isVariantE(context.getPackageName()) &&
                            !ChannelChecker.isVariantM(context.getPackageName()) &&
                            !ChannelChecker.isVariantN(context.getPackageName()) &&
                            !ChannelChecker.isVariantJ(context.getPackageName()) &&
                            !ChannelChecker.isVariantK(context.getPackageName()) &&
                            !ChannelChecker.isVariantL(context.getPackageName()) &&
                            !ChannelChecker.isVariantI(context.getPackageName()) &&
                            !ChannelChecker.isVariantA(context.getPackageName()) &&
                            !ChannelChecker.isVariantC(context.getPackageName())) {
                        // Without the remove-ad or monthly purchase flag, a per-filter unlock key
                        // still allows the download; otherwise variants other than F, O and P get
                        // the prime broadcast, and F, O and P go through the rating dialog.
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                                !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_filter_" + (position + 1), false)) {
                                // Returns early while the item is flagged as downloading, so
                                // repeated taps on a row already in progress start no second
                                // request.
                                if (currentItem.downloading) {
                                    return;
                                }
                                // A download start always follows this order: notifyPair with
                                // "title-subtitle" (title "Film" and subtitle "Classic" give
                                // "Film-Classic"), record the item in downloadedFilters, start
                                // this row's animation, then pass its transition view and item to
                                // the listener.
                                BitmapLoader.notifyPair(context, "filter_store_download_para", currentItem.title + "-" + currentItem.subtitle);
                                downloadedFilters.add(currentItem);
                                showAnimatedPreview(holder);
                                if (listener != null) {
                                    listener.onFilterDownloadRequested(holder.transitionView, currentItem);
                                }
                            } else if (!ChannelChecker.isVariantF(context.getPackageName()) &&
                                    !ChannelChecker.isVariantO(context.getPackageName()) &&
                                    !ChannelChecker.isVariantP(context.getPackageName())) {
                                // Sends no download request; the broadcast stays inside the app,
                                // as every broadcast here does.
                                Intent intent = new Intent("show_prime_view");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            } else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                                    !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                                    // The first such tap only shows the rating dialog and sets
                                    // "prime_first_show_mix_rate_dialog", so no download starts on
                                    // it. Later taps use the shared counter: the fifth tap shows
                                    // the dialog when more than 600 seconds have passed, and every
                                    // other tap starts the download.
                                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                                        RatingDialog.showPrimeRatingDialog(context);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                .putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                .putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                    } else {
                                        RatingDialog.ratingDialogCount++;
                                        if (RatingDialog.ratingDialogCount == 5) {
                                            long pastTime = System.currentTimeMillis() -
                                                    PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L);
                                            if (pastTime / 1000L > 600L) {
                                                RatingDialog.ratingDialogCount = 0;
                                                RatingDialog.showPrimeRatingDialog(context);
                                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                        .putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                        .putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                            } else {
                                                // The counter is reset before the downloading check,
                                                // so a fifth tap on a row already in progress still
                                                // restarts the count of five.
                                                RatingDialog.ratingDialogCount = 0;
                                                if (currentItem.downloading) {
                                                    return;
                                                }
                                                BitmapLoader.notifyPair(context, "filter_store_download_para", currentItem.title + "-" + currentItem.subtitle);
                                                downloadedFilters.add(currentItem);
                                                showAnimatedPreview(holder);
                                                if (listener != null) {
                                                    listener.onFilterDownloadRequested(holder.transitionView, currentItem);
                                                }
                                            }
                                        } else {
                                            if (currentItem.downloading) {
                                                return;
                                            }
                                            BitmapLoader.notifyPair(context, "filter_store_download_para", currentItem.title + "-" + currentItem.subtitle);
                                            downloadedFilters.add(currentItem);
                                            showAnimatedPreview(holder);
                                            if (listener != null) {
                                                listener.onFilterDownloadRequested(holder.transitionView, currentItem);
                                            }
                                        }
                                    }
                                } else {
                                    // When "prime_is_need_to_show_rate_dialog" is false the rating
                                    // dialog is skipped and the download starts at once.
                                    if (currentItem.downloading) {
                                        return;
                                    }
                                    BitmapLoader.notifyPair(context, "filter_store_download_para", currentItem.title + "-" + currentItem.subtitle);
                                    downloadedFilters.add(currentItem);
                                    showAnimatedPreview(holder);
                                    if (listener != null) {
                                        listener.onFilterDownloadRequested(holder.transitionView, currentItem);
                                    }
                                }
                            } else {
                                if (currentItem.downloading) {
                                    return;
                                }
                                BitmapLoader.notifyPair(context, "filter_store_download_para", currentItem.title + "-" + currentItem.subtitle);
                                downloadedFilters.add(currentItem);
                                showAnimatedPreview(holder);
                                if (listener != null) {
                                    listener.onFilterDownloadRequested(holder.transitionView, currentItem);
                                }
                            }
                        } else {
                            // Either purchase flag lets variants outside the named groups download
                            // without a per-filter key or any prompt.
                            if (currentItem.downloading) {
                                return;
                            }
                            BitmapLoader.notifyPair(context, "filter_store_download_para", currentItem.title + "-" + currentItem.subtitle);
                            downloadedFilters.add(currentItem);
                            showAnimatedPreview(holder);
                            if (listener != null) {
                                listener.onFilterDownloadRequested(holder.transitionView, currentItem);
                            }
                        }
                    } else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                        // For the named variants without a purchase flag, H, B, E, M, N and J get
                        // the prime broadcast and no download, while K, L, I, A and C download;
                        // for example, a variant-C tap on a locked thumbnail starts the animation
                        // and the request.
                        if (!ChannelChecker.isVariantK(context.getPackageName()) &&
                                !ChannelChecker.isVariantL(context.getPackageName()) &&
                                !ChannelChecker.isVariantI(context.getPackageName()) &&
                                !ChannelChecker.isVariantA(context.getPackageName()) &&
                                !ChannelChecker.isVariantC(context.getPackageName())) {
                            Intent intent = new Intent("show_prime_view");
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        } else {
                            if (currentItem.downloading) {
                                return;
                            }
                            BitmapLoader.notifyPair(context, "filter_store_download_para", currentItem.title + "-" + currentItem.subtitle);
                            downloadedFilters.add(currentItem);
                            showAnimatedPreview(holder);
                            if (listener != null) {
                                listener.onFilterDownloadRequested(holder.transitionView, currentItem);
                            }
                        }
                    } else {
                        // With a purchase flag, any named variant downloads directly, subject only
                        // to the in-progress check.
                        if (currentItem.downloading) {
                            return;
                        }
                        BitmapLoader.notifyPair(context, "filter_store_download_para", currentItem.title + "-" + currentItem.subtitle);
                        downloadedFilters.add(currentItem);
                        showAnimatedPreview(holder);
                        if (listener != null) {
                            listener.onFilterDownloadRequested(holder.transitionView, currentItem);
                        }
                    }
                }
            });
        }
    }

    /**
     * Leaves the apply cell as the only visible one of the three. The animation is stopped before
     * its cell is hidden so a recycled row does not keep animating out of sight.
     */
    private void showStaticPreview(FilterViewHolder holder) {
        ((View) holder.lockIcon.getParent()).setVisibility(View.GONE);
        holder.transitionView.stopAnimations();
        ((View) holder.transitionView.getParent()).setVisibility(View.GONE);
        ((View) holder.actionIcon.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * The transition cell is made visible before startAnimations, so the animation runs in a shown
     * view while the lock and apply cells are hidden.
     */
    private void showAnimatedPreview(FilterViewHolder holder) {
        ((View) holder.lockIcon.getParent()).setVisibility(View.GONE);
        ((View) holder.transitionView.getParent()).setVisibility(View.VISIBLE);
        holder.transitionView.startAnimations();
        ((View) holder.actionIcon.getParent()).setVisibility(View.GONE);
    }

    /**
     * Shows only the lock/download cell and stops any animation a recycled holder was running.
     * Each of the three helpers sets all three parent cells, so whichever runs last decides the
     * row's state.
     */
    private void showDownloadIcon(FilterViewHolder holder) {
        ((View) holder.lockIcon.getParent()).setVisibility(View.VISIBLE);
        holder.transitionView.stopAnimations();
        ((View) holder.actionIcon.getParent()).setVisibility(View.GONE);
        ((View) holder.transitionView.getParent()).setVisibility(View.GONE);
    }

    /**
     * After this, no item counts as downloading and downloadedFilters is empty, so the rebind
     * shows rows that are not downloaded with the download icon and onViewAttachedToWindow stops
     * restarting animations.
     */
    public void clearDownloadedFilters() {
        downloadedFilters.clear();
        for (FilterItem item: filters) {
            item.downloading = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Does not rebind, so rows already on screen pick up the change only at their next bind or
     * reattach.
     */
    public void enableAnimation() {
        animationEnabled = true;
    }

    /**
     * Rebinds every row, so items still flagged as downloading fall through to their downloaded
     * state or to the download icon.
     */
    public void disableAnimation() {
        animationEnabled = false;
        notifyDataSetChanged();
    }

    /**
     * Passing null is allowed; every call site checks for null and then skips the callback, though
     * the analytics call and visibility changes before it still run.
     */
    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the first item whose name equals filterName, marks it as downloaded, clears its
     * downloading flag, sets its unlock flag and removes it from downloadedFilters. The whole list
     * is rebound even when no item matches. A null filterName throws NullPointerException at
     * equals once the list is not empty.
     */
    public void markUnlocked(String filterName) {
        int i = 0;
        while (i < filters.size()) {
            FilterItem item = filters.get(i);
            if (item != null && filterName.equals(item.name)) {
                item.downloading = false;
                item.downloaded = true;
                unlockedFlags[i] = 1;
                downloadedFilters.remove(item);
                break;
            }
            i++;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the count fixed in the constructor, not filters.size(), so the list must hold at
     * least that many items for binding to succeed.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Every position reports TYPE_ITEM, so each row is inflated as a filter row and bound by
     * bindFilterItem.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The casts depend on onCreateViewHolder having built the matching holder class for the
        // same view type.
        if (viewType == TYPE_HEADER) {
             bindHeader((HeaderViewHolder) holder, position);
        } else if (viewType == TYPE_ITEM) {
             // Any failure while binding, including running out of memory, is passed on to the
             // caller.
             try {
                 bindFilterItem((FilterViewHolder) holder, position);
             } catch (Exception | OutOfMemoryError e) {
                 throw e;
             }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view to the parent itself; the
     * parent is passed only so the layout parameters are resolved against it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext())
                .inflate(EditResourceIds.filterShopHeader, parent, false);
            return new HeaderViewHolder(headerView);
        }
        try {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(EditResourceIds.filterShopItem, parent, false);
            return new FilterViewHolder(itemView);
        } catch (Exception | OutOfMemoryError e) {
            throw e;
        }
    }

    /**
     * Restarts the animation for a row that comes back on screen while its item is still
     * downloading, since its animation may have stopped while it was detached. It does nothing
     * when no download was started here or animations are off, and it assumes the holder is a
     * FilterViewHolder.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (downloadedFilters.size() == 0) {
            return;
        }
        // The holder's current adapter position is used to look up the item, so the animation
        // state follows the data rather than the recycled view.
        int position = holder.getAdapterPosition();
        FilterItem item = filters.get(position);
        if (item == null) {
            return;
        }
        FilterViewHolder filterHolder = (FilterViewHolder) holder;
        if (item.downloading && animationEnabled) {
            showAnimatedPreview(filterHolder);
        }
    }

    /**
     * Sets nothing, so a header keeps the content from its inflated layout.
     */
    private void bindHeader(HeaderViewHolder holder, int position) {

    }

    /**
     * Looks up the header's icon and title once, when it is created.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(ViewIds.headerIcon);
            title = (TextView) itemView.findViewById(ViewIds.headerTitle);
        }
    }

    /**
     * Looks up each row's views once, when the holder is created. The lock icon, transition view
     * and apply icon must each sit inside their own parent cell, because the three visibility
     * helpers show and hide those parents rather than the views themselves.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView nameText;
        public TextView descText;
        public TextView countText;
        public RecyclingTransitionView transitionView;
        public ImageView lockIcon;
        public ImageView actionIcon;
        public ImageView badge;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(ViewIds.filterThumbnail);
            nameText = (TextView) itemView.findViewById(ViewIds.filterName);
            descText = (TextView) itemView.findViewById(ViewIds.filterDescription);
            countText = (TextView) itemView.findViewById(ViewIds.filterCount);
            transitionView = (RecyclingTransitionView) itemView.findViewById(ViewIds.filterTransition);
            lockIcon = (ImageView) itemView.findViewById(ViewIds.filterDownload);
            actionIcon = (ImageView) itemView.findViewById(ViewIds.filterApply);
            badge = (ImageView) itemView.findViewById(ViewIds.filterBadge);
            // The font is applied here rather than during binding, so each inflated row gets it
            // once and keeps it through recycling.
            nameText.setTypeface(typeface);
            descText.setTypeface(typeface);
            countText.setTypeface(typeface);
        }
    }
}
