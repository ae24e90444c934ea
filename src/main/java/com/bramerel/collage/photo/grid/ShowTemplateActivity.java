/*
 * Shows a two-column grid of templates for one category, named by the "flag" extra, and opens the
 * editor with the chosen template and that category's canvas size. onCreate sets up the grid with
 * only a blank first cell. A worker thread then reads the cached template JSON, shuffles the
 * parsed previews and posts the new lists back to the UI thread, where TemplateAdapter reads them.
 * Adapter position 0 is the blank canvas and position n maps to index n - 1 in templateNames,
 * proFlags and videoFlags, which must keep the same length and order. Tapping a card passes a pro
 * check and then openEditor, which packs the size, flags and pre-shuffle index into an Intent for
 * PuzzleActivity. When AppSettings.mode is 0, cards can be ticked and removed from the JSON file,
 * after which the process is ended.
 */
package com.bramerel.collage.photo.grid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.util.DisplayUtils;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.online.TemplateParser;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.telvivo.photolib.util.AppSettings;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.image.singleselector.file.ImageUtil;
import com.bramerel.collage.photo.grid.settings.SettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import poster.maker.art.design.R;

public class ShowTemplateActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Preview URLs in shuffled display order; index i backs adapter position i + 1, and each URL
     * is also the Glide load source and the key into nameIndexMap.
     */
    private ArrayList<String> templateNames = new ArrayList<>();
    /**
     * Pro flag for each entry of templateNames at the same index; rebuilt after the shuffle so the
     * two stay paired.
     */
    private ArrayList<Boolean> proFlags = new ArrayList<>();
    /**
     * Video flag for each entry of templateNames at the same index, paired the same way as
     * proFlags.
     */
    private ArrayList<Boolean> videoFlags = new ArrayList<>();
    /**
     * Category label from the intent with newlines stripped; every switch compares its lowercased
     * form, so the extra's letter case does not change the match, but the delete code uses it as a
     * JSON key exactly as held.
     */
    private String templateFlag;
    private TemplateAdapter templateAdapter;
    /**
     * Bitmap shown in the blank first cell; sized to the category's aspect ratio and filled white
     * in onCreate.
     */
    private Bitmap blankPreview;
    /**
     * Light grey drawable the same size as blankPreview, set as Glide's placeholder so a card
     * keeps the category's proportions while its preview loads.
     */
    private Drawable placeholderDrawable;
    /**
     * Maps each preview URL to its index before the shuffle; filled with putAll and never cleared,
     * so a later load only adds or overwrites keys.
     */
    private HashMap<String, Integer> nameIndexMap = new HashMap<>();
    /**
     * One shared option set, configured once in onCreate and given the grey placeholder again on
     * every bind.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
    private RotateLoading loadingView;
    /**
     * Number of times the settings screen was opened; loaded from the "RateSize" preferences under
     * "openSize" and written back there in onDestroy.
     */
    private int settingOpenCount;
    /**
     * Read from "OpenDesignSize" in the same preferences and passed to SettingActivity; this class
     * never changes or saves it.
     */
    private int designOpenCount;

    /**
     * Resource names in the order the parser returns them, so a nameIndexMap value indexes it
     * directly; only filled when AppSettings.mode is 0.
     */
    private ArrayList<String> resourceNames = new ArrayList<>();

    //delete
    private ImageView deleteButton;
    /**
     * Adapter positions of ticked cards held as strings; because the element type is String,
     * remove(String.valueOf(p)) removes by value rather than by index.
     */
    private ArrayList<String> selectedPositions = new ArrayList<>();

    /**
     * Picks the drawable whose intrinsic size gives the blank cell its aspect ratio. Labels that
     * share a ratio share a case, for example flyer, report, poster and the other print labels all
     * map to the 0_70707 drawable. A label no case matches returns 0.
     */
    private int getPlaceholderRatioRes() {
        switch (templateFlag.toLowerCase(Locale.ENGLISH)) {
            case "app poster(9:16)":
            case "collage":
            case "video frame":
            case "instagram reel":
            case "day sign":
            case "wallpaper":
            case "whatsapp story":
            case "instagram story":
            case "holiday poster":
                return R.drawable.placeholder_ratio_0_5625;
            case "app poster(16:9)":
            case "youtube thumbnail":
            case "blog banner":
                return R.drawable.placeholder_ratio_1_77777;
            case "pinterest pin":
            case "blog graphic":
                return R.drawable.placeholder_ratio_0_66666;
            case "twitter header":
                return R.drawable.placeholder_ratio_3;
            case "twitter post":
                return R.drawable.placeholder_ratio_2;
            case "linkedin banner":
                return R.drawable.placeholder_ratio_4;
            case "facebook post":
                return R.drawable.placeholder_ratio_1_19337;
            case "facebook ad":
            case "banner ad":
                return R.drawable.placeholder_ratio_1_91082;
            case "facebook cover":
                return R.drawable.placeholder_ratio_1_77489;
            case "sighs":
                return R.drawable.placeholder_ratio_1_33333;
            case "feature banner":
                return R.drawable.placeholder_ratio_2_048;
            case "certificate":
                return R.drawable.placeholder_ratio_1_41428;
            case "greeting card":
            case "coupon":
                return R.drawable.placeholder_ratio_1_40952;
            case "flyer":
            case "report":
            case "poster":
            case "resume":
            case "memo":
            case "menu":
            case "plan":
            case "letters":
                return R.drawable.placeholder_ratio_0_70707;
            case "newsletters":
                return R.drawable.placeholder_ratio_0_77272;
            case "logo":
            case "app logo":
            case "instagram post":
                return R.drawable.placeholder_ratio_1;
            case "invitation":
                return R.drawable.placeholder_ratio_0_7145;
            case "brochures":
                return R.drawable.placeholder_ratio_1_29411;
            case "business card":
                return R.drawable.placeholder_ratio_1_7;
            case "bookmark":
                return R.drawable.placeholder_ratio_0_33333;
            case "ticket":
                return R.drawable.placeholder_ratio_3_09090;
            case "app poster":
                return R.drawable.placeholder_ratio_1_125;
            case "infographics":
                return R.drawable.placeholder_ratio_0_4;
            default:
                return 0;
        }
    }

    /**
     * Fallback used when the drawable's intrinsic size cannot make a bitmap: Bitmap.createBitmap
     * throws for a width or height of zero or less, and getIntrinsicWidth returns -1 for a
     * drawable without a fixed size. Width is 108 in every case but "app poster(16:9)", drawn 192
     * by 108, and height follows the ratio, e.g. poster 108 / 0.7070707 ≈ 152.7, rounded to 153.
     * Returns null for a label no case matches.
     */
    private Bitmap createBlankBitmap() {
        Bitmap blankBitmap = null;
        switch (templateFlag.toLowerCase(Locale.ENGLISH)) {
            case "facebook ad":
            case "banner ad":
                blankBitmap = Bitmap.createBitmap(108, 57, Bitmap.Config.RGB_565);
                break;
            case "feature banner":
                blankBitmap = Bitmap.createBitmap(108, 53, Bitmap.Config.RGB_565);
                break;
            case "blog banner":
                blankBitmap = Bitmap.createBitmap(108, 61, Bitmap.Config.RGB_565);
                break;
            case "sighs":
                blankBitmap = Bitmap.createBitmap(108, 81, Bitmap.Config.RGB_565);
                break;
            case "wallpaper":
            case "app poster(9:16)":
            case "day sign":
            case "video frame":
            case "collage":
            case "whatsapp story":
            case "instagram reel":
            case "holiday poster":
            case "instagram story":
                blankBitmap = Bitmap.createBitmap(108, 192, Bitmap.Config.RGB_565);
                break;
            case "pinterest pin":
            case "blog graphic":
                blankBitmap = Bitmap.createBitmap(108, 162, Bitmap.Config.RGB_565);
                break;
            case "twitter header":
                blankBitmap = Bitmap.createBitmap(108, 36, Bitmap.Config.RGB_565);
                break;
            case "facebook cover":
            case "youtube thumbnail":
                blankBitmap = Bitmap.createBitmap(108, 61, Bitmap.Config.RGB_565);
                break;
            case "poster":
                blankBitmap = Bitmap.createBitmap(108, 153, Bitmap.Config.RGB_565);
                break;
            case "greeting card":
            case "coupon":
                blankBitmap = Bitmap.createBitmap(108, 77, Bitmap.Config.RGB_565);
                break;
            case "certificate":
                blankBitmap = Bitmap.createBitmap(108, 76, Bitmap.Config.RGB_565);
                break;
            case "brochures":
                blankBitmap = Bitmap.createBitmap(108, 83, Bitmap.Config.RGB_565);
                break;
            case "newsletters":
                blankBitmap = Bitmap.createBitmap(108, 140, Bitmap.Config.RGB_565);
                break;
            case "flyer":
                blankBitmap = Bitmap.createBitmap(108, 153, Bitmap.Config.RGB_565);
                break;
            case "resume":
                blankBitmap = Bitmap.createBitmap(108, 153, Bitmap.Config.RGB_565);
                break;
            case "memo":
                blankBitmap = Bitmap.createBitmap(108, 153, Bitmap.Config.RGB_565);
                break;
            case "report":
                blankBitmap = Bitmap.createBitmap(108, 153, Bitmap.Config.RGB_565);
                break;
            case "menu":
                blankBitmap = Bitmap.createBitmap(108, 153, Bitmap.Config.RGB_565);
                break;
            case "plan":
                blankBitmap = Bitmap.createBitmap(108, 153, Bitmap.Config.RGB_565);
                break;
            case "letters":
                blankBitmap = Bitmap.createBitmap(108, 153, Bitmap.Config.RGB_565);
                break;
            case "logo":
            case "instagram post":
                blankBitmap = Bitmap.createBitmap(108, 108, Bitmap.Config.RGB_565);
                break;
            case "invitation":
                blankBitmap = Bitmap.createBitmap(108, 151, Bitmap.Config.RGB_565);
                break;
            case "twitter post":
                blankBitmap = Bitmap.createBitmap(108, 54, Bitmap.Config.RGB_565);
                break;
            case "facebook post":
                blankBitmap = Bitmap.createBitmap(108, 91, Bitmap.Config.RGB_565);
                break;
            case "linkedin banner":
                blankBitmap = Bitmap.createBitmap(108, 27, Bitmap.Config.RGB_565);
                break;
            case "bookmark":
                blankBitmap = Bitmap.createBitmap(108, 324, Bitmap.Config.RGB_565);
                break;
            case "business card":
                blankBitmap = Bitmap.createBitmap(108, 64, Bitmap.Config.RGB_565);
                break;
            case "app logo":
                blankBitmap = Bitmap.createBitmap(108, 108, Bitmap.Config.RGB_565);
                break;
            case "ticket":
                blankBitmap = Bitmap.createBitmap(108, 35, Bitmap.Config.RGB_565);
                break;
            case "app poster(16:9)":
                blankBitmap = Bitmap.createBitmap(192, 108, Bitmap.Config.RGB_565);
                break;
            case "app poster":
                blankBitmap = Bitmap.createBitmap(108, 96, Bitmap.Config.RGB_565);
                break;
            case "infographics":
                blankBitmap = Bitmap.createBitmap(108, 270, Bitmap.Config.RGB_565);
                break;
        }
        return blankBitmap;
    }

    /**
     * Closes this screen with the exit animation when the "receiver_my_design" broadcast arrives;
     * it is registered in onCreate and unregistered in onDestroy, so it only acts while this
     * activity exists.
     */
    public BroadcastReceiver myDesignReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("receiver_my_design".equals(intent.getAction())) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Back closes the screen with the exit animation; settings opens SettingActivity with the
        // two counters and a slide-in animation.
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                break;
            case R.id.setting:
                Intent intent = new Intent(this, SettingActivity.class);
                // The extras carry the counts as they stood before this open; the increment below
                // shows up from the next open, and it only reaches preferences in onDestroy.
                intent.putExtra("openSize", settingOpenCount);
                intent.putExtra("mDeignSize", designOpenCount);
                settingOpenCount++;
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
                break;
        }
    }

    /**
     * Adapter over the blank slot plus the loaded templates. It reads the activity's lists
     * directly, so those lists are only replaced on the UI thread, right before a refresh.
     */
    private class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ThumbHolder> {

        @Override
        public void onBindViewHolder(ThumbHolder holder, final int position) {
            // Position 0 is the blank-canvas cell: it shows the prompt and the white blankPreview,
            // hides the badges, preview and tick box, and opens the editor with no pro check.
            if (position == 0) {
                holder.promptView.setVisibility(View.VISIBLE);
                holder.proBadge.setVisibility(View.GONE);
                holder.videoBadge.setVisibility(View.GONE);
                holder.previewImage.setVisibility(View.GONE);
                holder.placeholderView.setImageBitmap(blankPreview);
                holder.itemView.setOnClickListener(view -> openTemplate(position, view));
                // Sets a static flag on ImageUtil each time this cell is bound; nothing in this
                // class resets it.
                ImageUtil.blankItemShown = true;
                holder.selectBox.setVisibility(View.GONE);
            } else {
                // Real templates read list index position - 1; any exception thrown while binding
                // one is caught and ignored.
                try {
                    holder.promptView.setVisibility(View.GONE);
                    holder.proBadge.setVisibility(View.VISIBLE);
                    holder.previewImage.setVisibility(View.VISIBLE);
                    // The shared requestOptions is updated and installed as the defaults of this
                    // activity's Glide request manager; the URL then loads with a tenth-size
                    // thumbnail request alongside the full one.
                    requestOptions.placeholder(placeholderDrawable);
                    com.bumptech.glide.Glide.with(ShowTemplateActivity.this).setDefaultRequestOptions(requestOptions).load(templateNames.get(position - 1)).thumbnail(0.1f)
                            .into(holder.previewImage);

                    // The pro badge is always visible on real templates; only its image switches
                    // between the pro and free drawables.
                    if (proFlags.get(position - 1)) {
                        holder.proBadge.setImageResource(R.drawable.pro_sign);
                    } else {
                        holder.proBadge.setImageResource(R.drawable.free);
                    }
                    if (videoFlags.get(position - 1)) {
                        holder.videoBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoBadge.setVisibility(View.GONE);
                    }

                    holder.itemView.setOnClickListener(view -> openTemplateOrPay(position, view));

                    // In mode 0 each real card gets a tick box; tapping it toggles this position's
                    // string in selectedPositions and rebinds every cell so each box matches the
                    // list.
                    if (AppSettings.mode == 0) {
                        holder.selectBox.setVisibility(View.VISIBLE);

                        holder.selectBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener uses the position captured at bind time; since
                                // every toggle calls notifyDataSetChanged, rebinding refreshes
                                // that capture.
                                if (selectedPositions.contains(String.valueOf(position))) {
                                    selectedPositions.remove(String.valueOf(position));
                                } else {
                                    selectedPositions.add(String.valueOf(position));
                                }

                                //全部刷新
                                notifyDataSetChanged();
                            }
                        });

                        // The tick image is chosen from selectedPositions on every bind, so
                        // recycled holders never keep another card's state.
                        if (selectedPositions.contains(String.valueOf(position))) {
                            holder.selectBox.setImageResource(R.drawable.ic_gallery_choose_selected);
                        } else {
                            holder.selectBox.setImageResource(R.drawable.ic_gallery_choose);
                        }

                    } else {
                        holder.selectBox.setVisibility(View.GONE);
                    }


                } catch (Exception ignored) {
                }
            }
            holder.itemView.requestLayout();
        }

        /**
         * A pro template leads to NewPayActivity unless "is_pay_success" or "is_sub_success" is
         * true in the default preferences; free templates, and pro ones once either flag is set,
         * go to the editor. Exceptions, such as from proFlags.get, are dropped and nothing opens.
         */
        private void openTemplateOrPay(int position, View view) {
            try {
                if (proFlags.get(position - 1) && !PreferenceManager.getDefaultSharedPreferences(ShowTemplateActivity.this).getBoolean("is_pay_success", false) && !PreferenceManager.getDefaultSharedPreferences(ShowTemplateActivity.this).getBoolean("is_sub_success", false)) {
                    Intent intent = new Intent(ShowTemplateActivity.this, NewPayActivity.class);
                    ShowTemplateActivity.this.startActivity(intent);
                } else {
                    openTemplate(position, view);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ShowTemplateActivity.this).inflate(R.layout.adapter_template_thumb, parent,
                    false);
            return new ThumbHolder(view);
        }

        @Override
        public int getItemCount() {
            // One extra slot for the blank cell, so an empty or null list still shows a single
            // item and the templates start at position 1.
            return templateNames != null ? 1 + templateNames.size() : 1;
        }

        /**
         * Forwards to the activity's openEditor with the adapter position; the blank cell and real
         * cards both end here.
         */
        private void openTemplate(int position, View view) {
            openEditor(position);
        }

        /**
         * Holds the views of adapter_template_thumb, looked up once per holder so binding only
         * sets visibility, images and listeners.
         */
        class ThumbHolder extends RecyclerView.ViewHolder {

            public ImageView placeholderView;
            public ImageView previewImage;
            public ImageView proBadge;
            public ImageView videoBadge;
            public View promptView;

            //delete
            public ImageView selectBox;

            public ThumbHolder(View itemView) {
                super(itemView);
                placeholderView = itemView.findViewById(R.id.flag_add_placeholder);
                previewImage = itemView.findViewById(R.id.flag_preview_image);
                proBadge = itemView.findViewById(R.id.flag_is_pro);
                promptView = itemView.findViewById(R.id.add_template_prompt);
                videoBadge = itemView.findViewById(R.id.isVideo_image);

                //delete
                selectBox = itemView.findViewById(R.id.select_template);
            }
        }
    }

    /**
     * Builds the PuzzleActivity intent from an adapter position: 0 means a blank canvas that is
     * never pro, and n > 0 reads the preview URL, pro flag and video flag at list index n - 1.
     */
    private void openEditor(int position) {
        Intent intent = new Intent(ShowTemplateActivity.this, PuzzleActivity.class);
        if (position > 0) {
            intent.putExtra("previewImage_url", templateNames.get(position - 1));
        }
        if (position == 0) {
            intent.putExtra("isBlank", true);
        } else {
            intent.putExtra("isBlank", false);
        }
        if (position == 0) {
            intent.putExtra("isPro", false);
        } else {
            try {
                // A failed read of the pro flag falls back to false rather than aborting the
                // launch.
                intent.putExtra("isPro", proFlags.get(position - 1));
            } catch (Exception e) {
                intent.putExtra("isPro", false);
            }
        }
        // If the label matches no case below, width and height stay 0 and no "ratio" extra is put.
        float width = 0;
        float height = 0;
        // Each case sets the width-to-height ratio and the canvas size together, e.g. feature
        // banner 1024 / 500 = 2.048. Print labels give their size in centimetres through
        // DisplayUtils.cmToPx, so the pixel size follows the device while the ratio stays fixed,
        // e.g. 21 / 29.7 ≈ 0.7071.
        switch (templateFlag.toLowerCase(Locale.ENGLISH)) {
            case "logo":
                intent.putExtra("ratio", 1.0f);
                width = 500;
                height = 500;
                break;
            case "instagram post":
                intent.putExtra("ratio", 1.0f);
                width = 1080;
                height = 1080;
                break;
            case "feature banner":
                intent.putExtra("ratio", 2.048f);
                width = 1024;
                height = 500;
                break;
            case "instagram story":
            case "day sign":
            case "video frame":
            case "collage":
            case "whatsapp story":
            case "instagram reel":
            case "wallpaper":
            case "holiday poster":
                intent.putExtra("ratio", 0.5625f);
                width = 1080;
                height = 1920;
                break;
            case "blog banner":
                intent.putExtra("ratio", 1.7777778f);
                width = 2240;
                height = 1260;
                break;
            case "facebook cover":
                intent.putExtra("ratio", 1.7748917f);
                width = 1640;
                height = 924;
                break;
            case "pinterest pin":
                intent.putExtra("ratio", 2.0f / 3.0f);
                width = 1000;
                height = 1500;
                break;
            case "blog graphic":
                intent.putExtra("ratio", 2.0f / 3.0f);
                width = 800;
                height = 1200;
                break;
            case "twitter header":
                intent.putExtra("ratio", 3.0f);
                width = 1500;
                height = 500;
                break;
            case "twitter post":
                intent.putExtra("ratio", 2.0f);
                width = 1024;
                height = 512;
                break;
            case "sighs":
                intent.putExtra("ratio", 1.3333334f);
                width = DisplayUtils.cmToPx(this, 24.0f);
                height = DisplayUtils.cmToPx(this, 18.0f);
                break;
            case "linkedin banner":
                intent.putExtra("ratio", 4.0f);
                width = 1584;
                height = 396;
                break;
            case "facebook post":
                intent.putExtra("ratio", 1.1933702f);
                width = 1080;
                height = 905;
                break;
            case "facebook ad":
            case "banner ad":
                intent.putExtra("ratio", 1.910828f);
                width = 1200;
                height = 628;
                break;
            case "poster":
                intent.putExtra("ratio", 0.7070707f);
                width = DisplayUtils.cmToPx(this, 42.0f);
                height = DisplayUtils.cmToPx(this, 59.4f);
                break;
            case "flyer":
            case "resume":
            case "menu":
            case "report":
            case "memo":
            case "plan":
            case "letters":
                intent.putExtra("ratio", 0.7070707f);
                width = DisplayUtils.cmToPx(this, 21.0f);
                height = DisplayUtils.cmToPx(this, 29.7f);
                break;
            case "newsletters":
                intent.putExtra("ratio", 0.77272725f);
                width = DisplayUtils.cmToPx(this, 8.5f);
                height = DisplayUtils.cmToPx(this, 11.0f);
                break;
            case "greeting card":
            case "coupon":
                intent.putExtra("ratio", 1.4095238f);
                width = DisplayUtils.cmToPx(this, 14.8f);
                height = DisplayUtils.cmToPx(this, 10.5f);
                break;
            case "certificate":
                intent.putExtra("ratio", 1.4142857f);
                width = DisplayUtils.cmToPx(this, 29.7f);
                height = DisplayUtils.cmToPx(this, 21.0f);
                break;
            case "brochures":
                intent.putExtra("ratio", 1.2941177f);
                width = DisplayUtils.cmToPx(this, 11.0f);
                height = DisplayUtils.cmToPx(this, 8.5f);
                break;
            case "ticket":
                intent.putExtra("ratio", 3.090909f);
                width = DisplayUtils.cmToPx(this, 21.59f);
                height = DisplayUtils.cmToPx(this, 6.985f);
                break;
            case "bookmark":
                intent.putExtra("ratio", 0.33333334f);
                width = DisplayUtils.cmToPx(this, 2.0f);
                height = DisplayUtils.cmToPx(this, 6.0f);
                break;
            case "business card":
                intent.putExtra("ratio", 1.7f);
                width = DisplayUtils.cmToPx(this, 8.5f);
                height = DisplayUtils.cmToPx(this, 5f);
                break;
            case "app logo":
                intent.putExtra("ratio", 1.0f);
                width = 512;
                height = 512;
                break;
            case "app poster":
                intent.putExtra("ratio", 1.125f);
                width = 2160;
                height = 1920;
                break;
            case "app poster(9:16)":
                intent.putExtra("ratio", 0.5625f);
                width = 1080;
                height = 1920;
                break;
            case "app poster(16:9)":
                intent.putExtra("ratio", 1.7777778f);
                width = 1920;
                height = 1080;
                break;
            case "youtube thumbnail":
                intent.putExtra("ratio", 1.7777778f);
                width = 1280;
                height = 720;
                break;
            case "invitation":
                intent.putExtra("ratio", 0.7145f);
                width = 1429;
                height = 2000;
                break;
            case "infographics":
                intent.putExtra("ratio", 0.4f);
                width = 800;
                height = 2000;
                break;
        }
        // For the blank cell, five labels start from a sample: the sample image and JSON in the
        // app's external files directory are copied as multi_1.jpg and multi_1.json into a
        // subdirectory with a fixed numeric name, and the copies' paths go into ImageUtil's static
        // lists with isDone set true. Any other label sets isDone false.
        if (position == 0) {
            switch (templateFlag.toLowerCase(Locale.ENGLISH)) {
                case "app poster(9:16)":
                    ImageUtil.isDone = true;
                    ImageUtil.recentPaths.clear();
                    ImageUtil.selectedPaths.clear();

                    File toFile1 = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + 1703648209902L);
                    if (!toFile1.exists()) {
                        toFile1.mkdirs();
                    } else {
                        // Emptied first so files from an earlier open of this label are not left
                        // next to the new copies.
                        FileUtil.clearDirectory(toFile1.getAbsolutePath());
                    }

                    String imgPath1 = toFile1.getAbsolutePath() + File.separator + "multi_1.jpg";
                    String jsonPath1 = toFile1.getAbsolutePath() + File.separator + "multi_1.json";

                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster_9_16.jpg", imgPath1);
                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster_9_16.json", jsonPath1);

                    // recentPaths gets the image and selectedPaths the JSON, each a one-element
                    // list after the clears above; they are set before startActivity runs.
                    ImageUtil.recentPaths.add(imgPath1);
                    ImageUtil.selectedPaths.add(jsonPath1);

                    break;
                // Same steps as the 9:16 case, using the 16:9 sample files and their own folder.
                case "app poster(16:9)":
                    ImageUtil.isDone = true;
                    ImageUtil.recentPaths.clear();
                    ImageUtil.selectedPaths.clear();

                    File toFile2 = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + 1703648209903L);
                    if (!toFile2.exists()) {
                        toFile2.mkdirs();
                    } else {
                        FileUtil.clearDirectory(toFile2.getAbsolutePath());
                    }

                    String imgPath2 = toFile2.getAbsolutePath() + File.separator + "multi_1.jpg";
                    String jsonPath2 = toFile2.getAbsolutePath() + File.separator + "multi_1.json";

                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster_16_9.jpg", imgPath2);
                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster_16_9.json", jsonPath2);

                    ImageUtil.recentPaths.add(imgPath2);
                    ImageUtil.selectedPaths.add(jsonPath2);
                    break;
                // Same steps with the feature banner sample files and their own folder.
                case "feature banner":
                    ImageUtil.isDone = true;
                    ImageUtil.recentPaths.clear();
                    ImageUtil.selectedPaths.clear();

                    File toFile3 = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + 1703648209901L);
                    if (!toFile3.exists()) {
                        toFile3.mkdirs();
                    } else {
                        FileUtil.clearDirectory(toFile3.getAbsolutePath());
                    }

                    String imgPath3 = toFile3.getAbsolutePath() + File.separator + "multi_1.jpg";
                    String jsonPath3 = toFile3.getAbsolutePath() + File.separator + "multi_1.json";

                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "feature_banner.jpg", imgPath3);
                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "feature_banner.json", jsonPath3);

                    ImageUtil.recentPaths.add(imgPath3);
                    ImageUtil.selectedPaths.add(jsonPath3);
                    break;
                // Same steps with the app logo sample files and their own folder.
                case "app logo":
                    ImageUtil.isDone = true;
                    ImageUtil.recentPaths.clear();
                    ImageUtil.selectedPaths.clear();

                    File toFile4 = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + 1703648209900L);
                    if (!toFile4.exists()) {
                        toFile4.mkdirs();
                    } else {
                        FileUtil.clearDirectory(toFile4.getAbsolutePath());
                    }

                    String imgPath4 = toFile4.getAbsolutePath() + File.separator + "multi_1.jpg";
                    String jsonPath4 = toFile4.getAbsolutePath() + File.separator + "multi_1.json";

                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_logo.jpg", imgPath4);
                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_logo.json", jsonPath4);

                    ImageUtil.recentPaths.add(imgPath4);
                    ImageUtil.selectedPaths.add(jsonPath4);
                    break;
                // Same steps with the app poster sample files and their own folder.
                case "app poster":
                    ImageUtil.isDone = true;
                    ImageUtil.recentPaths.clear();
                    ImageUtil.selectedPaths.clear();

                    File toFile5 = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + 1703648209904L);
                    if (!toFile5.exists()) {
                        toFile5.mkdirs();
                    } else {
                        FileUtil.clearDirectory(toFile5.getAbsolutePath());
                    }

                    String imgPath5 = toFile5.getAbsolutePath() + File.separator + "multi_1.jpg";
                    String jsonPath5 = toFile5.getAbsolutePath() + File.separator + "multi_1.json";

                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster.jpg", imgPath5);
                    FileUtil.copyFile(getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster.json", jsonPath5);

                    ImageUtil.recentPaths.add(imgPath5);
                    ImageUtil.selectedPaths.add(jsonPath5);
                    break;
                // isDone goes false; the path lists keep whatever an earlier open left in them.
                default:
                    ImageUtil.isDone = false;
                    break;
            }
        }
        intent.putExtra("flag", templateFlag);
        intent.putExtra("custom_size_width", width);
        intent.putExtra("custom_size_height", height);
        intent.putExtra("isFromMyDesign", false);
        // "position" is 0 for the blank canvas and otherwise the template's pre-shuffle index plus
        // one from nameIndexMap; for example the template served third sends 3 wherever the
        // shuffle placed it.
        if (position == 0) {
            intent.putExtra("position", 0);
        } else {
            intent.putExtra("position", nameIndexMap.get(templateNames.get(position - 1)) + 1);
        }
        intent.putExtra("isRecovering", false);
        // isVideo is only put for real templates, so the blank canvas intent carries no such
        // extra.
        if (position != 0) {
            intent.putExtra("isVideo", videoFlags.get(position - 1));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and later the status bar turns white with dark icons, since the
        // light-status-bar flag exists only from that level; older versions go fullscreen instead.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Previews bypass the memory cache but keep full disk caching, load without a fade, are
        // cropped to fill the cell and are requested at 400 by 400; the placeholder set here is
        // replaced at each bind.
        requestOptions.skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop().placeholder(R.drawable.shape_placeholder_image).override(400, 400);

        // Both counters come from the private "RateSize" preferences and default to 0 on a first
        // run.
        SharedPreferences preferences = getSharedPreferences("RateSize", Activity.MODE_PRIVATE);
        settingOpenCount = preferences.getInt("openSize", 0);
        designOpenCount = preferences.getInt("OpenDesignSize", 0);

        setContentView(R.layout.activity_show_template_layout);
        loadingView = findViewById(R.id.template_loading);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        // The extra must be present. The title shows it before the "Card" rename, so the title
        // reads "Card" while lookups use "Greeting Card", which lowercases to the "greeting card"
        // case.
        templateFlag = getIntent().getStringExtra("flag");
        templateFlag = templateFlag.replace("\n", "");
        title.setText(templateFlag);
        if (templateFlag.equals("Card")) {
            templateFlag = "Greeting Card";
        }
        // The blank cell's size comes from the ratio drawable's intrinsic size; if that size
        // cannot make a bitmap, the hard-coded sizes in createBlankBitmap are used.
        int placeholderDrawableResId = getPlaceholderRatioRes();
        Drawable drawable = getResources().getDrawable(placeholderDrawableResId);
        try {
            blankPreview = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.RGB_565);
        } catch (Exception e) {
            blankPreview = createBlankBitmap();
        }
        // Two bitmaps of the same size: a copy filled #f2f3f5 becomes the loading placeholder for
        // real cards, and the original is filled white for the blank cell.
        Bitmap bitmap = blankPreview.copy(Bitmap.Config.RGB_565, true);
        bitmap.eraseColor(Color.parseColor("#f2f3f5"));
        placeholderDrawable = new BitmapDrawable(bitmap);
        blankPreview.eraseColor(Color.WHITE);
        RecyclerView thumbList = (RecyclerView) findViewById(R.id.template_thumb_list);
        // Two columns, with the blank cell at the top left.
        thumbList.setLayoutManager(new GridLayoutManager(this, 2));
        templateAdapter = new TemplateAdapter();
        thumbList.setAdapter(templateAdapter);
        // The spinner runs until loadTemplates posts either its result or its failure.
        loadingView.start();
        // Reading and parsing run off the UI thread. Modes 4 and 5 read test_templates.json and
        // all other modes templates.json, both in the templateJson external folder.
        new Thread(new Runnable() {
            @Override
            public void run() {

                File file;
                if (AppSettings.mode == 4 || AppSettings.mode == 5) {
                    file = new File(getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "test_templates.json");
                } else {
                    file = new File(getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "templates.json");
                }

                if (file.exists()) {
                    ShowTemplateActivity.this.loadTemplates(ShowTemplateActivity.this, file);
                } else {
                    // With no file yet, this thread gets its own Looper so a Handler can delay a
                    // single retry by 3000 ms; loop() blocks until the posted task quits the
                    // looper, and the thread then ends. Only one retry is made.
                    Looper.prepare();
                    // 模版文件尚未下载完成时，3秒后再次加载
                    File finalFile = file;
                    new Handler().postDelayed(() -> {
                        loadTemplates(finalFile);
                        Looper.myLooper().quit();
                    }, 3000);
                    Looper.loop();
                }
            }

            // Forwards to the activity's two-argument loadTemplates with the activity as context,
            // so the delayed lambda can call it by a short name.
            private void loadTemplates(File file) {
                ShowTemplateActivity.this.loadTemplates(ShowTemplateActivity.this, file);
            }
        }).start();

        // Listens only for "receiver_my_design"; from API 26 it is registered as not exported, so
        // broadcasts from other apps do not reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_my_design");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(myDesignReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myDesignReceiver, intentFilter);
        }

        //delete
        deleteButton = findViewById(R.id.delete_template);
        // The delete bar shows only in mode 0, and the selection starts holding "0", the blank
        // cell's position.
        if (AppSettings.mode == 0) {
            ((View) deleteButton.getParent()).setVisibility(View.VISIBLE);
            selectedPositions.clear();
            selectedPositions.add("0");
        } else {
            ((View) deleteButton.getParent()).setVisibility(View.GONE);
        }
        // Shows a toast, then removes each ticked template from the JSON file on a background
        // thread.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils2.makeText(ShowTemplateActivity.this, "开始删除模版", Toast.LENGTH_LONG).show();
                //开始删除模版
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass rereads and rewrites the file, so removals written by earlier
                        // passes are kept when the next one runs.
                        for (int i = 0; i < selectedPositions.size(); i++) {
                            int index = Integer.valueOf(selectedPositions.get(i));
                            File file;
                            // The same mode rule as the load picks which file to edit, so deletion
                            // always targets the file the grid was built from.
                            if (AppSettings.mode == 4 || AppSettings.mode == 5) {
                                file = new File(getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "test_templates.json");
                            } else {
                                file = new File(getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "templates.json");
                            }

                            if (file.exists()) {
                                try {
                                    String content = FileTextUtils.readText(file.getAbsolutePath());

                                    JSONObject root = new JSONObject(content);
                                    // The ticked card's shown position, mapped back to its served one.
                                    String resourceName = resourceNames.get(nameIndexMap.get(templateNames.get(index - 1)));

                                    // Finds the first entry in "Home Templates" whose resourceName
                                    // matches; homesIndex stays -1 if none does.
                                    JSONArray templateHomes = root.optJSONObject("Home Templates").optJSONArray("templates");

                                    int homesIndex = -1;
                                    for (int j = 0; j < templateHomes.length(); j++) {
                                        if (templateHomes.optJSONObject(j).getString("resourceName").equals(resourceName)) {
                                            homesIndex = j;
                                            break;
                                        }
                                    }

                                    // The same search in the section keyed by templateFlag exactly
                                    // as held, case included, e.g. "Greeting Card" after the
                                    // rename.
                                    JSONArray templateFlags = root.optJSONObject(templateFlag).optJSONArray("templates");

                                    int flagIndex = -1;
                                    for (int j = 0; j < templateFlags.length(); j++) {
                                        if (templateFlags.optJSONObject(j).getString("resourceName").equals(resourceName)) {
                                            flagIndex = j;
                                            break;
                                        }
                                    }

                                    // The removals are made on a second parse of the same text,
                                    // and the whole object is then written back as one string.
                                    JSONObject jsonObject = new JSONObject(content);

                                    jsonObject.getJSONObject("Home Templates").getJSONArray("templates").remove(homesIndex);
                                    jsonObject.getJSONObject(templateFlag).getJSONArray("templates").remove(flagIndex);
                                    FileTextUtils.writeText(file.getAbsolutePath(), jsonObject.toString());
                                } catch (Exception e) {
                                }

                            }
                        }

                        // Once every selected position has been handled, the process is killed
                        // from the UI thread, ending the app rather than refreshing the grid.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Runs on the worker thread started in onCreate. It builds new lists and posts a runnable that
     * swaps them into the fields, then calls notifyDataSetChanged. Until that post runs, the grid binds against the old lists and
     * shows just the blank item.
     */
    private void loadTemplates(Context context, File file) {
        // Parses the preview URLs, pro flags and video flags for templateFlag from one read of the
        // file; the three lists come back in served order and are paired by index.
        try {
            String s = FileTextUtils.readText(file.getAbsolutePath());
            final ArrayList<String> names = TemplateParser.parsePreviewUrls(s, templateFlag);
            final ArrayList<Boolean> pros = TemplateParser.parseProFlags(context, s, templateFlag);
            final ArrayList<Boolean> videos = TemplateParser.parseVideoFlags(context, s, templateFlag);

            // Resource names are parsed only in mode 0, the only mode where delete reads them;
            // null leaves resourceNames untouched in other modes.
            final ArrayList<String> resNames = AppSettings.mode == 0 ? TemplateParser.parseResourceNames(context, s, templateFlag) : null;

            // Pairs each URL with its flags so the shuffle can be followed; a URL that appears
            // twice keeps the flags and index of its last occurrence.
            HashMap<String, Boolean> nameAndProFlag = new HashMap<>();
            HashMap<String, Boolean> nameAndIsVideoFlags = new HashMap<>();
            final HashMap<String, Integer> indexMap = new HashMap<>();
            for (int i = 0; i < names.size(); i++) {
                nameAndProFlag.put(names.get(i), pros.get(i));
                nameAndIsVideoFlags.put(names.get(i), videos.get(i));
                // Keeps each URL's index from before the shuffle. openEditor sends that index plus
                // one as "position". For example, [a, b, c] gives a=0, b=1, c=2; after a shuffle
                // to [c, a, b], tapping c sends 3. Delete reads resourceNames, left in served
                // order, at the same index.
                indexMap.put(names.get(i), i);
            }
            // Only names is shuffled; pros and videos are then rebuilt by lookup in the new order
            // so all three line up again. For example, [a, b] with pro flags [true, false]
            // shuffled to [b, a] gives [false, true].
            Collections.shuffle(names);
            pros.clear();
            videos.clear();
            for (int i = 0; i < names.size(); i++) {
                pros.add(nameAndProFlag.get(names.get(i)));
                videos.add(nameAndIsVideoFlags.get(names.get(i)));
            }
            // The lists, adapter refresh and loading view are touched only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    templateNames = names;
                    proFlags = pros;
                    videoFlags = videos;
                    if (resNames != null) {
                        resourceNames = resNames;
                    }
                    // Merged rather than replaced, so keys from an earlier load stay present.
                    nameIndexMap.putAll(indexMap);
                    templateAdapter.notifyDataSetChanged();
                    loadingView.stop();
                }
            });
        } catch (Exception | OutOfMemoryError e) {
            runOnUiThread(() -> {
                loadingView.stop();
                Toast.makeText(context, "Failed to load templates", Toast.LENGTH_SHORT).show();
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myDesignReceiver);
        getSharedPreferences("RateSize", Activity.MODE_PRIVATE).edit().putInt("openSize", settingOpenCount).apply();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        overridePendingTransition(0, R.anim.activity_out);
        return true;
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
