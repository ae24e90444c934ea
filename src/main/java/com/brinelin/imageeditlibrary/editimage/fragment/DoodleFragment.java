/*
 * Runs the doodle panel of the image editor, where the user draws with a color, erases, or paints
 * mosaic on a DoodleView laid over the activity's image. Three public flags hold the current mode,
 * and the two buttons and the color list change them only through the toggle methods, which push
 * the result to the button styling and to the DoodleView. setActivity must be called before any
 * mode change, because updateDoodleMode reads the activity's source bitmap and image view.
 * saveDoodleBitmap hands the drawn result, or the unchanged source if there is none, back to the
 * activity and then restores the non-editing layout.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ConfigFlags;
import com.base.common.toast.ToastUtils2;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.task.EditTask;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

/**
 * 编辑涂鸦模块
 *
 */
public class DoodleFragment extends BaseFragment implements View.OnClickListener, ColorPickerAdapter2.OnColorPickListener {
    public static final String TAG = DoodleFragment.class.getName();
    private View mainView;

    private RecyclerView colorListView;
    private ColorPickerAdapter2 colorAdapter;
    private GestureFrameLayout gglGestureLayout;
    private DoodleView mDoodleView;
    private CallbackHolder mCallback;
    private EditImageActivity activity;
    public LinearLayout subPanel;
    private TextView doodleTv;
    private LinearLayout doodleBtn;
    private ImageView doodleIcon;
    private TextView mosaicTv;
    private LinearLayout mosaicBtn;
    private ImageView mosaicIcon;
    /**
     * Mosaic counts as a kind of doodle mode: toggleMosaic sets isDoodleMode to true, while eraser
     * mode clears both other flags. The start state is plain doodle.
     */
    public boolean isDoodleMode = true;
    public boolean isEraserMode = false;
    public boolean isMosaicMode = false;
    /**
     * Set when the eraser is chosen while mosaic was active, so that going back to the doodle
     * button brings mosaic back instead of a plain color.
     */
    private boolean pendingMosaicSwitch = false;

