package com.quaverel.videomaker;

import android.content.Context;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import java.io.File;

/**
 * Where effect resources live on disk, one naming for the downloader, the zips and every reader:
 * <pre>
 * &lt;files&gt;/cut_effect/                      getCutEffectPath
 * &lt;files&gt;/cut_effect/&lt;resName&gt;_data/        getCutEffectResDataPath (the unpacked zip)
 *     config.json                           getCutEffectResConfigFilePathName
 *     effect.json                           getCutEffectResJsonPath (SGGL project of a template)
 *     user_pics/model_&lt;i&gt;.png               the user's picture for model i
 * </pre>
 * An effect zip holds config.json (and, for a template, effect.json) at its top level.
 */
public class FileConfig {

    public static final String CONFIG_FILE_NAME = "config.json";
    public static final String PROJECT_FILE_NAME = "effect.json";
    public static final String USER_PIC_DIR_NAME = "user_pics";

    public static String addFileSearator(String path) {
        if (path == null || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }

    public static String getCutEffectPath(Context context) {
        File dir = new File(context.getFilesDir(), "cut_effect");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The folder a resource's zip unpacks into; ArtCutEffectRes.save renames "&lt;resName&gt;_temp"
     * to it when the unzip is complete.
     */
    public static String getCutEffectResDataPath(Context context, ArtCutEffectRes res) {
        return addFileSearator(getCutEffectPath(context)) + res.getResName() + "_data";
    }

    public static String getCutEffectResConfigFilePathName(Context context, ArtCutEffectRes res) {
        return addFileSearator(getCutEffectResDataPath(context, res)) + CONFIG_FILE_NAME;
    }

    public static String getCutEffectResJsonPath(Context context, ArtCutEffectRes res) {
        return addFileSearator(getCutEffectResDataPath(context, res)) + PROJECT_FILE_NAME;
    }

    public static String getUserEffectPicCachePath(Context context, ArtCutEffectRes res) {
        return addFileSearator(addFileSearator(getCutEffectResDataPath(context, res)) + USER_PIC_DIR_NAME);
    }

    /**
     * Relative to the project JSON's folder, as the scene graph resolves image names.
     */
    public static String getUserEffectPicCacheFileName(Context context, ArtCutEffectRes res, int modelIndex) {
        return USER_PIC_DIR_NAME + File.separator + "model_" + modelIndex + ".png";
    }

    public static String getUserEffectPicCacheFilePathName(Context context, ArtCutEffectRes res, int modelIndex) {
        return addFileSearator(getCutEffectResDataPath(context, res)) + getUserEffectPicCacheFileName(context, res, modelIndex);
    }
}
