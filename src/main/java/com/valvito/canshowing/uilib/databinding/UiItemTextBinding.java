/*
 * Binds the ui_item_text layout, whose RelativeLayout root holds three ImageViews and a TextView
 * looked up by ID; llBack is the root itself, so it and getRoot() return the same view. inflate
 * inflates against the parent without attaching, then adds the view only when z is true. bind is
 * the one place the children are resolved, and it fails fast if any is missing.
 */
package com.valvito.canshowing.uilib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvito.canshowing.uilib.R;

public final class UiItemTextBinding implements ViewBinding {
    @NonNull
    public final ImageView ivDesc;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final ImageView ivTap;
    @NonNull
    public final RelativeLayout llBack;
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView tvDesc;

    private UiItemTextBinding(@NonNull RelativeLayout relativeLayout, @NonNull ImageView imageView, @NonNull ImageView imageView2, @NonNull ImageView imageView3, @NonNull RelativeLayout relativeLayout2, @NonNull TextView textView) {
        this.rootView = relativeLayout;
        this.ivDesc = imageView;
        this.ivIcon = imageView2;
        this.ivTap = imageView3;
        this.llBack = relativeLayout2;
        this.tvDesc = textView;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static UiItemTextBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static UiItemTextBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.ui_item_text, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static UiItemTextBinding bind(@NonNull View view) {
        // i always holds the ID being looked up, so the exception names the first missing child;
        // for example, a layout without iv_icon fails with that ID's resource name and the later
        // IDs are never checked.
        int i = R.id.iv_desc;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = R.id.iv_icon;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView2 != null) {
                i = R.id.iv_tap;
                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView3 != null) {
                    // The root is cast here, so a root that is not a RelativeLayout throws
                    // ClassCastException only after the three images were found.
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    i = R.id.tv_desc;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textView != null) {
                        return new UiItemTextBinding(relativeLayout, imageView, imageView2, imageView3, relativeLayout, textView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
