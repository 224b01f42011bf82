/*
 * Binds the activity_ui_main layout, whose root must be a RelativeLayout; that same root view is
 * exposed both through getRoot() and as uiLlMain. The one-argument inflate passes no parent; the
 * three-argument form inflates against the parent for layout parameters but never attaches during
 * inflation, adding the view afterwards only when z is true, which then needs a non-null
 * viewGroup. bind rejects null with a NullPointerException naming rootView and throws
 * ClassCastException for any other view type.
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

public final class ActivityUiMainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final RelativeLayout uiLlMain;

    private ActivityUiMainBinding(@NonNull RelativeLayout relativeLayout, @NonNull RelativeLayout relativeLayout2) {
        this.rootView = relativeLayout;
        this.uiLlMain = relativeLayout2;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityUiMainBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityUiMainBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_ui_main, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static ActivityUiMainBinding bind(@NonNull View view) {
        Objects.requireNonNull(view, "rootView");
        RelativeLayout relativeLayout = (RelativeLayout) view;
        return new ActivityUiMainBinding(relativeLayout, relativeLayout);
    }
}
