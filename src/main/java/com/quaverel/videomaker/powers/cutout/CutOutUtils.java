/*
 * Static bitmap helpers for the cutout feature. They encode bitmaps as Base64 JPEG for upload and
 * decode returned images. They merge a mask's alpha with a photo's colours and find the bounds and
 * centre of a mask's visible area. They also name cache files from a URL hash and write bitmaps to
 * files. No method keeps state between calls.
 */
package com.quaverel.videomaker.powers.cutout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

import app.text.TextHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CutOutUtils {

    /**
     * Compresses to JPEG at quality 60 and encodes with Base64 DEFAULT flags, which insert line
     * breaks. Any alpha in the bitmap is lost in the JPEG.
     */
    public static String bitmaptoString(Bitmap bitmap){
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bStream);
        byte[] bytes = bStream.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        return string;
    }

    /**
     * Returns null if decoding throws or the bytes are not an image BitmapFactory can read.
     */
    public static Bitmap stringtoBitmap(String string){
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0,
                            bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Keeps each source pixel's RGB and replaces its alpha with the mask's; for example, mask
     * 0x40FFFFFF over 0xFF123456 gives 0x40123456. The sizes must match exactly, otherwise it logs
     * and returns null.
     */
    public static Bitmap getCutPasteBmp(Bitmap srcBmp, Bitmap cutPasteMask){
        if (srcBmp == null || srcBmp.isRecycled() || cutPasteMask == null || cutPasteMask.isRecycled()){
            return null;
        }
        Bitmap alphaBmp = null;
        int alphaW = cutPasteMask.getWidth();
        int alphaH = cutPasteMask.getHeight();
        int realW = srcBmp.getWidth();
        int realH = srcBmp.getHeight();
        if (alphaW == realW && alphaH == realH){
            int[] alphaColors = new int[alphaW * alphaH];
            cutPasteMask.getPixels(alphaColors, 0, alphaW, 0, 0, alphaW, alphaH);
            int[] realColors = new int[realW * realH];

            srcBmp.getPixels(realColors, 0, realW, 0, 0, realW, realH);
            for (int i = 0; i < alphaColors.length; i++) {
                int alphaPixel = alphaColors[i];
                int rgbPixel = realColors[i];
                // The arithmetic shift followed by & 255 extracts the top byte even when the pixel
                // is negative as an int.
                int alpha = 255 & (alphaPixel >> 24);
                realColors[i] = ((alpha << 24) & 0xFF000000) | (0x00FFFFFF & rgbPixel);
            }
            alphaBmp = Bitmap.createBitmap(alphaW, alphaH, Bitmap.Config.ARGB_8888);
            alphaBmp.setPixels(realColors, 0, alphaW, 0, 0, alphaW, alphaH);
        }else{
            Log.e("Test","Size Changed!");
        }

        return alphaBmp;
    }

    /**
     * Does the same alpha merge as getCutPasteBmp, then copies only region. A region with no
     * positive width or height gives the full-size result. The region must lie inside the bitmap,
     * because setPixels reads from offset top*width+left with the full width as stride.
     */
    public static Bitmap getCutPasteCropBmp(Bitmap srcBmp, Bitmap cutPasteMask,Rect region){
        if (srcBmp == null || srcBmp.isRecycled() || cutPasteMask == null || cutPasteMask.isRecycled()){
            return null;
        }
        Bitmap alphaBmp = null;
        int alphaW = cutPasteMask.getWidth();
        int alphaH = cutPasteMask.getHeight();
        int realW = srcBmp.getWidth();
        int realH = srcBmp.getHeight();
        if (alphaW == realW && alphaH == realH){
            int[] alphaColors = new int[alphaW * alphaH];
            cutPasteMask.getPixels(alphaColors, 0, alphaW, 0, 0, alphaW, alphaH);
            int[] realColors = new int[realW * realH];

            srcBmp.getPixels(realColors, 0, realW, 0, 0, realW, realH);
            for (int i = 0; i < alphaColors.length; i++) {
                int alphaPixel = alphaColors[i];
                int rgbPixel = realColors[i];
                int alpha = 255 & (alphaPixel >> 24);
                realColors[i] = ((alpha << 24) & 0xFF000000) | (0x00FFFFFF & rgbPixel);
            }
            if ((region.right - region.left > 0) && (region.bottom - region.top > 0)){
                alphaBmp = Bitmap.createBitmap(region.right - region.left,region.bottom - region.top, Bitmap.Config.ARGB_8888);
                // For a 100-wide image and region (10,20,60,80), reading starts at index 2010 and
                // each of the 60 rows reads 50 pixels.
                alphaBmp.setPixels(realColors,region.top * realW + region.left,alphaW,0,0,alphaBmp.getWidth(),alphaBmp.getHeight());
            }else{
                alphaBmp = Bitmap.createBitmap(alphaW, alphaH, Bitmap.Config.ARGB_8888);
                alphaBmp.setPixels(realColors, 0, alphaW, 0, 0, alphaW, alphaH);
            }
        }else{
            Log.e("Test","Size Changed!");
        }

        return alphaBmp;
    }

    /**
     * Finds the box around pixels with alpha above 30, checking every second row and column, and
     * pads it by 5 px. A null, recycled or fully transparent mask gives an empty rect. Right and
     * bottom are pixel indices, not one past the edge.
     */
    public static Rect getMaskRect(Bitmap maskPasteBmp) {
        if (maskPasteBmp == null || maskPasteBmp.isRecycled()){
            return new Rect(0,0,0,0);
        }
        int w = maskPasteBmp.getWidth();
        int h = maskPasteBmp.getHeight();
        int[] pasteColors = new int[w * h];
        maskPasteBmp.getPixels(pasteColors,0,w,0,0,w,h);
        int minTop = 0,minLeft = 0,minRight = w - 1,minBottom = h - 1;
        //top
        boolean hasStop = false;
        // Finds the topmost sampled row with any sample above the threshold; if no such row
        // exists, the mask counts as empty.
        for (int y = 0 ; y < h ; y += 2){
            for (int x = 0 ; x < w ; x += 2){
                int alpha = 255 & (pasteColors[y * w + x] >> 24);
                if (alpha > 30){
                    minTop = y;
                    hasStop = true;
                    break;
                }
            }
            if (hasStop){
                break;
            }
        }
        if (!hasStop){
            return new Rect(0,0,0,0);
        }
        //bottom
        hasStop = false;
        // Starts at h-1, so the rows sampled for bottom may differ in parity from those sampled
        // for top.
        for (int y = minBottom ; y >= 0 ; y -= 2){
            for (int x = 0 ; x < w ; x += 2){
                int alpha = 255 & (pasteColors[y * w + x] >> 24);
                if (alpha > 30){
                    minBottom = y;
                    hasStop = true;
                    break;
                }
            }
            if (hasStop){
                break;
            }
        }
        //left
        hasStop = false;
        for (int x = 0 ; x < w ; x += 2){
            for (int y = 0 ; y < h ; y += 2){
                int alpha = 255 & (pasteColors[y * w + x] >> 24);
                if (alpha > 30){
                    minLeft = x;
                    hasStop = true;
                    break;
                }
            }
            if (hasStop){
                break;
            }
        }
        if (!hasStop){
            return new Rect(0,0,0,0);
        }
        //right
        hasStop = false;
        // Starts at w-1 and steps left by two columns until a sampled column holds a pixel above
        // the threshold.
        for (int x = minRight ; x >= 0 ; x -= 2){
            for (int y = 0 ; y < h ; y += 2){
                int alpha = 255 & (pasteColors[y * w + x] >> 24);
                if (alpha > 30){
                    minRight = x;
                    hasStop = true;
                    break;
                }
            }
            if (hasStop){
                break;
            }
        }
        //pad by 5 px, falling back to the image edge
        int toMinLeft = minLeft - 5;
        minLeft = toMinLeft < 0 ? 0 : toMinLeft;
        int toMaxRight = minRight + 5;
        minRight = toMaxRight < w ? toMaxRight : w - 1;
        int toMinTop = minTop - 5;
        minTop = toMinTop < 0 ? 0 : toMinTop;
        int toMaxBottom = minBottom + 5;
        minBottom = toMaxBottom < h ? toMaxBottom : h - 1;
        return new Rect(minLeft,minTop,minRight,minBottom);
    }

    /**
     * Runs the same sampled scan as getMaskRect without padding and returns the box centre as
     * fractions of width and height. There is no null check, and a fully transparent mask falls
     * back to the whole image's bounds.
     */
    public static PointF getMaskCenter(Bitmap maskPasteBmp) {
        int w = maskPasteBmp.getWidth();
        int h = maskPasteBmp.getHeight();
        int[] pasteColors = new int[w * h];
        maskPasteBmp.getPixels(pasteColors,0,w,0,0,w,h);
        int maxTop = h - 1,maxLeft = w - 1,minTop = 0,minLeft = 0;
        //top
        boolean hasStop = false;
        for (int y = 0 ; y < h ; y += 2){
            for (int x = 0 ; x < w ; x += 2){
                int alpha = 255 & (pasteColors[y * w + x] >> 24);
                if (alpha > 30){
                    minTop = y;
                    hasStop = true;
                    break;
                }
            }
            if (hasStop){
                break;
            }
        }
        //bottom
        hasStop = false;
        for (int y = maxTop ; y >= 0 ; y -= 2){
            for (int x = 0 ; x < w ; x += 2){
                int alpha = 255 & (pasteColors[y * w + x] >> 24);
                if (alpha > 30){
                    maxTop = y;
                    hasStop = true;
                    break;
                }
            }
            if (hasStop){
                break;
            }
        }
        //left
        hasStop = false;
        for (int x = 0 ; x < w ; x += 2){
            for (int y = 0 ; y < h ; y += 2){
                int alpha = 255 & (pasteColors[y * w + x] >> 24);
                if (alpha > 30){
                    minLeft = x;
                    hasStop = true;
                    break;
                }
            }
            if (hasStop){
                break;
            }
        }
        //right
        hasStop = false;
        for (int x = maxLeft ; x >= 0 ; x -= 2){
            for (int y = 0 ; y < h ; y += 2){
                int alpha = 255 & (pasteColors[y * w + x] >> 24);
                if (alpha > 30){
                    maxLeft = x;
                    hasStop = true;
                    break;
                }
            }
            if (hasStop){
                break;
            }
        }
        // x is normalized by the width, y by the height
        return new PointF(((maxLeft + 1) + (minLeft + 1))/2f / w,((maxTop + 1) + (minTop + 1))/2f / h);
    }

    /**
     * Builds a name from the URL's hashCode, with the minus sign written as n. A hash of -123
     * gives Sticker_n123.png and 456 gives Sticker_456.png; different URLs can share a hash and so
     * a name.
     */
    public static String getStickerSaveName(String url){
        int hashcode = url.hashCode();
        String hashcodeStr = TextHelpers.concatStringInt("Sticker_",hashcode);
        if (hashcode < 0){
            String negStr = TextHelpers.concatStringInt("",hashcode).substring(1);
            hashcodeStr = TextHelpers.startBuilder("Sticker_n").append(negStr).toString();
        }
        return TextHelpers.concatStrings(hashcodeStr,".png");
    }

    /**
     * Uses the same scheme as getStickerSaveName, with the Mask_ prefix and a .data extension.
     */
    public static String getMaskSaveName(String url){
        int hashcode = url.hashCode();
        String hashcodeStr = TextHelpers.concatStringInt("Mask_",hashcode);
        if (hashcode < 0){
            String negStr = TextHelpers.concatStringInt("",hashcode).substring(1);
            hashcodeStr = TextHelpers.startBuilder("Mask_n").append(negStr).toString();
        }
        return TextHelpers.concatStrings(hashcodeStr,".data");
    }

    /**
     * Replaces any existing file and writes a JPEG at quality 100, so transparency is not kept. It
     * returns false when opening or writing throws.
     */
    public static boolean writeBitmapToPath(Bitmap bitmap,File outFile){
        if (outFile.exists()){
            outFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * PNG variant that keeps alpha; it returns nothing, and failures are only printed.
     */
    public static void writePngBitmapToPath(Bitmap bitmap,File outFile){
        try {
            if (outFile.exists()){
                outFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
