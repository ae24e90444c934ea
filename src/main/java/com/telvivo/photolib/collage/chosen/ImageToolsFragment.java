/*
 * Shows a horizontally scrolling tool row whose 22 tappable views forward taps to an
 * ImageToolsListener. It also holds a count badge, a card, and a second controls layout that can
 * be swapped in for the row. onCreateView inflates rootView, and onActivityCreated then registers
 * every tool view for clicks and looks up the scroll view, controls layout, badge and card.
 * Callers adjust the display through scrollToStart, setCardColor, updateChosenCount and
 * setScrollVisible. The first two do nothing before onActivityCreated, while the other two need it
 * to have run.
 */
package com.telvivo.photolib.collage.chosen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.view.StatisticChosenView;

public class ImageToolsFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Set by setListener; onClick calls it directly, so it must be set before any tap.
     */
    private ImageToolsListener listener;
    private HorizontalScrollView scrollView;
    private LinearLayout controlsLayout;
    private CardView cardView;
    private StatisticChosenView chosenCountView;

    /**
     * In onClick, each of these 22 methods is reached from exactly one tool view.
     */
    public interface ImageToolsListener{
        void onActionA();
        void onActionB();
        void onActionE();
        void onActionL();
        void onActionR2();
        void onActionD();
        void onActionS();
        void onActionA2();
        void onActionG();
        void onActionD2();
        void onActionI();
        void onActionL2();
        void onActionJ();
        void onActionH();
        void onActionM();
        void onActionK();
        void onActionH2();
        void onActionE0();
        void onActionR();
        void onActionO();
        void onActionC();
        void onActionU();


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups rely on rootView from onCreateView; the scroll view and controls layout
        // found here are the pair that setScrollVisible swaps.
        scrollView  =rootView.findViewById(ViewIds.A9);
        controlsLayout = rootView.findViewById(ViewIds.Zc);
        // Each view registered here has a matching branch in onClick, so adding a tool takes a
        // registration, a branch and a listener method.
        rootView.findViewById(ViewIds.s5).setOnClickListener(this);
        rootView.findViewById(ViewIds.y5).setOnClickListener(this);
        rootView.findViewById(ViewIds.H5).setOnClickListener(this);
        rootView.findViewById(ViewIds.v5).setOnClickListener(this);
        rootView.findViewById(ViewIds.D5).setOnClickListener(this);
        rootView.findViewById(ViewIds.B5).setOnClickListener(this);
        rootView.findViewById(ViewIds.q5).setOnClickListener(this);
        rootView.findViewById(ViewIds.C5).setOnClickListener(this);
        rootView.findViewById(ViewIds.w5).setOnClickListener(this);
        rootView.findViewById(ViewIds.x5).setOnClickListener(this);
        rootView.findViewById(ViewIds.E5).setOnClickListener(this);
        rootView.findViewById(ViewIds.A5).setOnClickListener(this);
        rootView.findViewById(ViewIds.J5).setOnClickListener(this);
        rootView.findViewById(ViewIds.r5).setOnClickListener(this);
        rootView.findViewById(ViewIds.F5).setOnClickListener(this);
        rootView.findViewById(ViewIds.h7).setOnClickListener(this);
        rootView.findViewById(ViewIds.m7).setOnClickListener(this);
        rootView.findViewById(ViewIds.t5).setOnClickListener(this);
        rootView.findViewById(ViewIds.u5).setOnClickListener(this);
        rootView.findViewById(ViewIds.z5).setOnClickListener(this);
        rootView.findViewById(ViewIds.G5).setOnClickListener(this);
        rootView.findViewById(ViewIds.I5).setOnClickListener(this);

        chosenCountView = rootView.findViewById(ViewIds.g7);
        cardView = rootView.findViewById(ViewIds.n5);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated anew on each call, so the views and any state set on them earlier are replaced.
        rootView = inflater.inflate(ResourceIds2.resUpperI0, container, false);
        return rootView;
    }

    /**
     * Does nothing if called before onActivityCreated has set scrollView. The row jumps to its
     * start: a smooth scroll still running (or left pending while the row is hidden, as for a
     * disabled view) makes the row take the next tap, such as Close, as a stop of that scroll.
     */
    public void scrollToStart(){
        if(scrollView!=null){
            scrollView.scrollTo(0,0);
        }
    }

    /**
     * The colour is applied as the card background; calls made before onActivityCreated are
     * dropped, not stored for later.
     */
    public void setCardColor(int color) {
        if(cardView!=null)
            cardView.setCardBackgroundColor(color);
    }

    public void setListener(ImageToolsListener listener) {
        this.listener = listener;
    }

    /**
     * Same badge logic as GroupFragment.updateChosenCount but without the c7 toggle. With hasMulti
     * the badge shows and the icon is set to D5; otherwise the badge turns invisible, keeping its
     * layout space, and the icon becomes C5. The count text is set either way; for example, three
     * chosen views give "3".
     */
    public void updateChosenCount(MultipleViewBean multipleViewBean, boolean hasMulti) {
        // The icon view is looked up on each call rather than cached.
        ImageView count = rootView.findViewById(ViewIds.f7);
        if(hasMulti){
            chosenCountView.setVisibility(View.VISIBLE);
            count.setImageResource(ResourceIds.D5);
        }else{
            chosenCountView.setVisibility(View.INVISIBLE);
            count.setImageResource(ResourceIds.C5);
        }
        chosenCountView.setCount(multipleViewBean.getChosenViewSet().size()+"");
    }
    // true hides the scroll view and shows the controls layout, false the reverse
    public void setScrollVisible(boolean visible){
        if(visible){
            scrollView.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.VISIBLE);
        }else{
            scrollView.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {

        // Ids are tested in sequence, one per branch; for example, a tap on s5 calls onActionA and
        // a tap on I5 calls onActionA2. An id matching no branch makes no call.
        if(v.getId() == ViewIds.s5){
            listener.onActionA();
        }else if(v.getId() == ViewIds.y5){
            listener.onActionB();
        }else if(v.getId() == ViewIds.H5){
            listener.onActionE();
        }else if(v.getId() == ViewIds.v5){
            listener.onActionD2();
        }else if(v.getId() == ViewIds.D5){
            listener.onActionU();
        }else if(v.getId() == ViewIds.B5){
            listener.onActionR();
        }else if(v.getId() == ViewIds.q5){
            listener.onActionS();
        }else if(v.getId() == ViewIds.C5){
            listener.onActionE0();
        }else if(v.getId() == ViewIds.w5){
            listener.onActionO();
        }else if(v.getId() == ViewIds.x5){
            listener.onActionL();
        }else if(v.getId() == ViewIds.E5){
            listener.onActionD();
        }else if(v.getId() == ViewIds.A5){
            listener.onActionG();
        }else if(v.getId() == ViewIds.J5){
            listener.onActionL2();
        }else if(v.getId() == ViewIds.r5){
            listener.onActionK();
        }else if(v.getId() == ViewIds.F5){
            listener.onActionI();
        }else if(v.getId() == ViewIds.h7){
            listener.onActionC();
        }else if(v.getId() == ViewIds.m7){
            listener.onActionJ();
        }else if(v.getId() == ViewIds.t5){
            listener.onActionR2();
        }else if(v.getId() == ViewIds.u5){
            listener.onActionH2();
        }else if(v.getId() == ViewIds.z5){
            listener.onActionM();
        }else if(v.getId() == ViewIds.G5){
            listener.onActionH();
        }else if(v.getId() == ViewIds.I5){
            listener.onActionA2();
        }
    }
}
