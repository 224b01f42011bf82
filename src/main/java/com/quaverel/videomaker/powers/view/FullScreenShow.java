/*
 * Computes the horizontal offset for playing an effect image full screen.
 */
package com.quaverel.videomaker.powers.view;

import android.content.Context;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

/**
 * PowerEffect全屏播放辅助类<br/>
 *
 */

public class FullScreenShow {
    /**
     * 获取x方向坐标偏移量<br/>
     * 此方法返回的偏移量其实就是让图片中心位置对应屏幕中心<br/>
     * @param artCutEffectRes
     */
    public static int getDX(Context context, ArtCutEffectRes artCutEffectRes) {

        if(artCutEffectRes == null){
            return 0;
        }

        int dx = 0;

        ScreenInfoUtil.screenWidth(context);
        ScreenInfoUtil.screenHeight(context);

        int imageWidth = artCutEffectRes.getImageWidth();
        int imageHeight = artCutEffectRes.getImageHeight();

        float ratio = (float) imageWidth / imageHeight;

        int nScreenHeight = ScreenInfoUtil.screenHeight(context);
        int nScreenWidth = (int) (nScreenHeight * ratio);

        // This is half the width left over after scaling the image to screen height. For example,
        // a 1080x1920 image on a 1600-pixel-tall screen gives ratio 0.5625 and scaled width 900,
        // so dx is (1080 - 900 + 1) / 2 = 90.
        dx = (imageWidth - nScreenWidth + 1) / 2;

        return dx;
    }

    public static void getDY() {

    }

}
