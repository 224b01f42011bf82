/*
 * Glide transformation that blurs each bitmap with RenderScript's intrinsic blur at a fixed
 * radius. One RenderScript context is made per instance and reused by every transform call. The
 * allocations and the blur script are created and destroyed within each call. The radius is part
 * of the disk cache key, so results at different radii are cached separately.
 */
package com.quaverel.videomaker.powers.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 模糊转换
 */

public class BlurTransformation extends BitmapTransformation {

    private int radius;
    //renderscript实例进行模糊
    private RenderScript renderScript;

    public BlurTransformation(Context context, int radius) {
        super();
        renderScript = RenderScript.create(context);
        this.radius = radius;
    }

    @Override
    @TargetApi(17)
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A mutable ARGB_8888 copy is the write target that matches the U8_4 element, and it
        // leaves the source bitmap untouched. outWidth and outHeight are ignored, so the result
        // keeps the source size.
        Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        // 分配内核的输出
        Allocation input = Allocation.createFromBitmap(
                renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        // 加载模糊脚本
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(
                renderScript, Element.U8_4(renderScript));
        intrinsicBlur.setInput(input);
        intrinsicBlur.setRadius(radius);

        // 开始模糊计算
        intrinsicBlur.forEach(output);
        output.copyTo(blurredBitmap);
        input.destroy();
        output.destroy();
        intrinsicBlur.destroy();

        return blurredBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("blur transformation" + radius).getBytes());
    }
}
