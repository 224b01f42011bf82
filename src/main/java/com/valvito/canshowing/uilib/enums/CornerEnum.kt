/*
 * Maps a module's corner-type string to a Glide transform and loads an image with it. The enum
 * values serve as the lookup table through their type strings.
 */
package com.valvito.canshowing.uilib.enums

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valvito.canshowing.uilib.R
import com.valvito.canshowing.uilib.utils.DimenUtils

/**
 * Corner shape of a module's images (ConfigBean.cornerType): square, round (rounded corners) or
 * circle.
 */
enum class CornerEnum(var type: String) {
    SQUARE("square"),
    ROUND("round"),
    CIRCLE("circle");

    companion object {
        /**
         * Loads url into imageView with Glide, shaped by cornerType; an unknown type stays square.
         */
        fun loadCorner(context: Context, cornerType: String, url: String, imageView: ImageView, isGif: Boolean = false) {
            // Glide refuses to start a load for a destroyed Activity, so the request is dropped
            // instead.
            if (context is Activity && context.isDestroyed) {
                return
            }
            // Matched on the lowercase type text, not the enum name: "circle" gives CIRCLE, while
            // "CIRCLE" matches nothing and falls to the else branch.
            val options = when (values().firstOrNull { it.type == cornerType }) {
                // Cropped first so the corners are rounded on the image as the view shows it.
                ROUND -> RequestOptions().transform(CenterCrop(), RoundedCorners(DimenUtils.transformSP(context, 8)))
                CIRCLE -> RequestOptions().transform(CircleCrop())
                else -> RequestOptions()
            }.placeholder(R.drawable.empty_logo)
            if (isGif) {
                Glide.with(context).asGif().load(url).apply(options).into(imageView)
            } else {
                Glide.with(context).load(url).apply(options).into(imageView)
            }
        }
    }
}
