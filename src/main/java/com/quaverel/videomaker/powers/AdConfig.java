/*
 * Holds fixed native ad placement id strings; the prepare screen passes the AI one to the native
 * ad manager.
 */
package com.quaverel.videomaker.powers;

public class AdConfig {
    public static String getAiNativeFirebasePid(){
        return "ai_native_pid_20220729_release";
    }

    public static String getShareNativeFirebasePid(){
        return "share_native_pid_20220729_release";
    }
}
