/*
 * Sends analytics events to Firebase Analytics and Flurry, mostly under names built from parts
 * joined by underscores. The static flag isNewUser, set by setupNewUser, decides whether a name
 * gets the suffix _new or _old. setupNewUser must therefore run before events are sent, or every
 * suffixed event is tagged _old. Most ad helpers log each name twice, once with the suffix and
 * once without.
 */
package com.quaverel.videomaker.levelpart;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverel.videomaker.effect.ArtCutPasterApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.cyvirix.sysutillib.sysutillib.PreferencesUtil;

public class FbEvent
{
  /**
   * True only when the first-use date stored in preferences is today's date.
   */
  public static boolean isNewUser = false;
  
  public FbEvent() {}
  
  public static void FirebaseAdEvent(String paramString1, String paramString2, String paramString3)
  {
    FirebaseAdEvent(paramString1, paramString2, paramString3, null);
  }
  
  public static void FirebaseEvent(String eventName)
  {
    FirebaseAnalytics.getInstance(getContext()).logEvent(eventName, null);
  }
  
  public static void FirebaseIsNewUserEvent(String eventName)
  {
    FirebaseIsNewUserEvent(null, eventName);
  }
  
  public static void adLoadPointEvent(String paramString1, String paramString2)
  {
    // With arguments main and inter, the name becomes ck_intadload_main_inter.
    paramString1 = "ck_intadload_" + paramString1 + "_" + paramString2;
    FirebaseIsNewUserEvent(paramString1);
    FirebaseEvent(paramString1);
  }
  
  public static void adShowPointEvent(String paramString1, String paramString2, String paramString3)
  {
    paramString1 = "ck_intadshow_" + paramString1 + "_" + paramString2 + "_" + paramString3;
    FirebaseIsNewUserEvent(paramString1);
    FirebaseEvent(paramString1);
  }
  
  private static String dateToString(Date date, String pattern)
  {
    // Builds a new formatter on each call, using the default locale.
    return new SimpleDateFormat(pattern).format(date);
  }
  
  /**
   * Joins ad with each non-null part in order; the parts banner, null, home, show give
   * ad_banner_home_show.
   */
  private static String getAdEventNameString(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    String str2 = "ad";
    String str1 = str2;
    if (paramString1 != null) {
      str1 = "ad" + "_" + paramString1;
    }
    paramString1 = str1;
    if (paramString2 != null) {
      paramString1 = str1 + "_" + paramString2;
    }
    paramString2 = paramString1;
    if (paramString3 != null) {
      paramString2 = paramString1 + "_" + paramString3;
    }
    paramString1 = paramString2;
    if (paramString4 != null) {
      paramString1 = paramString2 + "_" + paramString4;
    }
    return paramString1;
  }
  
  private static Context getContext()
  {
    return ArtCutPasterApp.getContext();
  }
  
  public static void sendEvent(String eventName)
  {
    String str = isNewUser ? "_new" : "_old";
    FlurryAgent.logEvent(eventName + str);
  }
  
  public static void setupNewUser(Context context)
  {
    String str2 = dateToString(new Date(), "yyyy-MM-dd");
    String str1 = PreferencesUtil.get(context, "temp", "firstdate");
    // A missing stored date marks a first launch: the user is new and today's date is saved.
    if (str1 == null)
    {
      isNewUser = true;
      PreferencesUtil.save(context, "temp", "firstdate", str2);
    }
    // The loop body returns at once, so it works as an if. A stored date other than today returns,
    // and on a first launch equals(null) is false, so the method also returns with the flag
    // already true. Only a stored date equal to today reaches the next line.
    while (!str2.equals(str1)) {
      return;
    }
    isNewUser = true;
  }
  
  public static void FirebaseAdEvent(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    String str = getAdEventNameString(paramString1, paramString2, paramString3, paramString4);
    FirebaseIsNewUserEvent(str);
    FirebaseEvent(str);
    // The second pair repeats the name with the second part replaced by all.
    str = getAdEventNameString(paramString1, "all", paramString3, paramString4);
    FirebaseIsNewUserEvent(str);
    FirebaseEvent(str);
  }
  
  public static void FirebaseEvent(Context paramContext, String paramString)
  {
    FirebaseAnalytics.getInstance(paramContext).logEvent(paramString, null);
  }
  
  public static void FirebaseIsNewUserEvent(Context paramContext, String paramString)
  {
    String str = isNewUser ? "_new" : "_old";
    FirebaseAnalytics.getInstance(getContext()).logEvent(paramString + str, null);
  }
  
  public static void sendEvent(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    HashMap<String, String> localHashMap = new HashMap<>();
    localHashMap.put(paramString2, paramString3);
    paramString2 = isNewUser ? "_new" : "_old";
    // The one key-value pair becomes the Flurry event's parameter map.
    FlurryAgent.logEvent(paramString1 + paramString2, localHashMap);
  }
}
