/*
 * Shows a bottom bar whose six tappable views forward taps to a BottomBarListener. onCreateView
 * inflates the layout into rootView. onActivityCreated must come after it: it looks up views in
 * that layout and registers the fragment as their click handler. onClick then turns each tapped
 * view id into one listener call.
 */
package com.telvivo.photolib.collage.chosen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;

public class BottomBarFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Must be set through setListener before the first tap, because onClick calls it directly.
     */
    private BottomBarListener listener;
    private HorizontalScrollView scrollView;

    public interface BottomBarListener{
        void onActionL3();
        void onActionA();
        void onActionJ2();
        void onActionC2();
        void onActionQ();
        void onActionB();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up from rootView, so onCreateView must already have run.
        scrollView = rootView.findViewById(ViewIds.A9);
        rootView.findViewById(ViewIds.X0).setOnClickListener(this);
        rootView.findViewById(ViewIds.b1).setOnClickListener(this);
        rootView.findViewById(ViewIds.c1).setOnClickListener(this);
        rootView.findViewById(ViewIds.Z0).setOnClickListener(this);
        rootView.findViewById(ViewIds.Y0).setOnClickListener(this);
        rootView.findViewById(ViewIds.a1).setOnClickListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.resLowerB0, container, false);
        return rootView;

    }

    public void setListener(BottomBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each id maps to exactly one listener method; for example, a tap on X0 calls onActionA.
        // The branch order does not follow the order of methods in the interface. An id that
        // matches no branch makes no call.
        if(v.getId() == ViewIds.X0){
            listener.onActionA();
        }else if(v.getId() == ViewIds.b1){
            listener.onActionJ2();
        }else if(v.getId() == ViewIds.c1){
            listener.onActionL3();
        }else if(v.getId() == ViewIds.Z0){
            listener.onActionQ();
        }else if(v.getId() == ViewIds.Y0){
            listener.onActionC2();
        }else if(v.getId() == ViewIds.a1){
            listener.onActionB();
        }
    }
}
