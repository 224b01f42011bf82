/*
 * Binds the ui_loading_view layout, which exposes no child views, only its RelativeLayout root
 * through getRoot(). inflate inflates against the given parent for layout parameters but attaches
 * only afterwards and only when z is true, so a null viewGroup with z true fails. bind throws
 * NullPointerException naming rootView for a null view and ClassCastException when the root is not
 * a RelativeLayout.
 */
package com.valvito.canshowing.uilib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valvito.canshowing.uilib.R;

import java.util.Objects;

public final class UiLoadingViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private UiLoadingViewBinding(@NonNull RelativeLayout relativeLayout) {
        this.rootView = relativeLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static UiLoadingViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static UiLoadingViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.ui_loading_view, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static UiLoadingViewBinding bind(@NonNull View view) {
        Objects.requireNonNull(view, "rootView");
        return new UiLoadingViewBinding((RelativeLayout) view);
    }
}