    public static DoodleFragment newInstance() {
        return new DoodleFragment();
    }
    private boolean isInit=true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and the same instance is returned on every later call.
        if (mainView == null) {
            mainView = inflater.inflate(EditResourceIds.fragmentDoodleLayout, null);
        }
        return this.mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mCallback is never assigned in this class
        if (mCallback != null) throw null;
    }


    /**
     * Runs right after the doodle button re-enables doodle mode. With a pending switch it turns
     * mosaic back on and selects entry 0 of the color list. Otherwise it highlights the list entry
     * that matches the DoodleView's current color and scrolls to it.
     */
    private void applyColor() {
        if (pendingMosaicSwitch) {
            ConfigFlags.logMessage(TAG,"切换到马赛克模式");
            isMosaicMode = true;
            updateDoodleMode();
            colorAdapter.setSelectedIndex(0);
            colorListView.getLayoutManager().scrollToPosition(colorAdapter.getSelectedIndex());
            pendingMosaicSwitch = false;
        } else {
            int currentColor = mDoodleView.getColor();
            colorAdapter.selectByColor(currentColor);
            colorListView.getLayoutManager().scrollToPosition(colorAdapter.getSelectedIndex());
        }
    }

    @Override
    public void onClick(View view) {
        // The first tap on a button only opens a hidden sub panel, and a tap on the button of the
        // mode already active hides it. The mode changes only when the other button is tapped.
        if (view == mosaicBtn) {
            if (subPanel.getVisibility() == View.GONE) {
                subPanel.setVisibility(View.VISIBLE);
            } else if(isEraserMode) {
                subPanel.setVisibility(View.GONE);
            }
            if(isEraserMode) return;
            if (isMosaicMode) {
                pendingMosaicSwitch = true;
            }
            toggleEraser();
            // Index -1 clears the color highlight, since erasing uses no color.
            colorAdapter.setSelectedIndex(-1);
        } else if (view == doodleBtn) {
            if (subPanel.getVisibility() == View.GONE) {
                subPanel.setVisibility(View.VISIBLE);
            } else if(isDoodleMode){
                subPanel.setVisibility(View.GONE);
            }
            if(isDoodleMode) return;
            toggleDoodle();
            applyColor();
        }
    }

    /**
     * Applies the mode with eraser taking precedence over mosaic, the reverse of updateDoodleMode.
     * The toggles clear the opposing flag before either is called, so both give the same result.
     */
    private void updateMosaicButton() {
        mosaicIcon.setImageResource(isEraserMode ? DrawableIds.eraserSelected : DrawableIds.eraserNormal);
        mosaicTv.setTextColor(isEraserMode ? getResources().getColor(ColorRes.textSelected) : getResources().getColor(ColorRes.textNormal));
        if (isEraserMode) {
            mDoodleView.setMode(DoodleView.Mode.ERASER);
        } else if (isMosaicMode) {
            mDoodleView.setMode(DoodleView.Mode.MOSAIC);
        } else {
            mDoodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    private void updateDoodleMode() {
        if (isMosaicMode) {
            mDoodleView.setMode(DoodleView.Mode.MOSAIC);
        } else if (isEraserMode) {
            mDoodleView.setMode(DoodleView.Mode.ERASER);
        } else {
            mDoodleView.setMode(DoodleView.Mode.DOODLE);
        }
        // Rebinds the DoodleView to the activity's current source bitmap and image view each time
        // the mode is applied here.
        mDoodleView.setup(((BaseCommonActivity)activity).sourceBitmap, ((BaseCommonActivity)activity).imageViewTouch);
    }

    private void updateDoodleButton() {
        doodleIcon.setImageResource(isDoodleMode ? DrawableIds.doodleSelected : DrawableIds.doodleNormal);
        doodleTv.setTextColor(isDoodleMode ? getResources().getColor(ColorRes.textSelected) : getResources().getColor(ColorRes.textNormal));
        if (isEraserMode) {
            mDoodleView.setMode(DoodleView.Mode.ERASER);
        } else if (isMosaicMode) {
            mDoodleView.setMode(DoodleView.Mode.MOSAIC);
        } else {
            mDoodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    /**
     * Turning doodle on clears mosaic and eraser. Turning it off changes only this flag and the
     * button styling.
     */
    private void toggleDoodle() {
        isDoodleMode = !isDoodleMode;
        if (isDoodleMode) {
            isMosaicMode = false;
            updateDoodleMode();
            isEraserMode = false;
            updateMosaicButton();
        }
        updateDoodleButton();
    }

    private void toggleEraser() {
        isEraserMode = !isEraserMode;
        updateMosaicButton();
        if (isEraserMode) {
            isMosaicMode = false;
            updateDoodleMode();
            isDoodleMode = false;
            updateDoodleButton();
        }
    }

    /**
     * Switching mosaic on also turns off the eraser and marks doodle mode active, so the doodle
     * button shows as selected.
     */
    private void toggleMosaic() {
        isMosaicMode = !isMosaicMode;
        updateDoodleMode();
        if (isMosaicMode) {
            isEraserMode = false;
            updateMosaicButton();
            isDoodleMode = true;
            updateDoodleButton();
        }
    }

    @Override
    public void onColorPicked(int colorIndex, int color) {
        // Any real color ends mosaic mode. setDoodleColor then applies the color and re-enables
        // doodle mode if the eraser was active.
        isMosaicMode = false;
        setDoodleColor(color);
    }
    @Override
    public void onNoneSelected(int noneIndex) {
        // Selecting the "none" entry switches to mosaic. When mosaic is already on, the call
        // returns early, because toggleMosaic would otherwise turn it off.
        if(isMosaicMode) return;
        toggleMosaic();
    }

    /**
     * Puts the activity back in its non-editing layout: first pager page, main image visible,
     * gesture zoom reset and hidden, drawing cleared, and the tool bars and sub panel hidden.
     */
    public void resetEditState() {
        activity.stickerMode=0;
        activity.customViewPager.setCurrentItem(0);
        activity.imageViewTouch.setVisibility(View.VISIBLE);
        gglGestureLayout.getController().resetState();
        gglGestureLayout.setVisibility(View.GONE);
        mDoodleView.clear();
        mDoodleView.setVisibility(View.GONE);
        activity.modeBar.setVisibility(View.GONE);
        activity.titleText.setText("");
        activity.modeBar.setVisibility(View.GONE);
        subPanel.setVisibility(View.GONE);
        activity.toolbarLayout.setVisibility(View.GONE);
        activity.extraLayout.setVisibility(View.GONE);
    }

    /**
     * 保存涂鸦图像
     */
    public void saveDoodleBitmap() {
        // A null bitmap from the DoodleView is handled as an empty drawing.
        Bitmap mBitmap = mDoodleView.getSaveBitmap();
        if (null != mBitmap) {
            mDoodleView.clear();
            activity.applyEditedBitmap(mBitmap);
            resetEditState();
        }else{
            // The unchanged source is passed back so the activity still leaves edit mode with a
            // bitmap applied.
            activity.applyEditedBitmap(activity.sourceBitmap);
            resetEditState();
            // The toast is skipped when getActivity() returns null, and any failure while showing it is
            // ignored so the reset above still stands.
            if(getActivity()!=null)
            try {
                ToastUtils2.makeText(getActivity(),  StringRes.doodleSaveEmpty, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
    }

    private final class CallbackHolder extends EditTask {
    }

    public void setActivity(EditImageActivity activity) {
        this.activity=activity;
    }

    /**
     * When doodle mode is already on, refreshing the button reapplies the DoodleView mode. That
     * mode becomes DOODLE after onColorPicked has cleared mosaic.
     */
    protected void setDoodleColor(int color) {
        mDoodleView.setColor(color);
        if (isDoodleMode) {
            updateDoodleButton();
        } else {
            toggleDoodle();
        }
    }
}
