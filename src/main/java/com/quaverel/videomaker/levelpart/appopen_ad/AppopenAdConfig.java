/*
 * Static gates and bookkeeping for app-open ads. It keeps the last show time and a per-day show
 * count in preferences group appopen_ad_config, and checks them against numbers from
 * LevelTestGroupUtils.getOpenappAdConfig. setupShowTimes and setupTodayShowCount write the values
 * that checkShowTimes and checkMaxShowCount read. checkUserType and checkLoadRateResult use only
 * config, FbEvent.isNewUser and randomness.
 */
package com.quaverel.videomaker.levelpart.appopen_ad;

import android.content.Context;

import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.cyvirix.sysutillib.sysutillib.PreferencesUtil;

public class AppopenAdConfig {
    /**
     * Epoch milliseconds of the last recorded show; 0 when never saved or unparseable, which lets
     * checkShowTimes pass.
     */
    public static long getLatShowTimes(){
        String latshowtimes=PreferencesUtil.get(getContext(),"appopen_ad_config","lastshowtime");
        try{
            long latTime= Long.parseLong(latshowtimes);
            return latTime;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Key for the current local calendar day, so each new day reads an absent key and starts
     * counting from 0. Keys from earlier days stay stored.
     */
    private static String getTodayFormat(){
        long time=System.currentTimeMillis();
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        String dateFormat=mFormat.format(new Date(time));
        return "showcount_" + dateFormat;
    }

    public static int getTodayShowCount(){
        String format=getTodayFormat();
        String showcountstr=PreferencesUtil.get(getContext(),"appopen_ad_config",format);
        try{
            return Integer.parseInt(showcountstr);
        }catch (Exception e){
            return 0;
        }
    }

    public static void setupShowTimes(){
        String latshowtimes=""+System.currentTimeMillis();
        PreferencesUtil.save(getContext(),"appopen_ad_config","lastshowtime",latshowtimes);
    }

    public static void setupTodayShowCount(){
        // Read-then-write: the stored count becomes the current count plus 1, starting from 0 when
        // nothing is stored yet.
        String todaycount=""+(getTodayShowCount()+1);
        String format=getTodayFormat();
        PreferencesUtil.save(getContext(),"appopen_ad_config",format,todaycount);
    }

    /**
     * Strict less-than: with a maximum of 100, counts 0 to 99 pass, so at most 100 shows a day; a
     * maximum of 0 blocks every show.
     */
    public static boolean checkMaxShowCount(){
        int maxcount=LevelTestGroupUtils.getOpenappAdConfig("appopenad_maxcount");
        int showcount=getTodayShowCount();
        return showcount<maxcount;
    }

    /**
     * Passes once the configured seconds have elapsed since the last show. Example: interval 30,
     * last show 20 s ago gives 20000 - 30000 < 0, so false; at 30 s it passes. An interval of 0
     * passes whenever the clock is not behind the stored time.
     */
    public static boolean checkShowTimes(){
        int showtimesecond=LevelTestGroupUtils.getOpenappAdConfig("appopenad_showtimes");
        long latsho=getLatShowTimes();
        long ctime=System.currentTimeMillis();
        return ctime-latsho-showtimesecond*1000>=0;
    }

    // 3: all users, 1: new users only, 2: returning users only
    public static boolean checkUserType(){
        int usertype=LevelTestGroupUtils.getOpenappAdConfig("appopenad_user");
        if(usertype==3){
            return true;
        }
        else if(usertype==1){
            return FbEvent.isNewUser;
        }
        else if(usertype==2){
            return !FbEvent.isNewUser;
        }
        // Any value other than 1, 2 or 3 disables showing for everyone.
        return false;
    }

    public static boolean checkLoadRateResult(){
        // The int is turned into decimal text to fit isADshow. A negative value becomes "-5",
        // which fails isNumber and so gives false.
        String config=""+LevelTestGroupUtils.getOpenappAdConfig("appopenad_load_rate")+"";
        Boolean result=isADshow(100,config);
        return result;
    }

    private static Context getContext(){
        return ArtCutPasterApp.getContext();
    }

    /**
     * Draws a uniform number in 1..rate and returns true when it is at most the threshold, so the
     * chance is threshold/rate. Example: rate 100, threshold 30 means draws 1 to 30 pass, 30%. A
     * threshold of rate or more always passes, and 0 never does. rate must be positive, or nextInt
     * throws.
     */
    public static Boolean isADshow(int rate,String ad_check_rate) {
        if (isNumber(ad_check_rate)) {
            Random random = new Random();
            int result = random.nextInt(rate) + 1;
            if (result <= Integer.parseInt(ad_check_rate)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True only for one or more ASCII digits; empty text, signs, spaces and decimals fail.
     */
    public static boolean isNumber(String str) {

        String regex = "^[\\d]+$";
        return str == null ? false : str.matches(regex);
    }

}
