/*
 * Runs the image editor's frame-picking panel. Four category tabs switch a horizontal list of
 * eleven frame thumbnails, and tapping one applies that frame through EditImageActivity. A frame
 * other than the first is applied from a per-category folder under the app's external files
 * PhotoEditor directory. When that folder holds no files, a dialog downloads a zip archive with
 * OkGo, unpacks it into the folder and then applies the frame. The fragment, its adapter and the
 * download callbacks all share selectedMode and selectedPosition, which choose the icon set and
 * the highlighted item. enterFrameMode reshapes the host's controls and, after a 500 ms delay,
 * restores the tab and item saved in default shared preferences; saveFrameSettings stores them and
 * exitFrameMode puts the host's controls back.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.OkGo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.bramerel.sticker.StickerView;

import java.io.File;

/**
 * setEditActivity must be called with the host before enterFrameMode or exitFrameMode runs,
 * because both methods dereference editActivity outside any null check. The item clicks and
 * download callbacks do check for null before applying a frame.
 */
public class FrameSelectFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * The four tabs are public, and enterFrameMode and onActivityCreated click them with
     * performClick to restore a saved category. That makes a restore run the same code as a user
     * tap in onClick.
     */
    public FrameLayout tabCartoon;
    private TextView labelCartoon;
    public FrameLayout tabFestival;
    private TextView labelFestival;
    public FrameLayout tabFlower;
    private TextView labelFlower;
    public FrameLayout tabNature;
    private TextView labelNature;
    public ImageView applyButton;
    public ImageView cancelButton;
    /**
     * The list is laid out horizontally by a SpeedLinearLayoutManager created in
     * onActivityCreated. Its single adapter rebinds from a different icon array whenever
     * selectedMode changes.
     */
    private RecyclerView frameList;
    private LinearLayoutManager layoutManager;
    private FrameAdapter adapter;
    /**
     * A value of -1 highlights no item, 0 is the no-frame entry and 1 to 10 are frames. Every
     * bound item compares its index with this value to show or hide its selected overlay, and
     * saveFrameSettings writes it under select_item_position.
     */
    private int selectedPosition = -1;
    /**
     * The four mode values 1 to 4 pick which icon array, url array, folder prefix and
     * EditImageActivity apply method a click uses. They are persisted under select_item_mode,
     * whose default of 1 maps a first run to the cartoon tab.
     */
    private final int modeCartoon = 1;
    private final int modeFestival = 2;
    private final int modeFlower = 3;
    private final int modeNature = 4;
    /**
     * Starts on cartoon, but onActivityCreated replaces it through the tab click matching the
     * saved mode.
     */
    private int selectedMode = modeCartoon;
    /**
     * In each icon array index 0 is noFrameIcon, and indexes line up with the matching url array
     * and downloadFileNames. Position n uses element n of each. All these arrays hold 11 entries
     * and getItemCount takes its size from cartoonIconIds, so they must grow together.
     */
    private int[] cartoonIconIds = {
        DrawableIds.noFrameIcon, DrawableIds.cartoonIcon1, DrawableIds.cartoonIcon2,
        DrawableIds.cartoonIcon3, DrawableIds.cartoonIcon4, DrawableIds.cartoonIcon5,
        DrawableIds.cartoonIcon6, DrawableIds.cartoonIcon7, DrawableIds.cartoonIcon8,
        DrawableIds.cartoonIcon9, DrawableIds.cartoonIcon10
    };
    /**
     * Used only while selectedMode is modeFestival, both for binding thumbnails and as the icon
     * shown in the download dialog.
     */
    private int[] festivalIconIds = {
        DrawableIds.noFrameIcon, DrawableIds.festivalIcon1, DrawableIds.festivalIcon2,
        DrawableIds.festivalIcon3, DrawableIds.festivalIcon4, DrawableIds.festivalIcon5,
        DrawableIds.festivalIcon6, DrawableIds.festivalIcon7, DrawableIds.festivalIcon8,
        DrawableIds.festivalIcon9, DrawableIds.festivalIcon10
    };
    private int[] flowerIconIds = {
        DrawableIds.noFrameIcon, DrawableIds.flowerIcon1, DrawableIds.flowerIcon2,
        DrawableIds.flowerIcon3, DrawableIds.flowerIcon4, DrawableIds.flowerIcon5,
        DrawableIds.flowerIcon6, DrawableIds.flowerIcon7, DrawableIds.flowerIcon8,
        DrawableIds.flowerIcon9, DrawableIds.flowerIcon10
    };
    private int[] natureIconIds = {
        DrawableIds.noFrameIcon, DrawableIds.natureIcon1, DrawableIds.natureIcon2,
        DrawableIds.natureIcon3, DrawableIds.natureIcon4, DrawableIds.natureIcon5,
        DrawableIds.natureIcon6, DrawableIds.natureIcon7, DrawableIds.natureIcon8,
        DrawableIds.natureIcon9, DrawableIds.natureIcon10
    };
    /**
     * Element 0 is empty to match the no-frame entry; position 0 is applied directly and never
     * reaches showDownloadDialog. Position 4 in the cartoon tab, for example, downloads element 4
     * into the folder Cartoon_Frame_5.
     */
    private String[] cartoonUrls = {
        "", "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_1.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_2.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_3.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_4.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_5.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_6.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_7.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_8.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_9.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_cartoon_10.zip"
    };
    private String[] festivalUrls = {
        "", "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_1.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_2.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_3.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_4.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_5.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_6.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_7.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_8.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_9.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_festival_10.zip"
    };
    private String[] flowerUrls = {
        "", "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_1.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_2.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_3.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_4.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_5.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_6.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_7.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_8.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_9.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_flower_10.zip"
    };
    private String[] natureUrls = {
        "", "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_1.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_2.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_3.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_4.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_5.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_6.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_7.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_8.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_9.zip",
        "https://frames.example/photo_editor/resource/s20_camera/Clipboard/frame_nature_10.zip"
    };
    /**
     * These names are shared by all four categories. Tapping position 3 in any tab saves the
     * archive as download_frame_3.zip directly under PhotoEditor; it is deleted once extraction
     * succeeds.
     */
    private String[] downloadFileNames = {
        "", "download_frame_1.zip", "download_frame_2.zip", "download_frame_3.zip",
        "download_frame_4.zip", "download_frame_5.zip", "download_frame_6.zip",
        "download_frame_7.zip", "download_frame_8.zip", "download_frame_9.zip",
        "download_frame_10.zip"
    };
    /**
     * This is the host whose views, modes and frame-apply methods the panel drives;
     * setEditActivity sets it.
     */
    private EditImageActivity editActivity;

    /**
     * Selects index 0, the no-frame entry, rather than -1, and redraws the list. It does nothing
     * before onActivityCreated has created the adapter.
     */
    private void resetSelection() {
        if (adapter != null) {
            selectedPosition = 0;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Downloads the archive for one list item. iconRes is shown in the dialog, position is both
     * the request tag and the index selected on success, fileName is the archive name under
     * PhotoEditor, and targetPath is the folder the archive is unpacked into and handed to the
     * apply method.
     */
    private void showDownloadDialog(final Context context, int iconRes, String url,
                                    final int position, final String fileName, final String targetPath) {
        // Without a network the method only shows the noNetworkMessage toast, and no dialog or
        // request is created.
        if (BitmapLoader.isNetworkAvailable(context)) {
            final View dialogView = View.inflate(context, EditResourceIds.downloadDialogLayout, null);
            ImageView iconView = (ImageView) dialogView.findViewById(ViewIds.downloadIconView);
            ImageView closeButton = (ImageView) dialogView.findViewById(ViewIds.downloadCloseView);
            // messageView and progressBar are final so the download callbacks below can update
            // them as the transfer proceeds.
            final MarqueeTextView messageView = (MarqueeTextView) dialogView.findViewById(ViewIds.downloadMessage);
            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(ViewIds.downloadProgressBar);
            iconView.setImageResource(iconRes);
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(dialogView);
            // A transparent window background lets the inflated layout's own shape show instead of
            // the platform dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The platform's title divider id is looked up by name; if the window has that view it
            // is made transparent, and otherwise the lookup yields null and the step is skipped.
            final View titleDivider = dialog.findViewById(
                    context.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
            }
            // The archive is saved under PhotoEditor and unpacked to targetPath once complete
            ((GetRequest) OkGo.get(url).tag(position)).execute(
                    new FileCallback(context.getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "PhotoEditor", fileName) {
                        // This runs after the whole file has been written. The archive is
                        // extracted first, then deleted, then applied; the apply method is chosen
                        // from selectedMode as it stands when the download finishes, not when the
                        // item was tapped.
                        @Override
                        public void onSuccess(Response<File> response) {
                            if (response.isSuccessful()) {
                                // extracted stays false only if extractAll throws. That lets the
                                // catch block tell an extraction failure, which needs cleanup,
                                // apart from a later failure in the apply step, which keeps the
                                // unpacked files.
                                boolean extracted = false;
                                try {
                                    ZipExtractor.extractAll(response.body().getAbsolutePath(), targetPath);
                                    extracted = true;
                                    File file = response.body();
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                    if (editActivity != null) {
                                        if (selectedMode == modeCartoon) {
                                            // The folder in targetPath now holds the unpacked
                                            // files, so the next tap on this item finds a
                                            // non-empty listing and applies the frame without
                                            // downloading again.
                                            editActivity.applyCollageLayout(position, targetPath);
                                        } else if (selectedMode == modeFestival) {
                                            editActivity.applyCollageTemplate(position, targetPath);
                                        } else if (selectedMode == modeFlower) {
                                            editActivity.applyFlowerFrame(position, targetPath);
                                        } else if (selectedMode == modeNature) {
                                            editActivity.applyNatureFrame(position, targetPath);
                                        }
                                    }
                                    // Selection is updated only after the frame is applied, so the
                                    // highlight moves to the new item just as the dialog closes.
                                    scrollToItem(position);
                                    selectedPosition = position;
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // After a failed extraction the archive and any partly filled
                                    // target folder are removed. An empty or partial folder is not
                                    // left behind to be mistaken for a downloaded frame on the
                                    // next tap.
                                    if (!extracted) {
                                        File file = response.body();
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        FileUtil.deleteFile(targetPath);
                                        try {
                                            ToastUtils2.makeText(context,
                                                    context.getResources().getString(StringRes.loadFailedMessage),
                                                    Toast.LENGTH_SHORT).show();
                                        } catch (Exception e2) {
                                        }
                                    }
                                }
                                // The dialog is dismissed whether extraction succeeded or failed,
                                // but only inside the isSuccessful branch.
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }

                        // A failed request leaves the dialog open showing the busy message. The
                        // close button is then the only way out, since the dialog is not
                        // cancelable.
                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            messageView.setText("The server is busy, please try later");
                            // Requests are tagged with the bare item index, so this cancels any
                            // OkGo request carrying that index, whatever its category.
                            OkGo.getInstance().cancelTag(position);
                            selectedPosition = -1;
                            // Removes whatever partial file the failed transfer left behind, then
                            // clears the highlight by setting the selection to -1.
                            File file = response.body();
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            // Converts bytes to a whole percentage. For example, 512 of 2048 bytes
                            // gives 0.25 × 100 = 25, and 2047 of 2048 gives 99.95, which rounds to
                            // 100.
                            int percent = Math.round(
                                    progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100.0f);
                            progressBar.setProgress(percent);
                            // Only exact equality of the two sizes switches the label to the
                            // finished text; every other update shows the in-progress text.
                            if (progress.currentSize == progress.totalSize) {
                                messageView.setText("Downloaded");
                            } else {
                                messageView.setText("Downloading");
                            }
                        }
                    });
            // The close button cancels the request and clears the selection. It then deletes the
            // partial archive using the same directory and file name given to FileCallback, and
            // dismisses the dialog.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OkGo.getInstance().cancelTag(position);
                    selectedPosition = -1;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        FileUtil.deleteFile(
                                context.getExternalFilesDir(null).getAbsolutePath()
                                        + File.separator + "PhotoEditor"
                                        + File.separator + fileName);
                    } catch (Exception e2) {
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e3) {
                    }
                }
            });
            // The window attributes are changed after show, when the dialog window is set up. The
            // width comes from 305 dp and the height of -2 is WRAP_CONTENT.
            try {
                dialog.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = Math.round(DensityUtil.dpToPx(305.0f));
                params.height = -2;
                params.gravity = Gravity.CENTER_VERTICAL;
                // Back presses and touches outside the dialog are ignored, so a download ends only
                // through success, which dismisses, or through the close button.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(params);
            } catch (Exception e) {
            }
        } else {
            try {
                ToastUtils2.makeText(context, StringRes.noNetworkMessage, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Prepares the host for frame editing. Non-empty sticker, text and tag layers are hidden,
     * stickerMode is set to 16, the mode bar and apply button are shown, the toolbar is hidden and
     * the pager is resized. The saved choice is then restored after a delay.
     */
    public void enterFrameMode() {
        StickerView stickerView;
        FrameLayout textStickerView;
        FrameLayout tagStickerView;
        try {
            stickerView = this.editActivity.stickerView;
            // A layer is hidden only when it holds content, and exitFrameMode uses the same test
            // to show it again. Any exception while reading these layers is swallowed and the mode
            // switch still goes on.
            if (stickerView != null && stickerView.getStickerCount() > 0) {
                this.editActivity.stickerView.setVisibility(View.GONE);
            }
            textStickerView = this.editActivity.textStickerView;
            if (textStickerView != null && textStickerView.getChildCount() > 0) {
                this.editActivity.textStickerView.setVisibility(View.GONE);
            }
            tagStickerView = this.editActivity.tagStickerView;
            if (tagStickerView != null && tagStickerView.getChildCount() > 0) {
                this.editActivity.tagStickerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        this.editActivity.stickerMode = 16;
        this.editActivity.modeBar.setVisibility(View.VISIBLE);
        this.editActivity.applyButton.setVisibility(View.VISIBLE);
        this.editActivity.toolbarLayout.setVisibility(View.GONE);
        // A width of -1 is MATCH_PARENT. The pager is made 100 dp tall for this panel, and
        // exitFrameMode shrinks it back to 70 dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.editActivity.customViewPager.getLayoutParams();
        params.width = -1;
        params.height = DensityUtil.dpToPx(100.0f);
        this.editActivity.customViewPager.setLayoutParams(params);
        resetSelection();
        // The clipboard frame view is hidden now and shown again in the delayed block, once its
        // clip rectangle has been refreshed from the image.
        View clipboardFrameView = this.editActivity.clipboardFrameView;
        if (clipboardFrameView != null) {
            clipboardFrameView.setVisibility(View.GONE);
        }
        // This runs 500 ms after the call, on the decor view's message queue. The saved tab must
        // be clicked before selectedPosition is assigned, because onClick resets the selection to
        // -1.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                int savedPosition = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("select_item_position", 0);
                int savedMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("select_item_mode", 1);
                if (savedMode == modeCartoon) {
                    tabCartoon.performClick();
                } else if (savedMode == modeFestival) {
                    tabFestival.performClick();
                } else if (savedMode == modeFlower) {
                    tabFlower.performClick();
                } else if (savedMode == modeNature) {
                    tabNature.performClick();
                }
                selectedPosition = savedPosition;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (editActivity.clipboardFrameView != null) {
                    editActivity.clipboardFrameView.setVisibility(View.VISIBLE);
                    // The clip rectangle is copied from the displayed bitmap's bounds in
                    // imageViewTouch before the view redraws.
                    editActivity.clipboardFrameView.setClipRectF(editActivity.imageViewTouch.getBitmapRect());
                    editActivity.clipboardFrameView.invalidate();
                }
                // After the panel state matches the saved mode and position, the host is asked to
                // re-apply its stored frame.
                editActivity.applySavedFrame();
            }
        }, 500L);
    }

    /**
     * This must run before enterFrameMode, exitFrameMode or any frame is applied. The adapter and
     * download callbacks also read this field when they run.
     */
    public void setEditActivity(EditImageActivity activity) {
        this.editActivity = activity;
    }

    /**
     * Finds the widgets in rootView, so onCreateView must already have inflated it. This method
     * also registers this fragment as the click listener for the tabs and both buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.tabCartoon = (FrameLayout) rootView.findViewById(ViewIds.frameTabCartoon);
        this.tabFestival = (FrameLayout) rootView.findViewById(ViewIds.frameTabFestival);
        this.tabFlower = (FrameLayout) rootView.findViewById(ViewIds.frameTabFlower);
        this.tabNature = (FrameLayout) rootView.findViewById(ViewIds.frameTabNature);
        this.labelCartoon = (TextView) rootView.findViewById(ViewIds.frameLabelCartoon);
        this.labelFestival = (TextView) rootView.findViewById(ViewIds.frameLabelFestival);
        this.labelFlower = (TextView) rootView.findViewById(ViewIds.frameLabelFlower);
        this.labelNature = (TextView) rootView.findViewById(ViewIds.frameLabelNature);
        this.applyButton = (ImageView) rootView.findViewById(ViewIds.frameApplyButton);
        this.cancelButton = (ImageView) rootView.findViewById(ViewIds.frameCancelButton);
        this.tabCartoon.setOnClickListener(this);
        this.tabFestival.setOnClickListener(this);
        this.tabFlower.setOnClickListener(this);
        this.tabNature.setOnClickListener(this);
        this.applyButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.frameList = (RecyclerView) rootView.findViewById(ViewIds.frameRecycler);
        this.layoutManager = new SpeedLinearLayoutManager(getContext());
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.frameList.setLayoutManager(this.layoutManager);
        // The adapter is attached before the saved tab is clicked, so the tab click can redraw the
        // list straight away.
        this.adapter = new FrameAdapter();
        this.frameList.setAdapter(this.adapter);
        // The saved mode defaults to 1, the cartoon tab, and the saved position defaults to 0, the
        // no-frame entry. Any mode outside 1 to 4 clicks no tab and keeps the current mode.
        final int savedPosition = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).getInt("select_item_position", 0);
        int savedMode = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).getInt("select_item_mode", 1);
        if (savedMode == modeCartoon) {
            this.tabCartoon.performClick();
        } else if (savedMode == modeFestival) {
            this.tabFestival.performClick();
        } else if (savedMode == modeFlower) {
            this.tabFlower.performClick();
        } else if (savedMode == modeNature) {
            this.tabNature.performClick();
        }
        // This is set after performClick because each tab click resets selectedPosition to -1.
        // Reversing the order would lose the saved highlight.
        this.selectedPosition = savedPosition;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and returned again on later calls until onDestroyView clears it.
        if (rootView == null) {
            rootView = inflater.inflate(EditResourceIds.frameFragmentLayout, null);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes the next onCreateView call inflate a new layout.
        if (rootView != null) {
            rootView = null;
        }
    }

    /**
     * Each tab branch records its mode, gives its own label the selected background and the other
     * three the unselected one. It then clears the selection and rebinds the list from the new
     * category's icons.
     */
    @Override
    public void onClick(View view) {
        if (view == this.tabCartoon) {
            this.selectedMode = modeCartoon;
            // The selected background is chosen by checking the package name with ChannelChecker:
            // variant A is tried first, then variant L, and any other package gets the default
            // drawable.
            if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                this.labelCartoon.setBackgroundResource(DrawableIds.tabSelectedBgVariantA);
            } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                this.labelCartoon.setBackgroundResource(DrawableIds.tabSelectedBgVariantL);
            } else {
                this.labelCartoon.setBackgroundResource(DrawableIds.tabSelectedBgDefault);
            }
            this.labelFestival.setBackgroundResource(DrawableIds.tabUnselectedBg);
            this.labelFlower.setBackgroundResource(DrawableIds.tabUnselectedBg);
            this.labelNature.setBackgroundResource(DrawableIds.tabUnselectedBg);
            // A -1 here leaves no item highlighted until the user taps one or a restore assigns
            // the saved position.
            this.selectedPosition = -1;
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else if (view == this.tabFestival) {
            this.selectedMode = modeFestival;
            this.labelCartoon.setBackgroundResource(DrawableIds.tabUnselectedBg);
            if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                this.labelFestival.setBackgroundResource(DrawableIds.tabSelectedBgVariantA);
            } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                this.labelFestival.setBackgroundResource(DrawableIds.tabSelectedBgVariantL);
            } else {
                this.labelFestival.setBackgroundResource(DrawableIds.tabSelectedBgDefault);
            }
            this.labelFlower.setBackgroundResource(DrawableIds.tabUnselectedBg);
            this.labelNature.setBackgroundResource(DrawableIds.tabUnselectedBg);
            this.selectedPosition = -1;
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else if (view == this.tabFlower) {
            this.selectedMode = modeFlower;
            this.labelCartoon.setBackgroundResource(DrawableIds.tabUnselectedBg);
            this.labelFestival.setBackgroundResource(DrawableIds.tabUnselectedBg);
            if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                this.labelFlower.setBackgroundResource(DrawableIds.tabSelectedBgVariantA);
            } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                this.labelFlower.setBackgroundResource(DrawableIds.tabSelectedBgVariantL);
            } else {
                this.labelFlower.setBackgroundResource(DrawableIds.tabSelectedBgDefault);
            }
            this.labelNature.setBackgroundResource(DrawableIds.tabUnselectedBg);
            this.selectedPosition = -1;
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else if (view == this.tabNature) {
            this.selectedMode = modeNature;
            this.labelCartoon.setBackgroundResource(DrawableIds.tabUnselectedBg);
            this.labelFestival.setBackgroundResource(DrawableIds.tabUnselectedBg);
            this.labelFlower.setBackgroundResource(DrawableIds.tabUnselectedBg);
            if (ChannelChecker.isVariantA(getActivity().getPackageName())) {
                this.labelNature.setBackgroundResource(DrawableIds.tabSelectedBgVariantA);
            } else if (ChannelChecker.isVariantL(getActivity().getPackageName())) {
                this.labelNature.setBackgroundResource(DrawableIds.tabSelectedBgVariantL);
            } else {
                this.labelNature.setBackgroundResource(DrawableIds.tabSelectedBgDefault);
            }
            this.selectedPosition = -1;
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Persists the current mode and position with apply, which queues the write, and then leaves
     * frame mode. A selection of -1 is stored as is, and a later restore then highlights nothing.
     */
    public void saveFrameSettings() {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit().putInt("select_item_mode", this.selectedMode).apply();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit().putInt("select_item_position", this.selectedPosition).apply();
        exitFrameMode();
    }

    /**
     * Called before each selection change in the item clicks and after a completed download. The
     * scrolling is delegated to RecyclerScrollHelper.scrollToNeighbor with the list and the index.
     */
    protected void scrollToItem(int position) {
        RecyclerScrollHelper.scrollToNeighbor(this.frameList, position);
    }

    /**
     * Reverses enterFrameMode. Non-empty layers are shown, stickerMode returns to 0, the pager
     * goes to page 0 at 70 dp, the title is cleared and hidden, and the mode bar is hidden. Unlike
     * entry, it does not change the apply button, toolbar or clipboard frame view.
     */
    public void exitFrameMode() {
        StickerView stickerView;
        FrameLayout textStickerView;
        FrameLayout tagStickerView;
        try {
            stickerView = this.editActivity.stickerView;
            if (stickerView != null && stickerView.getStickerCount() > 0) {
                this.editActivity.stickerView.setVisibility(View.VISIBLE);
            }
            textStickerView = this.editActivity.textStickerView;
            if (textStickerView != null && textStickerView.getChildCount() > 0) {
                this.editActivity.textStickerView.setVisibility(View.VISIBLE);
            }
            tagStickerView = this.editActivity.tagStickerView;
            if (tagStickerView != null && tagStickerView.getChildCount() > 0) {
                this.editActivity.tagStickerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        this.editActivity.stickerMode = 0;
        this.editActivity.customViewPager.setCurrentItem(0);
        this.editActivity.titleText.setVisibility(View.GONE);
        this.editActivity.titleText.setText("");
        this.editActivity.modeBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.editActivity.customViewPager.getLayoutParams();
        params.width = -1;
        params.height = DensityUtil.dpToPx(70.0f);
        this.editActivity.customViewPager.setLayoutParams(params);
        // The selection is left at 0, the no-frame entry, until enterFrameMode restores the saved
        // value.
        resetSelection();
    }

    /**
     * Holds the three views of one list item. downloadBadge is hidden on every bind.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView frameImage;
        public View selectedOverlay;
        public ImageView downloadBadge;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.frameImage = (ImageView) itemView.findViewById(ViewIds.frameImageView);
            this.selectedOverlay = itemView.findViewById(ViewIds.selectedOverlayView);
            this.downloadBadge = (ImageView) itemView.findViewById(ViewIds.downloadBadgeView);
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter {
        /**
         * Every category uses the cartoon array's length of 11. This holds only because all four
         * icon arrays have the same size.
         */
        @Override
        public int getItemCount() {
            return cartoonIconIds.length;
        }

        /**
         * Binds the icon for selectedMode at this index, attaches a click handler that captures
         * the bound index, and shows the overlay only when the index equals selectedPosition. With
         * selectedPosition at -1 no overlay appears.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (selectedMode == modeCartoon) {
                ((FrameViewHolder) holder).frameImage.setImageResource(cartoonIconIds[position]);
            } else if (selectedMode == modeFestival) {
                ((FrameViewHolder) holder).frameImage.setImageResource(festivalIconIds[position]);
            } else if (selectedMode == modeFlower) {
                ((FrameViewHolder) holder).frameImage.setImageResource(flowerIconIds[position]);
            } else if (selectedMode == modeNature) {
                ((FrameViewHolder) holder).frameImage.setImageResource(natureIconIds[position]);
            }
            ((FrameViewHolder) holder).downloadBadge.setVisibility(View.GONE);
            ((FrameViewHolder) holder).frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedMode == modeCartoon) {
                        // Index 0 is applied straight away with the folder ending in _Frame_1. No
                        // listing or download check is made, because the no-frame entry has no
                        // archive.
                        if (position == 0) {
                            try {
                                scrollToItem(position);
                                selectedPosition = position;
                                FrameAdapter.this.notifyDataSetChanged();
                                if (editActivity != null) {
                                    editActivity.applyCollageLayout(position,
                                            getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                    + File.separator + "PhotoEditor"
                                                    + File.separator + "Cartoon_Frame_"
                                                    + (position + 1));
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                // A frame counts as downloaded when its folder lists at least one
                                // file. For index 2 in the cartoon tab the folder is
                                // PhotoEditor/Cartoon_Frame_3, and an empty listing opens the
                                // download dialog instead.
                                if (FileUtil.listFiles(getActivity().getExternalFilesDir(null).getAbsolutePath()
                                        + File.separator + "PhotoEditor"
                                        + File.separator + "Cartoon_Frame_"
                                        + (position + 1)).size() > 0) {
                                    scrollToItem(position);
                                    selectedPosition = position;
                                    FrameAdapter.this.notifyDataSetChanged();
                                    if (editActivity != null) {
                                        editActivity.applyCollageLayout(position,
                                                getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                        + File.separator + "PhotoEditor"
                                                        + File.separator + "Cartoon_Frame_"
                                                        + (position + 1));
                                    }
                                } else {
                                    showDownloadDialog(getActivity(),
                                            cartoonIconIds[position], cartoonUrls[position], position,
                                            downloadFileNames[position],
                                            getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                    + File.separator + "PhotoEditor"
                                                    + File.separator + "Cartoon_Frame_"
                                                    + (position + 1));
                                }
                            } catch (Exception e) {
                                // Any exception from the listing, the apply call or starting the
                                // dialog lands here and is reported with the loadFailedMessage
                                // toast.
                                ToastUtils2.makeText(getActivity(),
                                        getResources().getString(StringRes.loadFailedMessage),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (selectedMode == modeFestival) {
                        // Same flow as the cartoon tab, but it uses the Festival_Frame_ folders
                        // and applyCollageTemplate.
                        if (position == 0) {
                            try {
                                scrollToItem(position);
                                selectedPosition = position;
                                FrameAdapter.this.notifyDataSetChanged();
                                if (editActivity != null) {
                                    editActivity.applyCollageTemplate(position,
                                            getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                    + File.separator + "PhotoEditor"
                                                    + File.separator + "Festival_Frame_"
                                                    + (position + 1));
                                }
                            } catch (Exception e2) {
                            }
                        } else {
                            try {
                                if (FileUtil.listFiles(getActivity().getExternalFilesDir(null).getAbsolutePath()
                                        + File.separator + "PhotoEditor"
                                        + File.separator + "Festival_Frame_"
                                        + (position + 1)).size() > 0) {
                                    scrollToItem(position);
                                    selectedPosition = position;
                                    FrameAdapter.this.notifyDataSetChanged();
                                    if (editActivity != null) {
                                        editActivity.applyCollageTemplate(position,
                                                getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                        + File.separator + "PhotoEditor"
                                                        + File.separator + "Festival_Frame_"
                                                        + (position + 1));
                                    }
                                } else {
                                    showDownloadDialog(getActivity(),
                                            festivalIconIds[position], festivalUrls[position], position,
                                            downloadFileNames[position],
                                            getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                    + File.separator + "PhotoEditor"
                                                    + File.separator + "Festival_Frame_"
                                                    + (position + 1));
                                }
                            } catch (Exception e) {
                                ToastUtils2.makeText(getActivity(),
                                        getResources().getString(StringRes.loadFailedMessage),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (selectedMode == modeFlower) {
                        // Same flow again with Flower_Frame_ folders and applyFlowerFrame, except
                        // that indexes above 0 first pass through the package and preference check
                        // below.
                        if (position == 0) {
                            try {
                                scrollToItem(position);
                                selectedPosition = position;
                                FrameAdapter.this.notifyDataSetChanged();
                                if (editActivity != null) {
                                    editActivity.applyFlowerFrame(position,
                                            getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                    + File.separator + "PhotoEditor"
                                                    + File.separator + "Flower_Frame_"
                                                    + (position + 1));
                                }
                            } catch (Exception e3) {
                            }
                        } else {
                            try {
                                // Locked frames ask the host app to show its upgrade screen instead
                                if (ChannelChecker.isVariantM(getActivity().getPackageName())
                                        && !PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                .getBoolean("is_remove_ad", false)
                                        && !PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                .getBoolean("is_prime_month", false)) {
                                    // The broadcast's package is set to this app's own, so it
                                    // reaches receivers in this app only. No frame is selected or
                                    // downloaded on this path.
                                    Intent showPrimeIntent = new Intent("show_prime_view");
                                    showPrimeIntent.setPackage(getContext().getPackageName());
                                    getContext().sendBroadcast(showPrimeIntent);
                                } else if (FileUtil.listFiles(getActivity().getExternalFilesDir(null).getAbsolutePath()
                                        + File.separator + "PhotoEditor"
                                        + File.separator + "Flower_Frame_"
                                        + (position + 1)).size() > 0) {
                                    scrollToItem(position);
                                    selectedPosition = position;
                                    FrameAdapter.this.notifyDataSetChanged();
                                    if (editActivity != null) {
                                        editActivity.applyFlowerFrame(position,
                                                getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                        + File.separator + "PhotoEditor"
                                                        + File.separator + "Flower_Frame_"
                                                        + (position + 1));
                                    }
                                } else {
                                    showDownloadDialog(getActivity(),
                                            flowerIconIds[position], flowerUrls[position], position,
                                            downloadFileNames[position],
                                            getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                    + File.separator + "PhotoEditor"
                                                    + File.separator + "Flower_Frame_"
                                                    + (position + 1));
                                }
                            } catch (Exception e) {
                                ToastUtils2.makeText(getActivity(),
                                        getResources().getString(StringRes.loadFailedMessage),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (selectedMode == modeNature) {
                        // The nature tab uses Nature_Frame_ folders and applyNatureFrame. The
                        // no-frame entry bypasses the check below, as it does for flowers.
                        if (position == 0) {
                            try {
                                scrollToItem(position);
                                selectedPosition = position;
                                FrameAdapter.this.notifyDataSetChanged();
                                if (editActivity != null) {
                                    editActivity.applyNatureFrame(position,
                                            getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                    + File.separator + "PhotoEditor"
                                                    + File.separator + "Nature_Frame_"
                                                    + (position + 1));
                                }
                            } catch (Exception e4) {
                            }
                        } else {
                            try {
                                // This check is the same as in the flower tab. For variant M
                                // packages, unless is_remove_ad or is_prime_month is true in
                                // default preferences, a show_prime_view broadcast is sent instead
                                // of applying or downloading.
                                if (ChannelChecker.isVariantM(getActivity().getPackageName())
                                        && !PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                .getBoolean("is_remove_ad", false)
                                        && !PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                .getBoolean("is_prime_month", false)) {
                                    Intent showPrimeIntent2 = new Intent("show_prime_view");
                                    showPrimeIntent2.setPackage(getContext().getPackageName());
                                    getContext().sendBroadcast(showPrimeIntent2);
                                } else if (FileUtil.listFiles(getActivity().getExternalFilesDir(null).getAbsolutePath()
                                        + File.separator + "PhotoEditor"
                                        + File.separator + "Nature_Frame_"
                                        + (position + 1)).size() > 0) {
                                    scrollToItem(position);
                                    selectedPosition = position;
                                    FrameAdapter.this.notifyDataSetChanged();
                                    if (editActivity != null) {
                                        editActivity.applyNatureFrame(position,
                                                getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                        + File.separator + "PhotoEditor"
                                                        + File.separator + "Nature_Frame_"
                                                        + (position + 1));
                                    }
                                } else {
                                    showDownloadDialog(getActivity(),
                                            natureIconIds[position], natureUrls[position], position,
                                            downloadFileNames[position],
                                            getActivity().getExternalFilesDir(null).getAbsolutePath()
                                                    + File.separator + "PhotoEditor"
                                                    + File.separator + "Nature_Frame_"
                                                    + (position + 1));
                                }
                            } catch (Exception e) {
                                ToastUtils2.makeText(getActivity(),
                                        getResources().getString(StringRes.loadFailedMessage),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            // Because items are recycled, the overlay is set explicitly in both branches;
            // otherwise a reused view could keep another item's highlight.
            if (FrameSelectFragment.this.selectedPosition == position) {
                ((FrameViewHolder) holder).selectedOverlay.setVisibility(View.VISIBLE);
            } else {
                ((FrameViewHolder) holder).selectedOverlay.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates each item against the parent without attaching it, so the RecyclerView can add
         * the view itself and the layout's parameters still apply.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(FrameSelectFragment.this.getActivity())
                    .inflate(EditResourceIds.frameItemLayout, parent, false);
            return new FrameViewHolder(itemView);
        }
    }
}
