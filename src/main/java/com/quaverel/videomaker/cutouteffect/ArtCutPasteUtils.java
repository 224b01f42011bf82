/*
 * Merges a mask's alpha into a picture to make a cut-out, and finds the bounding box or centre of
 * a mask's opaque area. It also builds names and directories for cached masks, mask rects and
 * stickers under the public Pictures folder, and moves bitmaps to and from Base64 text and JPEG or
 * PNG files. The methods are static and share no state. The merge methods need a mask exactly the
 * size of the picture. acquireMaskRect and getMaskRect return right and bottom as inclusive pixel
 * indices, which matches how acquireCutPasteCropBmp sizes its crop.
 */
package com.quaverel.videomaker.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import app.text.TextHelpers;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.cutout.ArtCutoutPicRect;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so no call depends on an earlier one.
 */
public class ArtCutPasteUtils {

    /**
     * Returns a new ARGB_8888 bitmap the size of the inputs, with each pixel's RGB from bitmap and
     * its alpha from mask; the inputs are only read. It returns null when either input is null or
     * recycled, or when their sizes differ.
     */
    public static Bitmap acquireCutPasteBmp(Bitmap bitmap, Bitmap mask) {
        if(bitmap != null && !bitmap.isRecycled() && mask != null && !mask.isRecycled()) {
            int maskWidth = mask.getWidth();
            int maskHeight = mask.getHeight();
            if(maskWidth == bitmap.getWidth() && maskHeight == bitmap.getHeight()) {
                int[] maskPixels = new int[maskWidth * maskHeight];
                mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
                int[] bitmapPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(bitmapPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                // Keep the colour of the bitmap and take the alpha from the mask
                for(int i = 0; i < maskWidth * maskHeight; ++i) {
                    // -16777216 is 0xFF000000 and 16777215 is 0x00FFFFFF, and & binds tighter than
                    // |. For example, mask pixel 0x80000000 with bitmap pixel 0xFF336699 gives
                    // 0x80336699.
                    bitmapPixels[i] = maskPixels[i] & -16777216 | bitmapPixels[i] & 16777215;
                }

                Bitmap ret = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                ret.setPixels(bitmapPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
                return ret;
            } else {
                Log.e("Test", "Size Changed!");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Does the same alpha merge as acquireCutPasteBmp, then copies only the maskRect area into the
     * result when that rect has positive width and height. The null, recycled and size checks
     * behave as in acquireCutPasteBmp.
     */
    public static Bitmap acquireCutPasteCropBmp(Bitmap bitmap, Bitmap mask, Rect maskRect) {
        if (bitmap == null || bitmap.isRecycled() || mask == null || mask.isRecycled()) {
            return null;
        }

        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        if (maskWidth != bitmap.getWidth() || maskHeight != bitmap.getHeight()) {
            Log.e("Test", "Size Changed!");
            return null;
        }

        int[] maskPixels = new int[maskWidth * maskHeight];
        mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);

        int[] bitmapPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(bitmapPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for(int i = 0; i < maskWidth * maskHeight; i++) {
            bitmapPixels[i] = (maskPixels[i] & 0xff000000) | (bitmapPixels[i] & 0x00ffffff);
        }

        Bitmap ret;
        // An empty rect, such as the Rect(0, 0, 0, 0) that acquireMaskRect returns for a blank
        // mask, fails this test and gets the full-size merged bitmap instead. For example, rect
        // (10, 20, 59, 79) passes and gives a 50 by 60 crop.
        if (maskRect.right - maskRect.left > 0 && maskRect.bottom - maskRect.top > 0) {
            ret = Bitmap.createBitmap(maskRect.right - maskRect.left + 1, maskRect.bottom - maskRect.top + 1, Bitmap.Config.ARGB_8888);
            // The offset starts the read at (left, top) in the full-size array. The stride stays
            // the full width, so each row of the crop comes from the matching source row. For
            // example, width 100 with left 10 and top 20 gives offset 2010. Because the size is
            // right - left + 1, right and bottom act as inclusive here.
            ret.setPixels(bitmapPixels, maskRect.top * bitmap.getWidth() + maskRect.left, maskWidth, 0, 0, ret.getWidth(), ret.getHeight());
        } else {
            // The fallback keeps the whole merged image, the same result acquireCutPasteBmp gives.
            ret = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            ret.setPixels(bitmapPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        }
        return ret;
    }

    /**
     * Puts the directory from acquireMaskCacheDir in front of the .data name from
     * acquireMaskSaveName. Nothing is created on disk; only the path text is built.
     */
    public static final String acquireCacheMaskPath(Context context, String key) {
        return TextHelpers.concat2(acquireMaskCacheDir(context), acquireMaskSaveName(key));
    }

    /**
     * Returns the centre of the mask's opaque area as fractions of width and height, so (0.5, 0.5)
     * is the middle of the bitmap. It uses the same four sampled edge scans as acquireMaskRect,
     * but without padding. Expects a non-null mask that is not recycled.
     */
    public static PointF acquireMaskCenter(Bitmap mask) {
        int width = mask.getWidth();
        int height = mask.getHeight();
        int[] pixels = new int[width * height];
        mask.getPixels(pixels, 0, width, 0, 0, width, height);
        // These start values are kept when a scan finds nothing, so an edge with no hit falls back
        // to the bitmap's own border.
        int bottom = height - 1;
        int right = width - 1;
        int left = 0;
        int top = 0;

        int outer;
        int inner;
        int alpha;
        // Every second pixel is checked for an alpha above 30
        topScan:
        for(outer = 0; outer < height; outer += 2) {
            for(inner = 0; inner < width; inner += 2) {
                // Pixels are row-major, so the index is row * width + column; shifting right by 24
                // and masking with 255 isolates the alpha byte.
                alpha = pixels[outer * width + inner] >> 24 & 255;
                if(alpha > 30) {
                    top = outer;
                    break topScan;
                }
            }
        }

        boolean found = false;
        // Scans column by column from the left, walking down each sampled column, so the first hit
        // gives the leftmost opaque column.
        for(outer = 0; outer < width; outer += 2) {
            for(inner = 0; inner < height; inner += 2) {
                alpha = pixels[inner * width + outer] >> 24 & 255;
                if(alpha > 30) {
                    left = outer;
                    found = true;
                    break;
                }
            }

            if(found) {
                break;
            }
        }

        found = false;

        // Starts at the last row and steps up by two, so the rows checked have the same parity as
        // height - 1, unlike the top scan, which checks even rows.
        for(outer = bottom; outer >= 0; outer -= 2) {
            for(inner = 0; inner < width; inner += 2) {
                alpha = pixels[outer * width + inner] >> 24 & 255;
                if(alpha > 30) {
                    bottom = outer;
                    found = true;
                    break;
                }
            }

            if(found) {
                break;
            }
        }

        found = false;

        // Mirrors the left scan, starting from the last column and moving left.
        for(outer = right; outer >= 0; outer -= 2) {
            for(inner = 0; inner < height; inner += 2) {
                alpha = pixels[inner * width + outer] >> 24 & 255;
                if(alpha > 30) {
                    right = outer;
                    found = true;
                    break;
                }
            }

            if(found) {
                break;
            }
        }

        // x is divided by the width, y by the height
        float centerX = (float)(left + 1 + (right + 1)) / 2.0F / (float)width;
        // For example, height 200, top 10 and bottom 49 give (11 + 50) / 2 / 200 = 0.1525. Width
        // 200, left 10 and right 29 give 41 / 2 / 200 = 0.1025.
        float centerY = (float)(top + 1 + (bottom + 1)) / 2.0F / (float)height;
        return new PointF(centerX, centerY);
    }

    /**
     * Finds the box around pixels with alpha above 30, sampling every second row and column, then
     * grows it by 5 pixels on each side. It returns Rect(0, 0, 0, 0) when the mask is null or
     * recycled or has no sampled pixel over the threshold.
     */
    public static Rect acquireMaskRect(Bitmap mask) {
        if (mask != null && !mask.isRecycled()) {
            int width = mask.getWidth();
            int height = mask.getHeight();
            int[] pixels = new int[width * height];
            mask.getPixels(pixels, 0, width, 0, 0, width, height);
            int bottom = height - 1;
            int right = width - 1;
            int left = 0;
            boolean found = false;
            int top = 0;

            int outer;
            int inner;
            int alpha;
            // Every second pixel is checked for an alpha above 30
            topScan:
            for(outer = 0; outer < height; outer += 2) {
                for(inner = 0; inner < width; inner += 2) {
                    alpha = pixels[outer * width + inner] >> 24 & 255;
                    if(alpha > 30) {
                        top = outer;
                        found = true;
                        break topScan;
                    }
                }
            }

            // If the top scan finds nothing, no sampled pixel passes the threshold, so the other
            // three scans are skipped and an empty rect is returned.
            if(!found) {
                return new Rect(0, 0, 0, 0);
            } else {
                boolean foundBottom = false;

                // If this scan finds no hit, bottom keeps its start value of height - 1, the last
                // row.
                for(outer = bottom; outer >= 0; outer -= 2) {
                    for(inner = 0; inner < width; inner += 2) {
                        alpha = pixels[outer * width + inner] >> 24 & 255;
                        if(alpha > 30) {
                            bottom = outer;
                            foundBottom = true;
                            break;
                        }
                    }

                    if(foundBottom) {
                        break;
                    }
                }

                found = false;

                // The top scan's hit lies on an even row and an even column, and this scan visits
                // those same samples. So when the code gets here, left is normally found.
                for(outer = 0; outer < width; outer += 2) {
                    for(inner = 0; inner < height; inner += 2) {
                        alpha = pixels[inner * width + outer] >> 24 & 255;
                        if(alpha > 30) {
                            left = outer;
                            found = true;
                            break;
                        }
                    }

                    if(found) {
                        break;
                    }
                }

                if(!found) {
                    return new Rect(0, 0, 0, 0);
                } else {
                    found = false;

                    // As with bottom, right stays at width - 1 if no sampled column matches.
                    for(outer = right; outer >= 0; outer -= 2) {
                        for(inner = 0; inner < height; inner += 2) {
                            alpha = pixels[inner * width + outer] >> 24 & 255;
                            if(alpha > 30) {
                                right = outer;
                                found = true;
                                break;
                            }
                        }

                        if(found) {
                            break;
                        }
                    }

                    // Grow the bounds by 5 pixels, clamped to the bitmap
                    int paddedLeft = left - 5;
                    if(paddedLeft < 0) {
                        paddedLeft = 0;
                    }

                    int paddedRight = right + 5;
                    if(paddedRight >= width) {
                        paddedRight = width - 1;
                    }

                    int paddedTop = top - 5;
                    if(paddedTop < 0) {
                        paddedTop = 0;
                    }

                    int paddedBottom = bottom + 5;
                    if(paddedBottom >= height) {
                        paddedBottom = height - 1;
                    }

                    // For example, in a 200 by 200 mask, left 40, top 3, right 120 and bottom 198
                    // give (35, 0, 125, 199): top clamps to 0 and bottom to the last row.
                    return new Rect(paddedLeft, paddedTop, paddedRight, paddedBottom);
                }
            }
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Builds the same hash-based name as acquireMaskSaveName but ends it in .rect, so a key's rect
     * file and mask file share one stem. configMaskRect writes its JSON under this name.
     */
    public static final String acquireMaskRectSaveName(String key) {
        int hashCode = key.hashCode();
        String name = TextHelpers.concatStringInt("Mask_", hashCode);
        String hashText;
        // For a negative hash, the prefix gains an n and substring(1) drops the first character of
        // the number's text. This keeps the minus sign out of the file name.
        if(hashCode < 0) {
            hashText = TextHelpers.concatStringInt("", hashCode);
            name = TextHelpers.startBuilder("Mask_n").append(hashText.substring(1)).toString();
        }

        return TextHelpers.concat2(name, ".rect");
    }

    /**
     * Reads the whole file as text, joining lines with their line breaks removed. Any failure,
     * including a missing file, gives null instead of an exception.
     */
    public static String acquireMaskRectString(String path) {
        try {
            InputStreamReader rd = new InputStreamReader(new FileInputStream(path));
            BufferedReader buffer = new BufferedReader(rd);
            StringBuilder content = new StringBuilder();
            while (true) {
                String line = buffer.readLine();
                if (line == null) {
                    break;
                }
                content.append(line);
            }
            buffer.close();
            rd.close();
            return content.toString();
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Names the cached mask file after key.hashCode(), so keys with equal hash codes map to the
     * same file name.
     */
    public static final String acquireMaskSaveName(String key) {
        int hashCode = key.hashCode();
        String name = TextHelpers.concatStringInt("Mask_", hashCode);
        String hashText;
        if(hashCode < 0) {
            hashText = TextHelpers.concatStringInt("", hashCode);
            name = TextHelpers.startBuilder("Mask_n").append(hashText.substring(1)).toString();
        }

        return TextHelpers.concat2(name, ".data");
    }

    /**
     * Builds a path in the shared public Pictures directory from the app_name string resource and
     * a Cache folder. The directory is not created here.
     */
    public static final String acquireMaskCacheDir(Context context) {
        StringBuilder builder = new StringBuilder();
        String separator = File.separator;
        String subPath = TextHelpers.buildTwoStrings(builder.append(separator).append(context.getString(R.string.app_name)).append(separator), "Cache", separator);
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + subPath;
    }

    /**
     * Works like acquireMaskCacheDir, but with a Sticker folder instead of Cache.
     */
    public static final String acquireStickerCacheDir(Context context) {
        StringBuilder builder = new StringBuilder();
        String separator = File.separator;
        String subPath = TextHelpers.buildTwoStrings(builder.append(separator).append(context.getString(R.string.app_name)).append(separator), "Sticker", separator);
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + subPath;
    }

    /**
     * Uses the same hash naming as acquireMaskSaveName, with a Sticker_ prefix and a .png
     * extension.
     */
    public static final String acquireStickerSaveName(String key) {
        int hashCode = key.hashCode();
        String name = TextHelpers.concatStringInt("Sticker_", hashCode);
        String hashText;
        if(hashCode < 0) {
            hashText = TextHelpers.concatStringInt("", hashCode);
            name = TextHelpers.startBuilder("Sticker_n").append(hashText.substring(1)).toString();
        }

        return TextHelpers.concat2(name, ".png");
    }

    public static final String bitmap2String(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so it keeps the alpha channel, and the quality value 100 has no effect
        // for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        // Flag 0 is Base64.DEFAULT, which can insert line breaks into the output. string2Bitmap
        // decodes with the same flag, so a round trip works.
        return Base64.encodeToString(bytes, 0);
    }

    /**
     * Writes each byte as two lowercase hex digits. Masking with 255 turns negative bytes into 0
     * to 255, so -1 becomes ff, and 10 becomes a, padded to 0a.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        byte[] source = bytes;
        int length = bytes.length;

        for(int i = 0; i < length; ++i) {
            byte value = source[i];
            String hex = Integer.toHexString(value & 255);
            if(hex.length() == 1) {
                hex = "0" + hex;
            }

            builder.append(hex);
        }

        return builder.toString();
    }

    /**
     * Saves the four edges of the rect as a JSON object to the .rect file for this key in the mask
     * cache directory. It returns false on any failure. FileWriter does not create a missing
     * directory, so that case also returns false.
     */
    public static boolean configMaskRect(Context context, ArtCutoutPicRect rect, String key) {

        try {
            JSONObject json = new JSONObject();
            json.put("left", rect.getLeft());
            json.put("top", rect.getTop());
            json.put("right", rect.getRight());
            json.put("bottom", rect.getBottom());
            String dir = acquireMaskCacheDir(context);
            String name = acquireMaskRectSaveName(key);
            FileWriter writer = new FileWriter(dir + "/" + name);
            writer.write(json.toString());
            writer.close();
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Follows the same steps as acquireMaskRect, so both return equal rects for the same mask,
     * including the empty Rect(0, 0, 0, 0) cases.
     */
    public static Rect getMaskRect(Bitmap mask) {
        if (mask != null && !mask.isRecycled()) {
            int width = mask.getWidth();
            int height = mask.getHeight();
            int[] pixels = new int[width * height];
            mask.getPixels(pixels, 0, width, 0, 0, width, height);
            int bottom = height - 1;
            int right = width - 1;
            int left = 0;
            boolean found = false;
            int top = 0;

            int outer;
            int inner;
            int alpha;
            // Every second pixel is checked for an alpha above 30
            topScan:
            for(outer = 0; outer < height; outer += 2) {
                for(inner = 0; inner < width; inner += 2) {
                    alpha = pixels[outer * width + inner] >> 24 & 255;
                    if(alpha > 30) {
                        top = outer;
                        found = true;
                        break topScan;
                    }
                }
            }

            if(!found) {
                return new Rect(0, 0, 0, 0);
            } else {
                boolean foundBottom = false;

                // Rows checked here have the parity of height - 1. If none of them has a hit,
                // bottom stays at the last row.
                for(outer = bottom; outer >= 0; outer -= 2) {
                    for(inner = 0; inner < width; inner += 2) {
                        alpha = pixels[outer * width + inner] >> 24 & 255;
                        if(alpha > 30) {
                            bottom = outer;
                            foundBottom = true;
                            break;
                        }
                    }

                    if(foundBottom) {
                        break;
                    }
                }

                found = false;

                // This column-wise scan meets the even-row, even-column sample that the top scan
                // found, so left is found whenever top was.
                for(outer = 0; outer < width; outer += 2) {
                    for(inner = 0; inner < height; inner += 2) {
                        alpha = pixels[inner * width + outer] >> 24 & 255;
                        if(alpha > 30) {
                            left = outer;
                            found = true;
                            break;
                        }
                    }

                    if(found) {
                        break;
                    }
                }

                if(!found) {
                    return new Rect(0, 0, 0, 0);
                } else {
                    found = false;

                    for(outer = right; outer >= 0; outer -= 2) {
                        for(inner = 0; inner < height; inner += 2) {
                            alpha = pixels[inner * width + outer] >> 24 & 255;
                            if(alpha > 30) {
                                right = outer;
                                found = true;
                                break;
                            }
                        }

                        if(found) {
                            break;
                        }
                    }

                    // Grow the bounds by 5 pixels, clamped to the bitmap
                    int paddedLeft = left - 5;
                    if(paddedLeft < 0) {
                        paddedLeft = 0;
                    }

                    int paddedRight = right + 5;
                    if(paddedRight >= width) {
                        paddedRight = width - 1;
                    }

                    int paddedTop = top - 5;
                    if(paddedTop < 0) {
                        paddedTop = 0;
                    }

                    int paddedBottom = bottom + 5;
                    if(paddedBottom >= height) {
                        paddedBottom = height - 1;
                    }

                    return new Rect(paddedLeft, paddedTop, paddedRight, paddedBottom);
                }
            }
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Returns the MD5 of the key's bytes in the default charset as 32 hex characters. If MD5 is
     * unavailable, it falls back to the decimal hashCode, which is shorter and may be negative.
     */
    public static String hashKeyForExternal(String key) {
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            hash = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            hash = String.valueOf(key.hashCode());
        }
        return hash;
    }

    /**
     * Returns null when the text is not valid Base64, since the IllegalArgumentException is
     * caught, or when BitmapFactory cannot decode the bytes.
     */
    public static final Bitmap string2Bitmap(String encoded) {
        Bitmap bitmap = null;
        byte[] bytes;
        try {
            bytes = Base64.decode(encoded, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Deletes any existing file first, then writes a JPEG at quality 100. JPEG keeps no alpha, so
     * cut-out transparency is lost; writePngBitmap2Path keeps it. Returns true only when the write
     * and close finish.
     */
    public static boolean writeBitmap2Path(Bitmap bitmap, File file) {
        if(file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps alpha by writing PNG. Here the delete sits inside the try, but only
     * FileNotFoundException and IOException are caught, so other exceptions reach the caller.
     */
    public static boolean writePngBitmap2Path(Bitmap bitmap, File file) {
        try {
            if(file.exists()) {
                file.delete();
            }

            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
