/*
 * Shows an edit toolbar of six tappable views that forward taps to a ToolbarListener, and lets a
 * caller hide or show three of them. onCreateView inflates rootView. onActivityCreated then
 * registers the fragment as click handler for all six views and keeps references to the N, K and M
 * views, which are also among the clickable ones. setControlsVisible relies on those references,
 * and onClick relies on setListener having run.
 */
package com.telvivo.photolib.collage.chosen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;

public class EditToolbarFragment extends Fragment implements View.OnClickListener{

    /**
     * onClick calls this directly, so setListener must run before the first tap.
     */
    private ToolbarListener listener;
    private View toggleViewA;
    private View toggleViewB;
    private View toggleViewC;
    private View rootView;
    public interface ToolbarListener{
        void onActionS();
        void onActionR();
        void onActionE();
        void onActionA();
        void onActionO();
        void onActionH();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(ViewIds.L).setOnClickListener(this);
        rootView.findViewById(ViewIds.P).setOnClickListener(this);
        rootView.findViewById(ViewIds.N).setOnClickListener(this);
        rootView.findViewById(ViewIds.K).setOnClickListener(this);
        rootView.findViewById(ViewIds.M).setOnClickListener(this);
        rootView.findViewById(ViewIds.O).setOnClickListener(this);

        // These are the same views registered for clicks above, so hiding them also takes the
        // onActionR, onActionS and onActionO actions out of reach.
        toggleViewA = rootView.findViewById(ViewIds.N);
        toggleViewB = rootView.findViewById(ViewIds.K);
        toggleViewC = rootView.findViewById(ViewIds.M);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.resUpperW, container, false);
        return rootView;
    }
    // true hides the three toggle views, false shows them
    public void setControlsVisible(boolean visible){
        if(visible){
            toggleViewA.setVisibility(View.GONE);
            toggleViewB.setVisibility(View.GONE);
            toggleViewC.setVisibility(View.GONE);
        }else{
            toggleViewA.setVisibility(View.VISIBLE);
            toggleViewB.setVisibility(View.VISIBLE);
            toggleViewC.setVisibility(View.VISIBLE);
        }
    }
    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap on L calls onActionA and a tap on P calls onActionE; the remaining branches follow
        // the same pattern of one id to one method.
        if(v.getId() == ViewIds.L){

            listener.onActionA();
        }else if(v.getId() == ViewIds.P){

            listener.onActionE();
        }else if(v.getId() == ViewIds.N){
            listener.onActionR();
        }else if(v.getId() == ViewIds.K){
            listener.onActionS();
        }else if(v.getId() == ViewIds.M){
            listener.onActionO();
        }else if(v.getId() == ViewIds.O){
            listener.onActionH();
        }
    }
}
