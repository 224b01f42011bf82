/*
 * Hashes strings to MD5 hex and maps a menu item onto an online cut-out effect resource.
 */
package com.quaverel.videomaker.utils;

import com.valvito.canshowing.uilib.bean.MenuBean;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.cutouteffect.res.ArtWBEffectResType;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Translate {
    public static String getMD5String(String strPwd) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(strPwd.getBytes());
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // Signum 1 reads the digest as positive, and toString(16) gives lowercase hex without
            // leading zeros, so the result can be shorter than 32 characters.
            return bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static ArtCutEffectRes translateNewDataTo(MenuBean menuBean) {
        ArtCutEffectRes artCutEffectRes = new ArtCutEffectRes();
        // The resource name is the MD5 of the zip URI, so equal URIs give equal names.
        artCutEffectRes.setResName(getMD5String(menuBean.getZipFileOssUri()));
        artCutEffectRes.setZipUrl(menuBean.getZipFileOssUri());
        // A missing height or width defaults to 1000; a non-numeric value makes parseInt throw
        // NumberFormatException.
        artCutEffectRes.setImageHeight(Integer.parseInt(menuBean.getHeight() == null ? "1000" : menuBean.getHeight()));
        artCutEffectRes.setImageWidth(Integer.parseInt(menuBean.getWidth() == null ? "1000" : menuBean.getWidth()));
        artCutEffectRes.setIconUrl(menuBean.getIconOssUri());
        artCutEffectRes.setImgUrl(menuBean.getDisplayOssUri());
        artCutEffectRes.setGname("Admin");
        artCutEffectRes.setResType(ArtWBEffectResType.ONLINE);
        return artCutEffectRes;
    }
}
