/*
 * Shows the tiles of one template category, chosen from five fixed rows of icons and titles, and
 * reports a tapped tile's title to a listener. setCategory picks the row and refreshes the whole
 * list. getItemCount and onBindViewHolder both index the current row by adapter position. A tap
 * plays a shrink-and-restore press animation and calls the listener when it finishes.
 */
package com.bramerel.collage.photo.grid.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.code.util.DensityUtil;

import poster.maker.art.design.R;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {
    private Context context;
    /**
     * Row i holds the icons for category i. Each row must be as long as the matching titles row
     * (14, 12, 6, 8 and 5 entries), because the item count comes from titles.
     */
    private int[][] iconResIds;
    /**
     * Display labels, some with line breaks for two-line tiles; the same string, breaks included,
     * is what the listener receives.
     */
    private String[][] titles;
    /**
     * Category index into both arrays, from 0 to 4; starts at 0.
     */
    private int currentCategory;
    private TitleItemClickListener itemClickListener;

    public TitleAdapter(Context context) {
        this.context = context;
        iconResIds = new int[][]{
                new int[]{R.drawable.ic_whatsapp_story, R.drawable.ic_instagram, R.drawable.ic_instagram_reel,
                        R.drawable.ic_instagram_post, R.drawable.ic_facebook, R.drawable.ic_facebook_cover, R.drawable.ic_youtube,
                        R.drawable.ic_facebook_ad, R.drawable.ic_twitter, R.drawable.ic_twitter_header, R.drawable.ic_linkedin_banner,
                        R.drawable.ic_pinterest, R.drawable.ic_blog_banner, R.drawable.ic_blog_graphic},
                new int[]{R.drawable.ic_poster, R.drawable.ic_flyer, R.drawable.ic_menu,
                        R.drawable.ic_logo, R.drawable.ic_business_card, R.drawable.ic_coupon, R.drawable.ic_banner_ad, R.drawable.ic_ticket, R.drawable.ic_brochures, R.drawable.ic_newsletters, R.drawable.ic_infographics, R.drawable.ic_sighs},
                new int[]{R.drawable.ic_resume, R.drawable.ic_plan, R.drawable.ic_report,
                        R.drawable.ic_letters, R.drawable.ic_memo, R.drawable.ic_certificate},
                new int[]{R.drawable.ic_collage, R.drawable.ic_wallpaper, R.drawable.ic_day_sign, R.drawable.ic_holiday_poster, R.drawable.ic_video_frame,
                        R.drawable.ic_bookmark, R.drawable.ic_invitation, R.drawable.ic_greeting_card},
                new int[]{R.drawable.ic_app_logo, R.drawable.ic_feature_banner, R.drawable.ic_app_poster_9_16, R.drawable.ic_app_poster_16_9, R.drawable.ic_app_poster}

        };

        titles = new String[][]{
                new String[]{"WhatsApp\n Story", "Instagram\n Story", "Instagram\n Reel",
                        "Instagram\n Post", "Facebook\n Post", "Facebook\n Cover", "Youtube\n Thumbnail",
                        "Facebook\n AD", "Twitter\n Post", "Twitter\n Header", "LinkedIn\n Banner", "Pinterest\n Pin",
                        "Blog\n Banner", "Blog\n Graphic"},
                new String[]{"Poster", "Flyer", "Menu", "Logo", "Business\n Card", "Coupon", "Banner AD", "Ticket", "Brochures", "Newsletters", "Infographics", "Sighs"},
                new String[]{"Resume", "Plan", "Report", "Letters",
                        "Memo", "Certificate"},
                new String[]{"Collage", "Wallpaper", "Day Sign", "Holiday\n Poster", "Video\n Frame",
                        "Bookmark", "Invitation", "Card"},
                new String[]{"App Logo", "Feature Banner", "App Poster(9:16)", "App Poster(16:9)", "App Poster"}

        };

    }

    /**
     * A value outside 0 to 4 makes getItemCount throw ArrayIndexOutOfBoundsException on the next
     * layout pass.
     */
    public void setCategory(int category) {
        currentCategory = category;
        notifyDataSetChanged();
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_template_title_layout, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, final int position) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.titleCard.getLayoutParams();
        // Every case from 0 to 4 sets the same height from DensityUtil.dp2px(80.0F); any other
        // value keeps the height the layout already has.
        switch (currentCategory) {
            case 0:
                layoutParams.height = DensityUtil.dp2px(80.0F);
                break;
            case 1:
            case 2:
            case 3:
            case 4:

                layoutParams.height = DensityUtil.dp2px(80.0F);
                break;
            default:
                break;
        }
        holder.titleCard.setLayoutParams(layoutParams);
        // Example: with category 2 and position 1, the tile shows ic_plan and the title "Plan".
        holder.titleImage.setImageResource(iconResIds[currentCategory][position]);
        holder.titleText.setText(titles[currentCategory][position]);

        // Taps are not debounced, so each quick tap starts its own animation, and each of those
        // animations calls the listener when it ends.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tappedTitle = titles[currentCategory][position];
                ObjectAnimator an1 = ObjectAnimator.ofFloat(holder.rootLayout, "scaleX", new float[]{1.0F, 0.95F});
                ObjectAnimator an2 = ObjectAnimator.ofFloat(holder.rootLayout, "scaleX", new float[]{0.95F, 1.0F});
                ObjectAnimator an3 = ObjectAnimator.ofFloat(holder.rootLayout, "scaleY", new float[]{1.0F, 0.95F});
                ObjectAnimator an4 = ObjectAnimator.ofFloat(holder.rootLayout, "scaleY", new float[]{0.95F, 1.0F});
                an4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The title is taken when the item is tapped, so a category switch
                        // during the animation does not change what the listener receives.
                        try {
                            // A missing listener is skipped, and any exception thrown by the
                            // listener is swallowed.
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(tappedTitle);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                AnimatorSet as = new AnimatorSet();
                // Shrink to 95% on both axes, then restore; each step lasts 200 ms.
                as.play(an1).with(an3).before(an2).before(an4);
                as.setDuration(200);
                as.start();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Sets how many positions exist, so the current row of iconResIds must have at least this
        // many entries.
        return titles[currentCategory].length;
    }

    public void setOnItemViewClickListener(TitleItemClickListener itemViewClickListener) {
        this.itemClickListener = itemViewClickListener;
    }


    public interface TitleItemClickListener {
        /**
         * Receives the label exactly as displayed, e.g. "Business\n Card" with its line break.
         */
        void onItemClick(String categoryTitle);
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its layout params are cast to LinearLayout.LayoutParams during binding, so its parent in
         * the item layout must be a LinearLayout.
         */
        private View titleCard;
        private ImageView titleImage;
        private TextView titleText;
        private View rootLayout;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleCard = itemView.findViewById(R.id.title_card_container);
            titleImage = itemView.findViewById(R.id.title_image);
            titleText = itemView.findViewById(R.id.title_name_text);
            rootLayout = itemView.findViewById(R.id.root_rl);
        }

    }
}
