/*
 * Builds the vertical home list, where each row is a category with a title, a more link and a
 * horizontal strip of shuffled template previews. setData supplies parallel per-row lists of
 * preview paths, pro flags and video flags, plus one aspect ratio per row, while setSelectedGroup
 * picks which row of the width and placeholder tables is used. Each bound row gets a new
 * PreviewAdapter that copies and shuffles its lists and sizes every image from the table width and
 * the row ratio. After a debounced press animation, it reports the tap to the ItemSelectListener
 * with the preview's index from before the shuffle, and the more link opens ShowTemplateActivity
 * for the row's title.
 */
package com.bramerel.collage.photo.grid.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.telvivo.photolib.CustomStaggeredGridLayoutManager;
import com.common.code.util.DensityUtil;
import com.bramerel.collage.photo.grid.ShowTemplateActivity;
import com.bramerel.collage.photo.grid.view.recyclerview.HeaderRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import poster.maker.art.design.R;

public class PosterHomeAdapter extends RecyclerView.Adapter<PosterHomeAdapter.PosterHomeViewHolder> {

    /**
     * Row titles indexed by adapter position; each is passed to ShowTemplateActivity as the flag
     * extra and to the row's PreviewAdapter.
     */
    private String[] titles;
    private Context context;
    /**
     * Outer lists are per row and parallel to titles; for each row, the inner pro and video lists
     * must be at least as long as the inner path list, because PreviewAdapter reads them at every
     * path index.
     */
    private ArrayList<ArrayList<String>> previewPaths;
    private ArrayList<ArrayList<Boolean>> proFlags;
    private ArrayList<ArrayList<Boolean>> videoFlags;
    /**
     * One width-to-height ratio per row; image height is the table width divided by it.
     */
    private ArrayList<Float> ratios;
    /**
     * Row of ratioResIds and sizes used on every bind, zero until setSelectedGroup changes it.
     */
    private int selectedGroup;

    /**
     * Static, so one options object is shared by every instance of this adapter and by all preview
     * adapters; each constructor reconfigures it, and each preview bind overwrites its placeholder
     * and error drawables right before loading.
     */
    private static com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();

    /**
     * Placeholder drawables indexed by group and then by row position; the rows hold 14, 12, 6, 8
     * and 5 entries, so a row position past its group's length throws inside onBindViewHolder's
     * try and that row gets no preview strip.
     */
    private int[][] ratioResIds = new int[][] {
            {R.drawable.placeholder_ratio_0_5625, R.drawable.placeholder_ratio_0_5625, R.drawable.placeholder_ratio_0_5625, R.drawable.placeholder_ratio_1, R.drawable.placeholder_ratio_1_19337,
             R.drawable.placeholder_ratio_1_77489, R.drawable.placeholder_ratio_1_77777, R.drawable.placeholder_ratio_1_91082, R.drawable.placeholder_ratio_2,
             R.drawable.placeholder_ratio_3, R.drawable.placeholder_ratio_4,  R.drawable.placeholder_ratio_0_66666,
             R.drawable.placeholder_ratio_1_77777, R.drawable.placeholder_ratio_0_66666},
            {R.drawable.placeholder_ratio_0_70707, R.drawable.placeholder_ratio_0_70707, R.drawable.placeholder_ratio_0_70707, R.drawable.placeholder_ratio_1, R.drawable.placeholder_ratio_1_7,
             R.drawable.placeholder_ratio_1_40952, R.drawable.placeholder_ratio_1_91082, R.drawable.placeholder_ratio_3_09090, R.drawable.placeholder_ratio_1_29411,
             R.drawable.placeholder_ratio_0_77272, R.drawable.placeholder_ratio_0_4,  R.drawable.placeholder_ratio_1_33333},
            {R.drawable.placeholder_ratio_0_70707, R.drawable.placeholder_ratio_0_70707, R.drawable.placeholder_ratio_0_70707, R.drawable.placeholder_ratio_0_70707,
             R.drawable.placeholder_ratio_0_70707, R.drawable.placeholder_ratio_1_41428},
            {R.drawable.placeholder_ratio_0_5625, R.drawable.placeholder_ratio_0_5625, R.drawable.placeholder_ratio_0_5625, R.drawable.placeholder_ratio_0_5625, R.drawable.placeholder_ratio_0_5625,
             R.drawable.placeholder_ratio_0_33333, R.drawable.placeholder_ratio_0_7145, R.drawable.placeholder_ratio_1_40952},
            {R.drawable.placeholder_ratio_1, R.drawable.placeholder_ratio_2_048, R.drawable.placeholder_ratio_0_5625, R.drawable.placeholder_ratio_1_77777,
             R.drawable.placeholder_ratio_1_125}
    };
    /**
     * Pixel width of each preview image, in the same shape as ratioResIds; every entry is 108 dp
     * converted to pixels.
     */
    private int[][] sizes;

