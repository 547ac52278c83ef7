/*
 * Binds the active_main layout, whose root is a FrameLayout, and exposes that root through
 * getRoot. The inflate overloads always inflate without attaching and add the root to the parent
 * themselves when asked, then go through bind. bind casts the given view, so a root that is not a
 * FrameLayout throws ClassCastException.
 */
package com.welmero.solitaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welmero.solitaire.R;

/**
 * This is the viewBinding class of layout active_main.
 */
public final class ActiveMainBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private ActiveMainBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActiveMainBinding bind(@NonNull View rootView) {
        // The explicit check fails fast with a named exception even though the parameter is marked
        // non-null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ActiveMainBinding((FrameLayout) rootView);
    }

    @NonNull
    public static ActiveMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActiveMainBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed so parent only supplies layout parameters; attaching is done below.
        View root = inflater.inflate(R.layout.active_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

}
