package com.bramerel.collage.photo.grid.fragment;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InstagramLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public InstagramLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean b() {
        // Returns false whenever scrollEnabled is off; otherwise the superclass decides.
        return scrollEnabled && super.b();
    }

    @Override
    public void e(RecyclerView.o recycler, RecyclerView.s state) {
        // An IndexOutOfBoundsException from the superclass is printed and swallowed, so that pass
        // ends early instead of crashing.
        try {
            super.e(recycler, state);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }
}
