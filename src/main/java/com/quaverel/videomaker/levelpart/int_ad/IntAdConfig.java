/*
 * Decides whether an interstitial may be shown by combining integer settings from
 * LevelTestGroupUtils.getIntAdConfig with counters kept in the "intad_config" preferences. Rate
 * checks turn a percentage into a random draw through isADshow. Cap and spacing checks compare
 * today's show count and the last show time against their limits. The show paths in the Admob and
 * AppLovin classes write those counters through setupShowTimes and setupTodayShowCount after each
 * display, and setupSaveCount records saves for checkFirstSave.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import android.content.Context;
import android.util.Log;

import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.cyvirix.sysutillib.sysutillib.PreferencesUtil;

public class IntAdConfig {
    /**
     * These cache the first draw for base_intad, so every later checkLoadRate("base_intad") call
     * in the same process returns that same answer.
     */
    private static boolean hasGetFirstResult_Baseintad;
    private static boolean FirstResult_Baseintad;

    private static Context getContext() {
        return ArtCutPasterApp.getContext();
    }

    public static boolean checkUserType() {
        // A value of 3 admits every user, 1 only new users and 2 only returning users; any other
        // value admits nobody.
        int type = LevelTestGroupUtils.getIntAdConfig("Allinter_user");
        if(type == 3){
            return true;
        }
        if(type == 1){
            return FbEvent.isNewUser;
        }else if(type == 2){
            return !FbEvent.isNewUser;
        }
        return false;
    }

    public static boolean checkEnterRate(){
        return getPartLocationShow("ENterIn_Rate");
    }

    public static boolean checkSaveRate(){
        return getPartLocationShow("SaveIn_Rate");
    }

    public static boolean checkBackRate(){
        return getPartLocationShow("BackIn_Rate");
    }

    public static boolean checkToHomeRate(){
        return getPartLocationShow("ToHomeIn_Rate");
    }


    public static boolean checkLoadRate(){
        int rate = getPartLocationRateResult();
        Log.d("partadmob", "checkLoadRate: "+rate);
        // Uses the largest location rate directly, so a maximum of 50 gives about a 50% chance.
        return isADshow(100,""+rate);
    }

    public static boolean checkLoadRate(String adid){
        // Calling equals on adid means a null id throws. Any id other than base_intad always
        // passes.
        if(adid.equals("base_intad")){
            int rate = getPartLocationRateResult();
            Log.d("partadmob", "checkLoadRate: "+rate);
            Boolean isAds = isADshow(100,""+rate);
            if(!hasGetFirstResult_Baseintad){
                FirstResult_Baseintad = isAds;
                hasGetFirstResult_Baseintad = true;
            }
            return FirstResult_Baseintad;
        }else{
            return true;
        }

    }

    /**
     * Returns the largest of the save, back and enter rates; save 30, back 50 and enter 20, for
     * example, give 50. ToHomeIn_Rate is not part of this maximum.
     */
    private static int getPartLocationRateResult(){
        int save = LevelTestGroupUtils.getIntAdConfig("SaveIn_Rate");
        int back = LevelTestGroupUtils.getIntAdConfig("BackIn_Rate");
        int enter = LevelTestGroupUtils.getIntAdConfig("ENterIn_Rate");
        int result = 0;
        if(back>save){
            result = back;
        }else{
            result = save;
        }

        if(enter > result){
            result = enter;
        }


        return result;
    }

    private static Boolean getPartLocationShow(String locationName){
        int rate = LevelTestGroupUtils.getIntAdConfig(locationName);
        int total = getPartLocationRateResult();
        int newRate = rate;
        try {
            // Scales each location against the largest rate, so the location holding that maximum
            // scores 100. For example, back 20 with a maximum of 50 gives (int)40.0 = 40, and the
            // cast truncates toward zero.
            newRate = (int)(1.0f * rate/total*100);
        }catch (Exception e){
            e.printStackTrace();
        }

        return isADshow(100,""+newRate);
    }




    public static boolean checkMaxShowCount() {

        int maxShowConut = LevelTestGroupUtils.getIntAdConfig("Allinter_maxcount");
        int curShowCount = getTodayShowCount();
        // The comparison is strict, so a cap of 3 with 3 shows already today blocks the next show.
        return curShowCount < maxShowConut;
    }

    public static boolean checkSaveNoRateDialog() {
        int saveNoRateDialog = LevelTestGroupUtils.getIntAdConfig("SaveIn_norate");
        return saveNoRateDialog != 0;
    }

    public static boolean checkShowTimes() {
        int showtimes = LevelTestGroupUtils.getIntAdConfig("Allinter_showtimes");
        long latshowti = getLatShowTimes();

        // This is the time since the last show minus the required gap. A 60-second gap with the
        // last show 30 s ago gives 30000 - 60000 < 0, so the check is false. With no stored time
        // the last show counts as 0, and the check passes.
        long fid = System.currentTimeMillis() - latshowti - showtimes * 1000;
        boolean b = fid >= 0;
        return b;
    }

    public static boolean checkFirstSave() {
        int firstShowSaveCount = LevelTestGroupUtils.getIntAdConfig("AllInter_firstshow");
        int curSaveCount = getSaveCount();
        // With a threshold of 2 and one recorded save this returns false until setupSaveCount has
        // run a second time.
        if (curSaveCount >= firstShowSaveCount) {
            return true;
        }
        return false;
    }

    public static long getLatShowTimes() {
        String latShowStr = PreferencesUtil.get(getContext(), "intad_config", "lastshowtime");
        long latShowTime = 0;
        // Any value Long.parseLong rejects, including a missing one, leaves the time at 0.
        try {
            latShowTime = Long.parseLong(latShowStr);
        } catch (Exception e) {

        }
        return latShowTime;
    }

    public static int getSaveCount() {
        int saveCount;
        String savecountStr = PreferencesUtil.get(getContext(), "intad_config", "savecount");
        try {
            saveCount = Integer.parseInt(savecountStr);
        } catch (Exception e) {
            saveCount = 0;
        }
        return saveCount;
    }

    public static Boolean isADshow(int max,String rate){
        // Only plain digit strings count, so a negative rate such as "-5" means no show.
        if(isNumber(rate)){
            // Draws from 1 to max inclusive, so a rate r passes with probability r/max. A rate of
            // 0 never passes, and r >= max always does.
            int ra= new Random().nextInt(max)+1;
            return ra <= Integer.parseInt(rate);
        }else{
            return Boolean.FALSE;
        }
    }

    public static boolean isNumber(String str) {
        if (str != null) {
            // Requires at least one digit and nothing else.
            return str.matches("^\\d+$");
        }else{
            return false;
        }

    }

    public static void setupSaveCount() {
        int saveCount = getSaveCount();
        saveCount++;
        PreferencesUtil.save(getContext(), "intad_config", "savecount", "" + saveCount);
    }

    public static void setupShowTimes() {
        long showTime = System.currentTimeMillis();
        PreferencesUtil.save(getContext(), "intad_config", "lastshowtime", "" + showTime);
    }

    private static String getTodayFormat() {
        long currentTimeMillis = System.currentTimeMillis();
        // The key includes the local date, so each day counts from 0 under a new key, and earlier
        // keys stay in the preferences.
        return "showcount_"
                + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(currentTimeMillis));
    }

    public static int getTodayShowCount() {
        int todayShowCount;
        String format = getTodayFormat();
        String todayShowCountStr = PreferencesUtil.get(getContext(), "intad_config", format);
        try {
            todayShowCount = Integer.parseInt(todayShowCountStr);
        } catch (Exception e) {
            todayShowCount = 0;
        }
        return todayShowCount;
    }

    public static void setupTodayShowCount() {
        int showTimes = getTodayShowCount();
        showTimes++;
        PreferencesUtil.save(getContext(), "intad_config", getTodayFormat(), "" + showTimes);
    }
}
