/*
 * Works on ARGB bitmaps for a cut-out effect. It copies a mask's alpha onto an effect image and
 * finds the padded bounding box and normalized centre of a mask's visible pixels. It also loads
 * tone-curve filters from assets, converts bitmaps to and from Base64 text, and writes them to
 * files. Bounds and centre use the same sampled scan: every second row and column is checked, and
 * a pixel counts as visible when its alpha exceeds 30. Cache file names come from a class name's
 * hash code, under a Cache folder in the public Pictures directory.
 */
package com.quaverel.videomaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.quaverel.videomaker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;
import org.cyvirix.instafilter.filter.gpu.normal.GPUImageToneCurveFilter;

public class EffectUtils {
    /**
     * Encodes the bitmap as PNG, where the quality argument has no effect, and returns the bytes
     * as Base64 text; Base64.DEFAULT wraps lines, so the string contains line breaks.
     */
    public static final String bitmaptoString(Bitmap bitmap) {
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);

        return string;
    }

    /**
     * Returns a tone-curve filter built from the .acv file at the given asset path. If the asset
     * cannot be opened or read, it prints the error and returns a plain GPUImageFilter instead, so
     * the result is never null.
     */
    public static GPUImageFilter createACVCurveFilter(Context context, String curveFileName) {
        GPUImageFilter filter = new GPUImageFilter();
        GPUImageToneCurveFilter acvCurveFilter = new GPUImageToneCurveFilter();

        try {
            InputStream is = context.getResources().getAssets().open(curveFileName);

            acvCurveFilter.setFromAcvCurveFileInputStream(is);
            return acvCurveFilter;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * The directory string already ends with a separator, so the name is appended directly; for a
     * name whose hash code is -123 the path ends in Cache/Mask_n123.data.
     */
    public static final String getCacheMaskPath(Context context, String clsName) {
        return getMaskCacheDir(context) + getMaskSaveName(clsName);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with the effect's RGB and the mask's alpha.
     * It returns null when either bitmap is null or recycled, or when their sizes differ.
     */
    public static Bitmap getCutPasteBmp(Bitmap effectbmp, Bitmap maskbmp) {
        if (effectbmp == null || effectbmp.isRecycled() || maskbmp == null || maskbmp.isRecycled()) {
            return null;
        }
        if (maskbmp.getWidth() != effectbmp.getWidth() || maskbmp.getHeight() != effectbmp.getHeight()) {
            Log.e("Test", "Size Changed!");
            return null;
        }
        int width = maskbmp.getWidth();
        int height = maskbmp.getHeight();
        int[] maskpixels = new int[width * height];
        if (!maskbmp.isRecycled()) {
            maskbmp.getPixels(maskpixels, 0, width, 0, 0, width, height);
        }
        int currentwidth = effectbmp.getWidth();
        int currentheight = effectbmp.getHeight();
        int[] effectpixels = new int[currentwidth * currentheight];

        if (!effectbmp.isRecycled()) {
            effectbmp.getPixels(effectpixels, 0, currentwidth, 0, 0, currentwidth, currentheight);
        }

        // keep the effect's colour, take the alpha from the mask
        for (int i = 0; i < maskpixels.length; i++) {
            int maskpixel = maskpixels[i];
            int maskalpha = maskpixel & (0xFF000000);
            int effectpixel = effectpixels[i];
            // & binds tighter than |, so the effect's alpha byte is cleared before the mask's is
            // OR-ed in; effect 0xFF336699 with mask 0x80000000 gives 0x80336699.
            effectpixel = effectpixel & (0x00FFFFFF) | (maskalpha);
            effectpixels[i] = effectpixel;
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(effectpixels, 0, width, 0, 0, width, height);
        return bmp;
    }

    /**
     * Does the same alpha transfer as getCutPasteBmp, then copies out only cutrect, which must lie
     * inside the bitmaps. When cutrect has no positive width or height, the whole merged image is
     * returned.
     */
    public static Bitmap getCutPasteCropBmp(Bitmap effectbmp, Bitmap maskbmp, Rect cutrect) {
        if (effectbmp == null || effectbmp.isRecycled() || maskbmp == null || maskbmp.isRecycled()) {
            return null;
        }
        if (maskbmp.getWidth() != effectbmp.getWidth() || maskbmp.getHeight() != effectbmp.getHeight()) {
            Log.e("Test", "Size Changed!");
            return null;
        }

        int currentwidth = maskbmp.getWidth();
        int currentheight = maskbmp.getHeight();

        int[] maskpixels = new int[currentwidth * currentheight];
        if (!maskbmp.isRecycled()) {
            maskbmp.getPixels(maskpixels, 0, currentwidth, 0, 0, currentwidth, currentheight);
        }
        int width = effectbmp.getWidth();
        int height = effectbmp.getHeight();
        int[] effectpixels = new int[width * height];
        if (!effectbmp.isRecycled()) {
            effectbmp.getPixels(effectpixels, 0, width, 0, 0, width, height);
        }

        for (int i = 0; i < maskpixels.length; i++) {
            int maskpixel = maskpixels[i];
            int alpha = maskpixel & (0xFF000000);
            int effectpixel = effectpixels[i];
            effectpixel = effectpixel & (0x00FFFFFF) | alpha;
            effectpixels[i] = effectpixel;
        }
        Bitmap bmp = null;
        if (cutrect.right - cutrect.left > 0 && cutrect.bottom - cutrect.top > 0) {
            bmp = Bitmap.createBitmap(cutrect.right - cutrect.left, cutrect.bottom - cutrect.top, Bitmap.Config.ARGB_8888);
            // The offset is the rect's top-left index in the row-major array and the stride is the
            // full image width, so each copied row starts one image row later; width 100 and rect
            // (10, 20, 60, 70) start at index 2010 and give a 50 x 50 bitmap.
            bmp.setPixels(
                    effectpixels,
                    cutrect.top * width + cutrect.left,
                    currentwidth,
                    0,
                    0,
                    bmp.getWidth(),
                    bmp.getHeight());
        } else {
            bmp = Bitmap.createBitmap(currentwidth, currentheight, Bitmap.Config.ARGB_8888);
            bmp.setPixels(effectpixels, 0, currentwidth, 0, 0, currentwidth, currentheight);
        }
        return bmp;
    }

    /**
     * Builds <public Pictures>/<app_name string>/Cache/ with a trailing separator; nothing is
     * created on disk here.
     */
    public final static String getMaskCacheDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString()
                + File.separator
                + context.getString(R.string.app_name)
                + File.separator
                + "Cache"
                + File.separator;
    }

    /**
     * Returns the centre of the visible bounding box as fractions of width and height; maskbmp
     * must not be null. Any edge whose scan finds nothing keeps its full-image default.
     */
    public static PointF getMaskCenter(Bitmap maskbmp) {
        PointF centerpoint = new PointF(0.5f, 0.5f);
        int width = maskbmp.getWidth();
        int height = maskbmp.getHeight();
        int[] maskpixels = new int[width * height];
        if (!maskbmp.isRecycled()) {
            maskbmp.getPixels(maskpixels, 0, width, 0, 0, width, height);
        }
        boolean bfind = false;
        int south = height -1;
        int north = 0;
        int west = 0;
        int east = width - 1;
        // Top edge: rows 0, 2, 4 and so on, sampled at even columns; the first row with a visible
        // pixel becomes north.
        for (int i=0;i<height;i+=2) {
            for (int j=0;j<width;j+=2) {
                int pixel = maskpixels[i*width+j];
                int alpha =  (pixel >> 24) & 0xff;
                if (alpha > 30) {
                    bfind = true;
                    north = i;
                    break;
                }
            }
            if (bfind) {
                break;
            }
        }
        bfind = false;
        for (int i=height -1;i>=0;i-=2) {
            for (int j=0;j<width;j+=2) {
                int pixel = maskpixels[i*width+j];
                int alpha =  (pixel >> 24) & 0xff;
                if (alpha > 30) {
                    bfind = true;
                    south = i;
                    break;
                }
            }
            if (bfind) {
                break;
            }
        }
        bfind = false;
        // Left edge: the outer index walks columns and j walks rows, hence the pixel index
        // j*width+i.
        for (int i=0;i<width;i+=2) {
            for (int j=0;j<height;j+=2) {
                int pixel = maskpixels[j*width+i];
                int alpha =  (pixel >> 24) & 0xff;
                if (alpha > 30) {
                    bfind = true;
                    west = i;
                    break;
                }
            }
            if (bfind) {
                break;
            }
        }
        bfind = false;
        for (int i=width -1;i>=0;i-=2) {
            for (int j=0;j<height;j+=2) {
                int pixel = maskpixels[j*width+i];
                int alpha =  (pixel >> 24) & 0xff;
                if (alpha > 30) {
                    bfind = true;
                    east = i;
                    break;
                }
            }
            if (bfind) {
                break;
            }
        }

        // x is divided by the width, y by the height
        centerpoint.x = ((float)(west + 1 + east + 1) / 2.0f)/(float)width;
        // Each edge is shifted by one before averaging; width 100 with west 10 and east 30 gives x
        // = ((11 + 31) / 2) / 100 = 0.21, and with nothing found and height 100, y = ((1 + 100) /
        // 2) / 100 = 0.505.
        centerpoint.y = ((float)(north + 1 + south + 1) / 2.0f)/(float)height;
        return centerpoint;
    }

    /**
     * Returns the visible box padded by 5 pixels per side and clamped to the image. It returns
     * Rect(0, 0, 0, 0) for a null or recycled mask, or when no visible pixel is sampled.
     */
    public static Rect getMaskRect(Bitmap maskbmp) {
        if (maskbmp == null || maskbmp.isRecycled()) {
            return new Rect(0, 0, 0, 0);
        }
        int width = maskbmp.getWidth();
        int height = maskbmp.getHeight();
        int[] maskpixels = new int[width * height];
        if (!maskbmp.isRecycled()) {
            maskbmp.getPixels(maskpixels, 0, width, 0, 0, width, height);
        }
        boolean bfind = false;
        int south = height -1;
        int north = 0;
        int west = 0;
        int east = width - 1;
        for (int i=0;i<height;i+=2) {
            for (int j=0;j<width;j+=2) {
                int pixel = maskpixels[i*width+j];
                int alpha =  (pixel >> 24) & 0xff;
                if (alpha > 30) {
                    bfind = true;
                    north = i;
                    break;
                }
            }
            if (bfind) {
                break;
            }
        }
        if (!bfind) {
            return new Rect(0, 0, 0, 0);
        }
        bfind = false;
        for (int i=height -1;i>=0;i-=2) {
            for (int j=0;j<width;j+=2) {
                int pixel = maskpixels[i*width+j];
                int alpha =  (pixel >> 24) & 0xff;
                if (alpha > 30) {
                    bfind = true;
                    south = i;
                    break;
                }
            }
            if (bfind) {
                break;
            }
        }
        bfind = false;
        for (int i=0;i<width;i+=2) {
            for (int j=0;j<height;j+=2) {
                int pixel = maskpixels[j*width+i];
                int alpha =  (pixel >> 24) & 0xff;
                if (alpha > 30) {
                    bfind = true;
                    west = i;
                    break;
                }
            }
            if (bfind) {
                break;
            }
        }
        if (!bfind) {
            return new Rect(0, 0, 0, 0);
        }
        bfind = false;
        for (int i=width -1;i>=0;i-=2) {
            for (int j=0;j<height;j+=2) {
                int pixel = maskpixels[j*width+i];
                int alpha =  (pixel >> 24) & 0xff;
                if (alpha > 30) {
                    bfind = true;
                    east = i;
                    break;
                }
            }
            if (bfind) {
                break;
            }
        }
        // With width 200, west 3 and east 198 give left -2 and right 203, clamped to 0 and 199;
        // right and bottom never pass the last pixel index.
        int left = west - 5;
        int right = east + 5;
        int top = north - 5;
        int bottom = south + 5;

        left = (left >= 0 ? left : 0);
        right = (right < width ? right : width -1);
        top = (top >= 0 ? top : 0);
        bottom = (bottom < height ? bottom : height -1);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Negative hash codes are written as "n" plus their digits: 456 gives "Mask_456.data" and -123
     * gives "Mask_n123.data". Names with equal hash codes share a file name.
     */
    public final static String getMaskSaveName(String clsName) {
        int hascode = clsName.hashCode();
        String imgname = "Mask_" + hascode;
        if (hascode < 0) {
            String numstr = "" + hascode;
            imgname = new StringBuilder("Mask_n").append(numstr.substring(1)).toString();
        }
        return imgname + ".data";
    }
    /**
     * Same scheme as getMaskSaveName, with a "Sticker_" prefix and a .png extension.
     */
    public final static String getStickerSaveName(String clsName) {
        int hascode = clsName.hashCode();
        String imgname = "Sticker_" + hascode;
        if (hascode < 0) {
            String numstr = "" + hascode;
            imgname = new StringBuilder("Sticker_n").append(numstr.substring(1)).toString();
        }
        return imgname + ".png";
    }

    /**
     * 将String 转成Bitmap
     */
    public final static Bitmap stringtoBitmap(String temp) {
        Bitmap bitmap = null;
        try {
            // Flag 0 is Base64.DEFAULT. Invalid Base64 throws and is caught here, and bytes that
            // are not a decodable image make decodeByteArray return null, so either case returns
            // null.
            byte[] bitmapArray = Base64.decode(temp, 0);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Deletes any existing file, then writes JPEG at quality 100, which drops transparency.
     * Returns true once the stream is flushed and closed, and false if the file cannot be opened
     * or written.
     */
    public static boolean writeBitmapToPath(Bitmap bitmap, File file) {
        if(file.exists()){
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Same as writeBitmapToPath but encodes PNG, so transparency is kept.
     */
    public static boolean writePngBitmapToPath(Bitmap bitmap, File file) {
        try {
            if(file.exists()){
                file.delete();
            }
            FileOutputStream out;

            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
