/*
 * Shows a frame picker with four category tabs over one horizontal thumbnail list, and hands the
 * chosen frame folder to ClipboardActivity. A tap on a thumbnail either applies a folder that was
 * already extracted under the app's external files PhotoEditor directory, or downloads that item's
 * zip, unpacks it there and then applies it. The tab handler, the adapter and the download
 * callback share selectedMode and selectedPosition, which decide which arrays are read and which
 * item shows its border. Confirm stores both values in default shared preferences, and
 * onActivityCreated reads them back.
 */
package com.bramerel.clipboard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ZipExtractor;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;

import java.io.File;

public class ClipboardFrameFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated in onCreateView and read by every findViewById in onActivityCreated, so
     * onCreateView must run first. onDestroyView sets it to null.
     */
    private View rootView;
    /**
     * Receives the apply, cancel and confirm callbacks. It is set only through setActivity and is
     * nulled by cancel, confirm and onDestroyView. While it is null, taps still change the
     * selection and still download, but nothing is applied.
     */
    private ClipboardActivity activity;

    /**
     * Each of the four tabs routes its click to onClick. That sets selectedMode for the tab and
     * resets selectedPosition.
     */
    public FrameLayout cartoonTab;
    public FrameLayout festivalTab;
    public FrameLayout flowerTab;
    public FrameLayout natureTab;
    /**
     * On a tab switch only these labels change background. The four tab containers keep their own.
     */
    private TextView cartoonLabel;
    private TextView festivalLabel;
    private TextView flowerLabel;
    private TextView natureLabel;
    /**
     * Both buttons also route to onClick, which clears the selection and drops the activity
     * reference after notifying it.
     */
    public ImageView cancelButton;
    public ImageView confirmButton;

    /**
     * One list serves all four categories. Its rows are rebound from whichever arrays selectedMode
     * points to.
     */
    private RecyclerView frameList;
    private LinearLayoutManager frameLayoutManager;
    private FrameAdapter adapter;
    /**
     * Index of the item that shows its selection border, where -1 means none. Each tab switch,
     * cancel, confirm, download cancel and download error resets it to -1. onActivityCreated and a
     * successful apply or download set it to a real position.
     */
    private int selectedPosition = -1;

    /**
     * These values are stored under "select_item_mode" and compared as bare literals 1..4 in onActivityCreated
     * and in the download callback. Renumbering them here alone would break both places.
     */
    private final int cartoonMode = 1;
    private final int festivalMode = 2;
    private final int flowerMode = 3;
    private final int natureMode = 4;
    /**
     * Chooses the icon array, URL array, folder prefix and apply method for every bind, tap and
     * finished download.
     */
    private int selectedMode = cartoonMode;
    /**
     * Every icon array has 11 entries, and index 0 is the same frameNone thumbnail in each.
     * getItemCount reads only this array's length, so the four icon arrays, the URL arrays and
     * fileNames must all keep the same length.
     */
    private int[] cartoonIcons = {
            DrawableIds.frameNone, DrawableIds.cartoonThumb1, DrawableIds.cartoonThumb2, DrawableIds.cartoonThumb3, DrawableIds.cartoonThumb4,
            DrawableIds.cartoonThumb5, DrawableIds.cartoonThumb6, DrawableIds.cartoonThumb7, DrawableIds.cartoonThumb8, DrawableIds.cartoonThumb9, DrawableIds.cartoonThumb10
    };
    private int[] festivalIcons = {
            DrawableIds.frameNone, DrawableIds.festivalThumb1, DrawableIds.festivalThumb2, DrawableIds.festivalThumb3,
            DrawableIds.festivalThumb4, DrawableIds.festivalThumb5, DrawableIds.festivalThumb6,
            DrawableIds.festivalThumb7, DrawableIds.festivalThumb8, DrawableIds.festivalThumb9, DrawableIds.festivalThumb10
    };
    private int[] flowerIcons = {
            DrawableIds.frameNone, DrawableIds.flowerThumb1, DrawableIds.flowerThumb2, DrawableIds.flowerThumb3,
            DrawableIds.flowerThumb4, DrawableIds.flowerThumb5, DrawableIds.flowerThumb6,
            DrawableIds.flowerThumb7, DrawableIds.flowerThumb8, DrawableIds.flowerThumb9, DrawableIds.flowerThumb10
    };
    private int[] natureIcons = {
            DrawableIds.frameNone, DrawableIds.natureThumb1, DrawableIds.natureThumb2, DrawableIds.natureThumb3,
            DrawableIds.natureThumb4, DrawableIds.natureThumb5, DrawableIds.natureThumb6,
            DrawableIds.natureThumb7, DrawableIds.natureThumb8, DrawableIds.natureThumb9, DrawableIds.natureThumb10
    };
    /**
     * Entry i pairs with icon i and with fileNames[i]. Entry 0 is empty because position 0 is
     * applied without any download.
     */
    private String[] cartoonUrls = {"", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_1.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_2.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_3.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_4.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_5.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_6.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_7.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_8.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_9.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_cartoon_10.zip"};
    private String[] festivalUrls = {"", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_1.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_2.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_3.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_4.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_5.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_6.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_7.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_8.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_9.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_festival_10.zip"};
    private String[] flowerUrls = {"", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_1.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_2.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_3.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_4.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_5.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_6.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_7.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_8.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_9.zip", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_flower_10.zip"};
    private String[] natureUrls = {"", "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_1.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_2.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_3.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_4.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_5.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_6.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_7.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_8.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_9.zip",
            "https://assets.example/editor/resource/s20_camera/Clipboard/frame_nature_10.zip"
    };
    /**
     * These zip names are shared by all four categories, so item 3 in any tab downloads to
     * download_frame_3.zip in PhotoEditor. The zip is deleted after extraction, on extraction
     * failure, on error and on cancel.
     */
    private String[] fileNames = {"", "download_frame_1.zip", "download_frame_2.zip", "download_frame_3.zip", "download_frame_4.zip", "download_frame_5.zip", "download_frame_6.zip", "download_frame_7.zip", "download_frame_8.zip", "download_frame_9.zip", "download_frame_10.zip"};

    /**
     * Binds the views, wires every tab and button to onClick, installs the horizontal list and
     * then restores the last confirmed state. The order of the restore matters. performClick on
     * the saved tab runs onClick, which sets selectedMode and resets selectedPosition to -1, so
     * the saved position must be assigned afterwards. Example: saved mode 3 and position 4 select
     * the flower tab and then put the border on item 4. Only the border is restored; no apply
     * method is called here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cartoonTab = rootView.findViewById(ViewIds.cartoonTab);
        festivalTab = rootView.findViewById(ViewIds.festivalTab);
        flowerTab = rootView.findViewById(ViewIds.flowerTab);
        natureTab = rootView.findViewById(ViewIds.natureTab);
        cartoonLabel = rootView.findViewById(ViewIds.cartoonLabel);
        festivalLabel = rootView.findViewById(ViewIds.festivalLabel);
        flowerLabel = rootView.findViewById(ViewIds.flowerLabel);
        natureLabel = rootView.findViewById(ViewIds.natureLabel);
        cancelButton = rootView.findViewById(ViewIds.cancelButton);
        confirmButton = rootView.findViewById(ViewIds.confirmButton);

        cartoonTab.setOnClickListener(this);
        festivalTab.setOnClickListener(this);
        flowerTab.setOnClickListener(this);
        natureTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        frameList=rootView.findViewById(ViewIds.frameList);
        frameLayoutManager = new SpeedLinearLayoutManager(getContext());
        // The list scrolls sideways, with thumbnails laid out in one row.
        frameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(frameLayoutManager);
        adapter = new FrameAdapter();
        frameList.setAdapter(adapter);
        // A default of -1 means nothing was ever confirmed, so no border shows. The mode default
        // of 1 opens the cartoon tab on first use.
        int pos = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("select_item_position", -1);
        int mode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("select_item_mode", 1);
        // A stored mode outside 1..4 clicks no tab. selectedMode then stays at its cartoon initial
        // value and no label is highlighted.
        if (mode == 1) {
            cartoonTab.performClick();
        } else if (mode == 2) {
            festivalTab.performClick();
        } else if (mode == 3) {
            flowerTab.performClick();
        } else if (mode == 4) {
            natureTab.performClick();
        }
        // This must come after performClick, or the tab handler's reset to -1 would wipe it.
        selectedPosition = pos;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused while rootView is set. onDestroyView clears it, so the next
        // call inflates afresh.
        if (rootView == null) {
            // The layout is inflated with a null parent, so its root is not attached to the
            // container here.
            rootView = inflater.inflate(EditResourceIds.clipboardFrameLayout, null);
        }

        return rootView;
    }

    /**
     * Dropping both references makes the next onCreateView inflate a new view. It also keeps
     * callbacks from reaching the activity until setActivity is called again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Which array it reads depends on selectedMode at bind time. For that reason, every tab switch
     * calls notifyDataSetChanged so all rows are rebound with the new category.
     */
    private class FrameAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the list with attachToRoot false, so the RecyclerView
            // adds it itself.
            View v = LayoutInflater.from(getActivity()).inflate(EditResourceIds.frameItem, parent, false);
            return new FrameViewHolder(v);
        }

        /**
         * Sets the badge and thumbnail for the current category, attaches a new click listener
         * that captures this position, and shows the border only on selectedPosition. Badge rules
         * differ by category. For isVariantK packages all four categories badge positions above 1.
         * For isVariantM packages only flower and nature badge, marking positions above 0. Every
         * other package shows no badge.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The badge marks paid frames unless ads are removed or a prime subscription is active
            if (selectedMode == cartoonMode) {
                // Example for an isVariantK package with neither preference flag set: positions 0
                // and 1 hide the badge and positions 2 through 10 show it.
                if (ChannelChecker.isVariantK(getActivity().getPackageName())) {
                    if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                        if (position > 1) {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                        }
                    } else {
                        ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                    }
                } else {
                    ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                }
                ((FrameViewHolder) holder).thumbnail.setImageResource(cartoonIcons[position]);
            } else if (selectedMode == festivalMode) {
                if (ChannelChecker.isVariantK(getActivity().getPackageName())) {
                    if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                        if (position > 1) {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                        }
                    } else {
                        ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                    }
                } else {
                    ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                }
                ((FrameViewHolder) holder).thumbnail.setImageResource(festivalIcons[position]);
            } else if (selectedMode == flowerMode) {
                if (ChannelChecker.isVariantK(getActivity().getPackageName())) {
                    if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                        if (position > 1) {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                        }
                    } else {
                        ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                    }
                } else if (ChannelChecker.isVariantM(getActivity().getPackageName())) {
                    if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                        // Here positions 1 through 10 carry the badge, one more item than in the
                        // isVariantK branch.
                        if (position > 0) {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                        }
                    } else {
                        ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                    }
                } else {
                    ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                }
                ((FrameViewHolder) holder).thumbnail.setImageResource(flowerIcons[position]);
            } else if (selectedMode == natureMode) {
                if (ChannelChecker.isVariantK(getActivity().getPackageName())) {
                    if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                        if (position > 1) {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                        }
                    } else {
                        ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                    }
                } else if (ChannelChecker.isVariantM(getActivity().getPackageName())) {
                    if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                        if (position > 0) {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                        }
                    } else {
                        ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                    }
                } else {
                    ((FrameViewHolder) holder).adBadge.setVisibility(View.GONE);
                }
                ((FrameViewHolder) holder).thumbnail.setImageResource(natureIcons[position]);
            }

            FrameViewHolder viewHolder = (FrameViewHolder) holder;
            // Each bind replaces the listener, so the captured position matches the row's current
            // content. selectedMode is read at tap time, and it matches the bound rows because a
            // tab switch rebinds them.
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedMode == cartoonMode) {
                        // Position 0 is applied at once with its folder path. It never checks for
                        // files or downloads, and any exception is ignored.
                        if (position == 0) {
                            try {
                                scrollToPosition(position);
                                selectedPosition = position;
                                notifyDataSetChanged();
                                if (activity != null) {
                                    // Folder numbers are position plus one, so position 0 passes a
                                    // path ending in Cartoon_Frame_1.
                                    activity.applyCartoonFrame(position, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Cartoon_Frame_" + (position + 1));
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                // A folder that lists at least one file counts as already
                                // downloaded. Example: tapping item 2 looks in
                                // PhotoEditor/Cartoon_Frame_3. If no files are listed, the zip is
                                // fetched. Any exception shows the load-failed toast.
                                if (FileUtil.listFilesInDir(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Cartoon_Frame_" + (position + 1)).size() > 0) {
                                    scrollToPosition(position);
                                    selectedPosition = position;
                                    notifyDataSetChanged();
                                    if (activity != null) {
                                        activity.applyCartoonFrame(position, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Cartoon_Frame_" + (position + 1));
                                    }
                                } else {
                                    // Nothing is selected or applied here. The download's
                                    // onSuccess does both after extraction.
                                    downloadFrame(getActivity(), cartoonIcons[position], cartoonUrls[position], position, fileNames[position], getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Cartoon_Frame_" + (position + 1));
                                }
                            } catch (Exception exception) {
                                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.frameLoadFailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (selectedMode == festivalMode) {
                        if (position == 0) {
                            try {
                                scrollToPosition(position);
                                selectedPosition = position;
                                notifyDataSetChanged();
                                if (activity != null) {
                                    activity.applyFestivalFrame(position, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Festival_Frame_" + (position + 1));
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                // Same check as the cartoon tab, using the Festival_Frame_ prefix,
                                // so festival item 2 looks in Festival_Frame_3.
                                if (FileUtil.listFilesInDir(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Festival_Frame_" + (position + 1)).size() > 0) {
                                    scrollToPosition(position);
                                    selectedPosition = position;
                                    notifyDataSetChanged();
                                    if (activity != null) {
                                        activity.applyFestivalFrame(position, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Festival_Frame_" + (position + 1));
                                    }
                                } else {
                                    downloadFrame(getActivity(), festivalIcons[position], festivalUrls[position], position, fileNames[position], getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Festival_Frame_" + (position + 1));
                                }
                            } catch (Exception exception) {
                                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.frameLoadFailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (selectedMode == flowerMode) {
                        if (position == 0) {
                            try {
                                scrollToPosition(position);
                                selectedPosition = position;
                                notifyDataSetChanged();
                                if (activity != null) {
                                    activity.applyFlowerFrame(position, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Flower_Frame_" + (position + 1));
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                // For isVariantM packages with neither remove-ad nor prime set, a
                                // tap on any flower item above 0 only sends a show_prime_view
                                // broadcast restricted to this app's package. The return then
                                // leaves the click handler before any file check or download.
                                if (ChannelChecker.isVariantM(getActivity().getPackageName()) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                                    Intent intent = new Intent("show_prime_view");
                                    intent.setPackage(getContext().getPackageName());
                                    getContext().sendBroadcast(intent);
                                    return;
                                }
                                // Reached for other packages, or once either flag is set. It uses
                                // the same folder test as the other tabs, with the Flower_Frame_
                                // prefix.
                                if (FileUtil.listFilesInDir(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Flower_Frame_" + (position + 1)).size() > 0) {
                                    scrollToPosition(position);
                                    selectedPosition = position;
                                    notifyDataSetChanged();
                                    if (activity != null) {
                                        activity.applyFlowerFrame(position, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Flower_Frame_" + (position + 1));
                                    }
                                } else {
                                    downloadFrame(getActivity(), flowerIcons[position], flowerUrls[position], position, fileNames[position], getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Flower_Frame_" + (position + 1));
                                }
                            } catch (Exception exception) {
                                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.frameLoadFailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (selectedMode == natureMode) {
                        if (position == 0) {
                            try {
                                scrollToPosition(position);
                                selectedPosition = position;
                                notifyDataSetChanged();
                                if (activity != null) {
                                    activity.applyNatureFrame(position, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Nature_Frame_" + (position + 1));
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                // Same gate as the flower tab, so for isVariantM packages without
                                // either flag a nature item above 0 only sends the broadcast.
                                if (ChannelChecker.isVariantM(getActivity().getPackageName()) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false)) {
                                    Intent intent = new Intent("show_prime_view");
                                    intent.setPackage(getContext().getPackageName());
                                    getContext().sendBroadcast(intent);
                                    return;
                                }
                                if (FileUtil.listFilesInDir(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Nature_Frame_" + (position + 1)).size() > 0) {
                                    scrollToPosition(position);
                                    selectedPosition = position;
                                    notifyDataSetChanged();
                                    if (activity != null) {
                                        activity.applyNatureFrame(position, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Nature_Frame_" + (position + 1));
                                    }
                                } else {
                                    // Downloads into Nature_Frame_ plus position plus one, which
                                    // the next tap on this item will find populated.
                                    downloadFrame(getActivity(), natureIcons[position], natureUrls[position], position, fileNames[position], getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Nature_Frame_" + (position + 1));
                                }
                            } catch (Exception exception) {
                                ToastUtils2.makeText(getActivity(), getResources().getString(StringRes.frameLoadFailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            // Exactly one row shows the border at a time, because every selection change rebinds
            // the whole list.
            if (selectedPosition == position) {
                viewHolder.selectionBorder.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectionBorder.setVisibility(View.GONE);
            }
        }

        /**
         * Returns 11, the length of the cartoon array. The other three icon arrays also have 11
         * entries, so this one count serves every tab.
         */
        @Override
        public int getItemCount() {
            return cartoonIcons.length;
        }
    }

    /**
     * Does nothing when the adapter does not exist yet, and then leaves selectedPosition
     * unchanged.
     */
    private void clearSelection() {
        if (adapter != null) {
            selectedPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the three views each row needs: the thumbnail that takes taps, the selection border
     * and the badge.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View selectionBorder;
        public ImageView adBadge;

        public FrameViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.frameThumbnail);
            selectionBorder = view.findViewById(ViewIds.frameSelection);
            adBadge = view.findViewById(ViewIds.frameAdBadge);
        }
    }

    /**
     * Checks the network, builds a progress dialog, starts a GET tagged with the position that
     * saves zipFileName into PhotoEditor, and then shows the dialog. On success the zip is
     * unpacked into outputPath, deleted, applied through the activity and marked selected. If
     * extraction fails, both the zip and outputPath are removed. onError and the dialog's cancel
     * icon both cancel the request by the same tag and clear the selection.
     */
    private void downloadFrame(final Context context, final int iconId, String url, int position, final String zipFileName, final String outputPath) {
        // Without a network nothing is requested and no dialog is built. Any failure while showing
        // the toast is ignored.
        if (!BitmapLoader.isNetworkAvailable(context)) {
            try {
                ToastUtils2.makeText(context, StringRes.networkUnavailable, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        View dialogView = View.inflate(context, EditResourceIds.frameDownloadDialog, null);
        final ImageView iconview = dialogView.findViewById(ViewIds.downloadIcon);
        ImageView cancel = dialogView.findViewById(ViewIds.downloadCancel);
        final MarqueeTextView stateText = dialogView.findViewById(ViewIds.downloadState);
        final NumberProgressBar processBar = dialogView.findViewById(ViewIds.downloadProgress);
        // The dialog shows the thumbnail of the item being fetched, taken from the icon array
        // passed in by the caller.
        iconview.setImageResource(iconId);

        final Dialog shareDialog = new Dialog(context);
        shareDialog.setContentView(dialogView);
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        shareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 获取分割线ID
        int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        // 获取分割线
        View divider = shareDialog.findViewById(dividerID);
        if (divider != null) {
            // Colour 0 is fully transparent. This hides the title divider on platforms whose
            // dialog has one; when the lookup finds no view, nothing changes.
            divider.setBackgroundColor(0);
        }

        // The tag is the list position, which is what cancelTag(position) in onError and in the
        // cancel listener uses to stop this request. The target directory and name here match the
        // path that the cancel listener deletes.
        HttpRequest.get(url).tag(position).execute(new FileCallback(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor", zipFileName) {
            @Override
            public void onSuccess(Response<File> response) {
                // Extraction, zip removal, apply and selection run only when response.isSuccessful() holds.
                // Otherwise the dialog stays open.
                if (response.isSuccessful()) {
                    try {
                        // Reads the saved zip at response.body(). The zip is removed only after
                        // extraction returns.
                        ZipExtractor.extractAll(response.body().getAbsolutePath(), outputPath);
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        // If the activity reference was cleared while downloading, the files stay
                        // extracted and only the scroll and border are updated.
                        if (activity != null) {
                            if (selectedMode == 1) {
                                activity.applyCartoonFrame(position, outputPath);
                            } else if (selectedMode == 2) {
                                activity.applyFestivalFrame(position, outputPath);
                            } else if (selectedMode == 3) {
                                activity.applyFlowerFrame(position, outputPath);
                            } else if (selectedMode == 4) {
                                activity.applyNatureFrame(position, outputPath);
                            }
                        }
                        // Marking the item selected after extraction makes the border appear only
                        // once the folder exists.
                        scrollToPosition(position);
                        selectedPosition = position;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any partly extracted folder is removed as well, so the folder check on
                        // the next tap finds no files and downloads again.
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        FileUtil.deleteFile(outputPath);
                        try {
                            ToastUtils2.makeText(context, StringRes.frameLoadFailed, Toast.LENGTH_SHORT).show();
                        } catch (Exception toastError) {
                        }
                    }
                    // Runs after both the applied path and the extraction-failure path. Any
                    // failure while dismissing is ignored.
                    try {
                        shareDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }

            // Leaves the dialog open showing the busy message. Because the dialog is not
            // cancelable, the cancel icon is what closes it. The request is cancelled, any partial
            // zip is deleted and the border is cleared.
            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                stateText.setText("The server is busy, please try later");
                HttpRequest.getInstance().cancelTag(position);
                ClipboardFrameFragment.this.selectedPosition = -1;
                File zipFile = response.body();
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25, which is rounded to an int for
                // the bar. The trailing multiplications by 1.0f do not change the value.
                int progressPercentage = Math.round((progress.currentSize * 1.0f / progress.totalSize * 1.0f) * 100);
                processBar.setProgress(progressPercentage);
                // Equal sizes show Downloaded. Extraction starts only later, in onSuccess.
                if (progress.currentSize == progress.totalSize) {
                    stateText.setText("Downloaded");
                } else {
                    stateText.setText("Downloading");
                }
            }
        });

        // Cancels the request by its tag, clears the border and deletes the partial zip at the
        // same path FileCallback writes to, then closes the dialog. Failures while deleting or
        // dismissing are ignored.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequest.getInstance().cancelTag(position);
                ClipboardFrameFragment.this.selectedPosition = -1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                try {
                    FileUtil.deleteFile(context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                            + "PhotoEditor" + File.separator + zipFileName);
                } catch (Exception e) {
                }
                try {
                    shareDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });
        // Size and gravity are applied after show(): the width is 305 dp converted to pixels and
        // the height wraps its content. Back presses and outside touches do not close it, so it
        // closes through the cancel icon, a successful response or an extraction failure. Any
        // exception while showing is ignored.
        try {
            shareDialog.show();
            WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
            params.width = Math.round(DensityUtil.dp2px(305.0F));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            shareDialog.setCancelable(false);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to RecyclerScrollHelper.scrollToNeighbor with the list. Every selection path calls
     * it before setting selectedPosition.
     */
    protected void scrollToPosition(int position) {
        RecyclerScrollHelper.scrollToNeighbor(frameList, position);
    }

    /**
     * A tab sets selectedMode, gives its own label a selected drawable chosen by package
     * (isVariantA, isVariantL or the default), resets the other three labels and clears the
     * selection. Cancel and confirm notify the activity, clear the selection and drop the activity
     * reference. Only confirm writes the mode and position to preferences.
     */
    @Override
    public void onClick(View v) {
        if (v == cartoonTab) {
            selectedMode = cartoonMode;
            if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                cartoonLabel.setBackgroundResource(DrawableIds.tabSelectedVariantA);
            } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                cartoonLabel.setBackgroundResource(DrawableIds.tabSelectedVariantL);
            } else {
                cartoonLabel.setBackgroundResource(DrawableIds.tabSelected);
            }
            festivalLabel.setBackgroundResource(DrawableIds.tabUnselected);
            flowerLabel.setBackgroundResource(DrawableIds.tabUnselected);
            natureLabel.setBackgroundResource(DrawableIds.tabUnselected);
            // Clearing here stops a position picked in the previous tab from marking an item in
            // the new one.
            selectedPosition = -1;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (v == festivalTab) {
            selectedMode = festivalMode;
            cartoonLabel.setBackgroundResource(DrawableIds.tabUnselected);
            if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                festivalLabel.setBackgroundResource(DrawableIds.tabSelectedVariantA);
            } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                festivalLabel.setBackgroundResource(DrawableIds.tabSelectedVariantL);
            } else {
                festivalLabel.setBackgroundResource(DrawableIds.tabSelected);
            }
            flowerLabel.setBackgroundResource(DrawableIds.tabUnselected);
            natureLabel.setBackgroundResource(DrawableIds.tabUnselected);
            selectedPosition = -1;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (v == flowerTab) {
            selectedMode = flowerMode;
            cartoonLabel.setBackgroundResource(DrawableIds.tabUnselected);
            festivalLabel.setBackgroundResource(DrawableIds.tabUnselected);
            if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                flowerLabel.setBackgroundResource(DrawableIds.tabSelectedVariantA);
            } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                flowerLabel.setBackgroundResource(DrawableIds.tabSelectedVariantL);
            } else {
                flowerLabel.setBackgroundResource(DrawableIds.tabSelected);
            }
            natureLabel.setBackgroundResource(DrawableIds.tabUnselected);
            selectedPosition = -1;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (v == natureTab) {
            selectedMode = natureMode;
            cartoonLabel.setBackgroundResource(DrawableIds.tabUnselected);
            festivalLabel.setBackgroundResource(DrawableIds.tabUnselected);
            flowerLabel.setBackgroundResource(DrawableIds.tabUnselected);
            if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                natureLabel.setBackgroundResource(DrawableIds.tabSelectedVariantA);
            } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                natureLabel.setBackgroundResource(DrawableIds.tabSelectedVariantL);
            } else {
                natureLabel.setBackgroundResource(DrawableIds.tabSelected);
            }
            selectedPosition = -1;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (v == cancelButton) {
            if (activity != null) {
                activity.onFrameCancelled();
            }
            // After this, further button presses reach no activity until setActivity is called
            // again.
            clearSelection();
            activity = null;
        } else if (v == confirmButton) {
            // Both values are saved before clearSelection resets selectedPosition, so the stored
            // position is the one on screen. A confirm with nothing selected stores -1.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("select_item_mode", selectedMode).apply();
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("select_item_position", selectedPosition).apply();
            if (activity != null) {
                activity.onFrameConfirmed();
            }
            clearSelection();
            activity = null;
        }
    }

    /**
     * Must be called again after any cancel, confirm or view destruction for the apply and button
     * callbacks to reach an activity.
     */
    public void setActivity(ClipboardActivity activity) {
        this.activity = activity;
    }
}
