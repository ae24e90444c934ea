/*
 * Shows the user's saved designs in a RecyclerView. Each row gets a thumbnail decoded from the
 * bean's file path at half resolution, the design name, its sort label and a size text. The size
 * text is looked up by sort in a fixed table, or else built from the bean's own width and height.
 * Tapping a row plays a 400 ms shrink-and-restore animation and then reports the position to the
 * OnItemClickListener. The edit button reports the position to the OnEditClickListener right away.
 * One listener of each kind is stored on the adapter and shared by all rows, so they should be set
 * before rows can be tapped.
 */
package com.bramerel.collage.photo.grid.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.MediaStoreHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.collage.bean.MyPosterBean;
import com.image.singleselector.file.ImageUtil;

import java.util.List;
import java.util.Locale;

import poster.maker.art.design.R;

public class MyPosterAdapter extends RecyclerView.Adapter<MyPosterAdapter.MyPosterViewHolder> {
    private Activity activity;
    private List<MyPosterBean> posters;
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private int screenWidth;
    private OnItemClickListener onItemClickListener;
    private OnEditClickListener onEditClickListener;
    private RequestOptions requestOptions;

    public MyPosterAdapter(Activity activity, List<MyPosterBean> posters) {
        this.activity = activity;
        this.posters = posters;
        requestOptions = new RequestOptions();
        // Glide options with no memory or disk caching, no animation, center-crop, a placeholder
        // drawable and a fixed 430 × 430 target size.
        requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop().placeholder(R.drawable.shape_placeholder_image).override(430, 430);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // A sample size of 2 decodes every thumbnail at half width and half height, which is a
        // quarter of the pixels. For example, a 1080 × 1920 file becomes a 540 × 960 bitmap.
        decodeOptions.inSampleSize = 2;
    }