    /**
     * Must be set through setActivity before the more link is tapped, since openTemplate calls
     * overridePendingTransition on it.
     */
    private Activity       activity;
    private ItemSelectListener        itemListener;

    public PosterHomeAdapter(Context context) {
        this.context = context;
        previewPaths = new ArrayList<>();
        int stanWidth = DensityUtil.dpToPx(108.0f);
        sizes = new int[][]{
                {stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth,
                        stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth},
                {stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth,
                        stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth},
                {stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth},
                {stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth, stanWidth},
                {stanWidth, stanWidth, stanWidth, stanWidth, stanWidth}
        };

        // Keeps every disk cache strategy but skips the memory cache; previews are center-cropped
        // and decoded at 250 by 250 pixels.
        requestOptions.skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .override(250, 250);
    }

    /**
     * Opens the template screen for one row, passing its title as the flag extra, and plays the
     * activity_in enter animation with no exit animation.
     */
    private void openTemplate(int index, View view) {
        Intent intent = new Intent(context, ShowTemplateActivity.class);
        intent.putExtra("flag", titles[index]);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_in, 0);
    }

    @NonNull
    @Override
    public PosterHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_poster_home, parent, false);
        return new PosterHomeViewHolder(inflate, context);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterHomeViewHolder holder, int position) {
        try {
            // The Greeting Card title shows as Card on screen; every other title shows unchanged.
            if (titles[position].equals("Greeting Card")) {
                holder.subtitle.setText("Card");
            } else {
                holder.subtitle.setText(titles[position]);
            }

            // Bound before the null check so the more link works even when a row has no preview
            // data.
            holder.moreText.setOnClickListener(view -> openTemplate(position, view));
            if (previewPaths == null || proFlags == null) {
                return;
            }
            // A new PreviewAdapter is built on every bind, so a row's previews are reshuffled each
            // time it is rebound, for example after scrolling back into view or after setData.
            PreviewAdapter previewAdapter = new PreviewAdapter(context, titles[position], sizes[selectedGroup][position], ratioResIds[selectedGroup][position],
                    ratios.get(position), previewPaths.get(position), proFlags.get(position), videoFlags.get(position));
            previewAdapter.setListener(itemListener);
            previewAdapter.notifyDataSetChanged();
            holder.previewList.setAdapter(previewAdapter);
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // Row count follows previewPaths, which starts as an empty list, so the list stays blank
        // until setData.
        return previewPaths.size();
    }

    /**
     * Shows one row's previews in a horizontal strip, using its own shuffled copies of the row
     * lists so the caller's lists keep their order.
     */
    static class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {

        String title;
        float ratio;
        private int width;
        private int placeholderRes;
        ArrayList<String> previewPaths = new ArrayList<>();
        ArrayList<Boolean> proFlags = new ArrayList<>();
        ArrayList<Boolean> videoFlags = new ArrayList<>();
        /**
         * Maps each preview path to its position in the unshuffled input list, so taps report the
         * caller's index rather than the shuffled one.
         */
        HashMap<String, Integer> indexByTitle = new HashMap<>();
        ItemSelectListener        itemListener;
        private Context context;
        /**
         * Time of the last accepted tap, used to ignore taps that arrive within 1500 ms of it.
         */
        private long lastClickTime;

        public PreviewAdapter(Context context, String title, int width, int placeholder, float ratio, ArrayList<String> preview, ArrayList<Boolean> pros, ArrayList<Boolean> videos) {
            this.context = context;
            this.title = title;
            this.width = width;
            this.placeholderRes = placeholder;

            previewPaths.clear();
            for (String str : preview) {
                previewPaths.add(str);
            }

            proFlags.clear();
            for (Boolean pro : pros) {
                proFlags.add(pro);
            }

            videoFlags.clear();
            for (Boolean video : videos) {
                videoFlags.add(video);
            }

            this.ratio = ratio;
            // Paths act as map keys, so duplicate paths collapse: each keeps the flags and index
            // of its last occurrence, so paths [a, b, a] map a to index 2.
            HashMap<String, Boolean> temp = new HashMap<>();
            HashMap<String, Boolean> tempVideo = new HashMap<>();
            indexByTitle.clear();
            for (int i = 0; i < previewPaths.size(); i++) {
                temp.put(previewPaths.get(i), proFlags.get(i));
                tempVideo.put(previewPaths.get(i), videoFlags.get(i));
                indexByTitle.put(previewPaths.get(i), i);
            }

            // Shuffle the previews and rebuild the flag lists so they still match their paths
            Collections.shuffle(previewPaths);

            // Each flag is looked up again by its path after the shuffle: inputs [a, b, c] with
            // pro flags [true, false, false] shuffled to [c, a, b] give pro flags [false, true,
            // false], and indexByTitle still maps c to 2.
            proFlags.clear();
            videoFlags.clear();
            for (int i = 0; i < previewPaths.size(); i++) {
                proFlags.add(temp.get(previewPaths.get(i)));
                videoFlags.add(tempVideo.get(previewPaths.get(i)));
            }
        }

        @NonNull
        @Override
        public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_home_preview, parent, false);
            return new PreviewViewHolder(inflate);
        }

        /**
         * A tap is accepted only if more than 1500 ms have passed since the last accepted one. The
         * card then shrinks to 95 percent in X and Y and grows back, each step taking 200 ms, so
         * the listener fires when the Y scale-up ends, about 400 ms after the tap; index here is
         * the shuffled position.
         */
        private void playPressAnimation(final int index, PreviewAdapter.PreviewViewHolder holder, View view) {
            if (System.currentTimeMillis() - lastClickTime > 1500) {
                ObjectAnimator scaleDown = ObjectAnimator.ofFloat(holder.rootCard, "scaleX", 1.0f, 0.95f);
                ObjectAnimator endAnimator = ObjectAnimator.ofFloat(holder.rootCard, "scaleX", 0.95f, 1.0f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(holder.rootCard, "scaleY", 1.0f, 0.95f);
                ObjectAnimator endYAnimator = ObjectAnimator.ofFloat(holder.rootCard, "scaleY", 0.95f, 1.0f);
                endYAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        boolean isPro = proFlags.get(index);
                        // Reports the unshuffled index found through this preview's path, along
                        // with its pro flag, path, the row ratio, the row title and its video
                        // flag.
                        itemListener.onItemSelected(indexByTitle.get(previewPaths.get(index)), proFlags.get(index), previewPaths.get(index), ratio, title, videoFlags.get(index));
                    }
                });
                AnimatorSet set = new AnimatorSet();
                // Both scale-downs run together, and both scale-ups start only after scaleDown
                // ends.
                set.play(scaleDown).with(scaleDownY).before(endAnimator).before(endYAnimator);
                set.setDuration(200);
                set.start();
                lastClickTime = System.currentTimeMillis();
            }

        }

        @Override
        public void onBindViewHolder(@NonNull PreviewAdapter.PreviewViewHolder holder, int position) {
            try {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
                // Height follows the row ratio: a width of 300 px with ratio 0.75 gives a height
                // of 400 px.
                layoutParams.width = width;
                layoutParams.height = (int) (width / ratio);
                holder.image.setLayoutParams(layoutParams);

                // Set on the shared options just before this load so that it shows this row's
                // placeholder.
                requestOptions.placeholder(placeholderRes)
                        .error(placeholderRes);

                com.bumptech.glide.Glide.with(context)
                        .setDefaultRequestOptions(requestOptions)
                        .load(previewPaths.get(position))
                        .thumbnail(0.1f)
                        .into(holder.image);
                // A stored purchase or subscription flag in the default preferences hides the
                // badge; otherwise the badge shows free or pro according to the shuffled flag at
                // this position.
                boolean isPayered = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_pay_success", false) ||
                        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_sub_success", false);
                if (isPayered) {
                    holder.proBadge.setVisibility(View.GONE);
                } else {
                    if (proFlags.size() != 0) {
                        if (!proFlags.get(position)) {
                            holder.proBadge.setImageResource(R.drawable.free);
                        } else {
                            holder.proBadge.setImageResource(R.drawable.pro_sign);
                        }
                    }
                }

                if (videoFlags.get(position)) {
                    holder.videoBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.videoBadge.setVisibility(View.GONE);
                }

                // The listener captures the bind-time position, which is the shuffled index passed
                // to playPressAnimation.
                holder.image.setOnClickListener(view -> {
                    playPressAnimation(position, holder, view);
                });
            } catch (Exception e) {

            }
        }

        @Override
        public int getItemCount() {
            return previewPaths.size();
        }

        /**
         * Must be set before any press animation ends, since onAnimationEnd calls the listener
         * directly.
         */
        public void setListener(ItemSelectListener itemListener) {
            this.itemListener = itemListener;
        }

        public static class PreviewViewHolder extends RecyclerView.ViewHolder {

            /**
             * rootCard is the view scaled by the press animation, while image receives the click
             * and the Glide load.
             */
            private View rootCard;
            private ImageView image;
            private ImageView proBadge;
            private ImageView videoBadge;

            public PreviewViewHolder(View itemView) {
                super(itemView);
                rootCard = itemView.findViewById(R.id.preview_root_card);
                image = itemView.findViewById(R.id.preview_image);
                proBadge = itemView.findViewById(R.id.isPro_image);
                videoBadge = itemView.findViewById(R.id.isVideo_image);
            }
        }
    }

    public static class PosterHomeViewHolder extends RecyclerView.ViewHolder {

        private TextView subtitle;
        private TextView moreText;
        private HeaderRecyclerView previewList;

        public PosterHomeViewHolder(View itemView, Context context) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.poster_home_subtitle);
            moreText = itemView.findViewById(R.id.poster_home_more_text);
            previewList = itemView.findViewById(R.id.poster_home_preview_list);

            // One span laid out horizontally makes the previews a single scrolling strip; the
            // blank header is inflated against the list so it gets matching layout params, and it
            // sits before the first preview.
            previewList.setLayoutManager(new CustomStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            View header = LayoutInflater.from(context).inflate(R.layout.head_blank_view, previewList, false);
            previewList.addHeaderView(header);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Read only while binding, so rows already on screen keep their old widths and placeholders
     * until they are rebound.
     */
    public void setSelectedGroup(int index) {
        selectedGroup = index;
    }

    /**
     * Stores the lists by reference without copying and rebinds every row; all five arguments are
     * parallel by row position.
     */
    public void setData(String[] titles, ArrayList<ArrayList<String>> paths,
                        ArrayList<ArrayList<Boolean>> pros, ArrayList<ArrayList<Boolean>> videos, ArrayList<Float> ratios) {

        this.titles = titles;
        previewPaths = paths;
        proFlags = pros;
        videoFlags = videos;
        this.ratios = ratios;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemSelectListener listener) {
        itemListener = listener;
    }

    public interface ItemSelectListener {
        /**
         * index is the preview's position in the row's unshuffled path list, and ratioTitle
         * receives the row title.
         */
        void onItemSelected(int index, boolean isPro, String path, float ratio, String ratioTitle, boolean isTemplateVideo);
    }
}
