/*
 * Inflates an option bar once and keeps the view. It stores a mode byte and a listener for its
 * owner, and applyCompactHeight shrinks the bar to 40 dp after inflation.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.common.code.util.DensityUtil;

public class OptionBarFragment extends Fragment implements View.OnClickListener {
    /**
     * Set and read only through setMode and getMode; nothing in this class acts on it.
     */
    private byte mode;
    private OnOptionChangeListener optionListener;
    private View rootView;

    public interface OnOptionChangeListener {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again on later view creation.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(ResourceIds2.fragmentOptionBar, container, false);
        }
        return this.rootView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
    }

    public byte getMode() {
        return this.mode;
    }

    public void setListener(OnOptionChangeListener listener) {
        this.optionListener = listener;
    }
    /**
     * Has no effect until onCreateView has run.
     */
    public void applyCompactHeight(){
        if (this.rootView != null) {
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            params.height = DensityUtil.dp2px(40.0f);
            this.rootView.setLayoutParams(params);
        }
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