    @NonNull
    @Override
    public MyPosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_my_poster_item, parent, false);
        return new MyPosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyPosterViewHolder holder, int position) {
        // Both exceptions and OutOfMemoryError are swallowed. If a step fails, every later step in
        // this bind is skipped, including the text updates and the listener setup. The recycled
        // holder then keeps whatever those views and listeners held from its previous bind.
        try {
            if (posters != null && posters.size() != 0) {
                String filePath = posters.get(position).getBitmap();

                // Android 10 及以上: 应用目录内且不在公共目录的文件直接解码, 否则交由 MediaStoreHelper 读取
                if (Build.VERSION.SDK_INT >= 29) {
                    if (filePath.contains(activity.getPackageName()) && !ImageUtil.isInPublicFolder(filePath)) {
                        holder.posterThumbnail.setImageBitmap(BitmapFactory.decodeFile(filePath, decodeOptions));
                    } else {
                        holder.posterThumbnail.setImageBitmap(MediaStoreHelper.loadBitmapWithOptions(activity, filePath, decodeOptions));
                    }
                } else {
                    // Below API 29, every path is decoded directly with the same half-size
                    // options, whatever folder it is in.
                    holder.posterThumbnail.setImageBitmap(BitmapFactory.decodeFile(filePath, decodeOptions));
                }

                holder.posterName.setText(posters.get(position).getName());
                holder.sortText.setText(posters.get(position).getSort());
                //获取尺寸信息
                if (TextUtils.isEmpty(posters.get(position).getSort())) {
                    // A null or empty sort shows "? × ?"; the listeners below are still attached.
                    holder.sizeText.setText("? × ?");
                } else {
                    switch (posters.get(position).getSort().toLowerCase(Locale.ENGLISH)) {
                        case "collage":
                        case "whatsapp story":
                        case "instagram story":
                        case "instagram reel":
                        case "video frame":
                            // Several sorts share one label. Units differ by kind: pixels for
                            // screen formats, and centimetres, millimetres or inches for print
                            // formats.
                            holder.sizeText.setText("1080 px × 1920 px");
                            break;
                        case "wallpaper":
                            holder.sizeText.setText("1080 px × 1920 px");
                            break;
                        case "instagram post":
                            holder.sizeText.setText("1080 px × 1080 px");
                            break;
                        case "logo":
                            holder.sizeText.setText("500 px × 500 px");
                            break;
                        case "holiday poster":
                        case "day sign":
                            holder.sizeText.setText("1080 px × 1920 px");
                            break;
                        case "facebook post":
                            holder.sizeText.setText("1080 px × 905 px");
                            break;
                        case "facebook cover":
                            holder.sizeText.setText("1640 px × 924 px");
                            break;
                        case "youtube thumbnail":
                            holder.sizeText.setText("1280 px × 720 px");
                            break;
                        case "facebook ad":
                            holder.sizeText.setText("1200 px × 628 px");
                            break;
                        case "twitter post":
                            holder.sizeText.setText("1024 px × 512 px");
                            break;
                        case "linkedin banner":
                            holder.sizeText.setText("1584 px × 396 px");
                            break;
                        case "poster":
                            holder.sizeText.setText("42 cm × 59.4 cm");
                            break;
                        case "flyer":
                            holder.sizeText.setText("210 mm × 297 mm");
                            break;
                        case "menu":
                            holder.sizeText.setText("210 mm × 297 mm");
                            break;
                        case "resume":
                            holder.sizeText.setText("210 mm × 297 mm");
                            break;
                        case "plan":
                            holder.sizeText.setText("210 mm × 297 mm");
                            break;
                        case "report":
                            holder.sizeText.setText("210 mm × 297 mm");
                            break;
                        case "letters":
                            holder.sizeText.setText("210 mm × 297 mm");
                            break;
                        case "memo":
                            holder.sizeText.setText("210 mm × 297 mm");
                            break;
                        case "business card":
                            holder.sizeText.setText("8.5 cm × 5 cm");
                            break;
                        case "coupon":
                        case "greeting card":
                            holder.sizeText.setText("14.8 cm × 10.5 cm");
                            break;
                        case "ticket":
                            holder.sizeText.setText("21.59 cm × 6.985 cm");
                            break;
                        case "banner ad":
                            holder.sizeText.setText("1200 px × 628 px");
                            break;
                        case "pinterest pin":
                            holder.sizeText.setText("1000 px × 1500 px");
                            break;
                        case "blog graphic":
                            holder.sizeText.setText("800 px × 1200 px");
                            break;
                        case "blog banner":
                            holder.sizeText.setText("2240 px × 1260 px");
                            break;
                        case "twitter header":
                            holder.sizeText.setText("1500 px × 500 px");
                            break;
                        case "certificate":
                            holder.sizeText.setText("29.7 cm × 21 cm");
                            break;
                        case "bookmark":
                            holder.sizeText.setText("2 in × 6 in");
                            break;
                        case "invitation":
                            holder.sizeText.setText("5 in × 7 in");
                            break;
                        case "brochures":
                            holder.sizeText.setText("11 in × 8.5 in");
                            break;
                        case "newsletters":
                            holder.sizeText.setText("8.5 in × 11 in");
                            break;
                        case "infographics":
                            holder.sizeText.setText("800 px × 2000 px");
                            break;
                        case "sighs":
                            holder.sizeText.setText("24 in × 18 in");
                            break;
                        case "app logo":
                            holder.sizeText.setText("512 px × 512 px");
                            break;
                        case "feature banner":
                            holder.sizeText.setText("1024 px × 500 px");
                            break;
                        case "app poster(9:16)":
                            holder.sizeText.setText("1080 px × 1920 px");
                            break;
                        case "app poster(16:9)":
                            holder.sizeText.setText("1920 px × 1080 px");
                            break;
                        case "app poster":
                            holder.sizeText.setText("2160 px × 1920 px");
                            break;
                        default:
                            // Any sort not listed falls back to the bean's width and height, each
                            // cast to int so any fractional part is dropped. This text has no
                            // space before "px", unlike the fixed labels.
                            holder.sizeText.setText((int) posters.get(position).getWidth() + "px × " + (int) posters.get(position).getHeight() + "px");
                            break;
                    }
                }
            }

            /*
             * 处理点击事件
             * */
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first and third animators shrink X and Y to 95% together. The second and
                    // fourth animators then restore both axes to full size.
                    ObjectAnimator scaleAnimation1 = ObjectAnimator.ofFloat(holder.itemLayout, "scaleX", 1.0f, 0.95f);
                    ObjectAnimator scaleAnimation2 = ObjectAnimator.ofFloat(holder.itemLayout, "scaleX", 0.95f, 1.0f);
                    ObjectAnimator scaleAnimation3 = ObjectAnimator.ofFloat(holder.itemLayout, "scaleY", 1.0f, 0.95f);
                    ObjectAnimator scaleAnimation4 = ObjectAnimator.ofFloat(holder.itemLayout, "scaleY", 0.95f, 1.0f);
                    // The listener sits on the last Y animator, so it fires only during the
                    // restore phase. The row is disabled when that phase starts and re-enabled
                    // when it ends, just before the click is reported.
                    scaleAnimation4.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            try {
                                holder.itemLayout.setEnabled(true);
                                // This reports the position captured when the row was bound. Any
                                // exception here, including one from an unset or failing listener,
                                // is swallowed.
                                onItemClickListener.onItemClick(position);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            holder.itemLayout.setEnabled(false);
                        }
                    });
                    AnimatorSet scaleAnimationSet = new AnimatorSet();
                    // Animators one and three run together. Both "before" calls are anchored on
                    // animator one, so animators two and four start together once it ends.
                    scaleAnimationSet.play(scaleAnimation1).with(scaleAnimation3).before(scaleAnimation2).before(scaleAnimation4);
                    // The set's duration overrides each child's duration, so each phase takes 200
                    // ms and the whole press takes 400 ms.
                    scaleAnimationSet.setDuration(200);
                    scaleAnimationSet.start();
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike a row tap, the edit tap plays no animation and reports the bind-time
                    // position at once.
                    onEditClickListener.onEditClick(position);
                }
            });
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called for it.
        return posters == null ? 0 : posters.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        onEditClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnEditClickListener {
        void onEditClick(int position);
    }

    /**
     * Looks up the row's views once when a row layout is inflated. Every later bind of that row
     * reuses them.
     */
    static class MyPosterViewHolder extends RecyclerView.ViewHolder {
        private ImageView posterThumbnail;
        private RelativeLayout itemLayout;
        private FrameLayout editButton;
        private TextView posterName;
        private TextView sortText;
        private TextView sizeText;

        public MyPosterViewHolder(@NonNull View itemView) {
            super(itemView);

            posterThumbnail = itemView.findViewById(R.id.my_poster_thumbnail);
            posterName = itemView.findViewById(R.id.poster_name_tv);
            sortText = itemView.findViewById(R.id.tv_mydesign_sort);
            sizeText = itemView.findViewById(R.id.size_ratio_tv);
            itemLayout = itemView.findViewById(R.id.layout);
            editButton = itemView.findViewById(R.id.design_edit);
        }
    }
}
