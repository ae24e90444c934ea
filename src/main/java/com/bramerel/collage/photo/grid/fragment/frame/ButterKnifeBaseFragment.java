package com.bramerel.collage.photo.grid.fragment.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import butterknife.BindView;

/**
 * Inflates the layout a subclass names, binds its @BindView fields to the views of that layout,
 * then lets the subclass set them up. ButterKnife's annotation processor doesn't run on this
 * build's javac, so the fields are bound from their runtime annotations.
 */
public abstract class ButterKnifeBaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        for (Class<?> c = getClass(); c != ButterKnifeBaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView != null) {
                    try {
                        field.setAccessible(true);
                        field.set(this, rootView.findViewById(bindView.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        setupViews();
        return rootView;
    }
}
