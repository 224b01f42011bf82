/*
 * Reads ad settings from one JSON document and turns them into ints, strings or an ad waterfall
 * object. Every public getter fetches the text through getJsonString, parses it afresh on each
 * call and looks up one section and one key. The text is the embedded test string when
 * isDebugConfig is set, otherwise the Remote Config value "ad_levelpart_info". Any failure is
 * caught and replaced by a per-method default, so callers never see an exception: an empty source,
 * a missing section or a non-numeric value. setIsDebugConfig switches the source for all later
 * calls.
 */
package com.quaverel.videomaker.levelpart;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

public class LevelTestGroupUtils {

    /**
     * Sample configuration with the same shape the getters expect: overtimes, dismiss_after_click
     * and reload_after_click keyed by network_format names, several *_config sections of numbers,
     * and placement sections holding group_count plus groupN objects with group_rate, level_count
     * and levelN "type,id" entries. Config numbers are JSON ints while placement counts are
     * strings; both are read back through optString and parseInt, so either form works.
     */
    public static String test="{\n" +
            "  \"overtimes\": {\n" +
            "    \"fb_banner\": 30,\n" +
            "    \"fb_native\": 30,\n" +
            "    \"fb_int\": 30,\n" +
            "    \"fb_reward\": 30,\n" +
            "    \"admob_banner\": 30,\n" +
            "    \"admob_native\": 30,\n" +
            "    \"admob_int\": 30,\n" +
            "    \"admob_appopen\": 60,\n" +
            "    \"admob_reward\": 30\n" +
            "  },\n" +
            "  \"dismiss_after_click\": {\n" +
            "    \"fb_banner\": 1,\n" +
            "    \"fb_native\": 1,\n" +
            "    \"admob_banner\": 1,\n" +
            "    \"admob_native\": 1\n" +
            "  },\n" +
            "  \"reload_after_click\": {\n" +
            "    \"fb_banner\": 1,\n" +
            "    \"fb_native\": 1,\n" +
            "    \"fb_int\": 1,\n" +
            "    \"admob_banner\": 1,\n" +
            "    \"admob_native\": 1,\n" +
            "    \"admob_int\": 1\n" +
            "  },\n" +
            "  \"intad_config\": {\n" +
            "    \"Allinter_user\": 3,\n" +
            "    \"Allinter_showtimes\": 0,\n" +
            "    \"Allinter_maxcount\": 100,\n" +
            "    \"AllInter_firstshow\": 0,\n" +
            "    \"fb_coverview_delay_time\": 1500,\n" +
            "    \"SaveIn_Rate\": 100,\n" +
            "    \"SaveIn_norate\": 1,\n" +
            "    \"BackIn_Rate\": 100,\n" +
            "    \"ToHomeIn_Rate\": 100,\n" +
            "    \"ENterIn_Rate\": 100\n" +
            "  },\n" +
            "  \"appopenad_config\": {\n" +
            "    \"appopenad_user\": 3,\n" +
            "    \"appopenad_showtimes\": 0,\n" +
            "    \"appopenad_maxcount\": 100,\n" +
            "    \"appopenad_load_rate\": 100\n" +
            "  },\n" +
            "  \"nativead_config\": {\n" +
            "    \"admobzj_coverview_delay_time\": 5,\n" +
            "    \"maxzj_coverview_delay_time\": 5,\n" +
            "    \"fb_coverview_delay_time\": 5\n" +
            "  },\n" +
            "  \"bannerad_config\": {\n" +
            "    \"admobzj_coverview_delay_time\": 5,\n" +
            "    \"maxzj_coverview_delay_time\": 5,\n" +
            "    \"fb_coverview_delay_time\": 5\n" +
            "  },\n" +
            "  \"editor_banner\": {\n" +
            "    \"group_count\": \"1\",\n" +
            "    \"group1\": {\n" +
            "      \"group_rate\": \"100\",\n" +
            "      \"level_count\": \"1\",\n" +
            "      \"level1\": \"admob,ca-app-pub-3940256099942544/6300978111\",\n" +
            "      \"level3\": \"applovin,YOUR_AD_UNIT_ID\",\n" +
            "      \"level2\": \"facebook,YOUR_PLACEMENT_ID\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"share_native\": {\n" +
            "    \"group_count\": \"1\",\n" +
            "    \"group1\": {\n" +
            "      \"group_rate\": \"100\",\n" +
            "      \"level_count\": \"1\",\n" +
            "      \"level1\": \"admob,ca-app-pub-3940256099942544/2247696110\",\n" +
            "      \"level2\": \"facebook,YOUR_PLACEMENT_ID\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"base_intad\": {\n" +
            "    \"group_count\": \"1\",\n" +
            "    \"group1\": {\n" +
            "      \"group_rate\": \"100\",\n" +
            "      \"level_count\": \"1\",\n" +
            "      \"level1\": \"admob,ca-app-pub-3940256099942544/1033173712\",\n" +
            "      \"level2\": \"applovin,YOUR_AD_UNIT_ID\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"base_appopenad\": {\n" +
            "    \"group_count\": \"1\",\n" +
            "    \"group1\": {\n" +
            "      \"group_rate\": \"100\",\n" +
            "      \"level_count\": \"1\",\n" +
            "      \"level1\": \"admob,ca-app-pub-3940256099942544/3419835294\"\n" +
            "    }\n" +
            "  }\n" +
            "}\n" +
            "\n";
    /**
     * Process-wide static; false by default, so Remote Config is the source until
     * setIsDebugConfig(true) is called.
     */
    public static boolean  isDebugConfig=false;
    
    public static void setIsDebugConfig(boolean isdebug){
        isDebugConfig=isdebug;
    }

    /**
     * Returns overtimes[placeid] as an int, or 35. With the test data, "admob_appopen" gives 60.
     * An unknown id makes optString return "", parseInt throws, and the catch returns 35.
     */
    public static int getOverTime(Context mContext, String placeid){
        int time=35;
        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectTime=jsonObject.getJSONObject("overtimes");
                String testgroupCountStr=jsonObjectTime.optString(placeid);
                return Integer.parseInt(testgroupCountStr);
            }
            return time;
        }catch (Exception e){
            return time;
        }
    }

    /**
     * Same lookup in dismiss_after_click with default 1. A key absent from that section, such as
     * fb_int in the test data, also yields 1.
     */
    public static int getDismissWhenClose(Context mContext, String placeid){
        int time=1;
        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectTime=jsonObject.getJSONObject("dismiss_after_click");
                String testgroupCountStr=jsonObjectTime.optString(placeid);
                return Integer.parseInt(testgroupCountStr);
            }
            return time;
        }catch (Exception e){
            return time;
        }
    }

    /**
     * Same lookup in reload_after_click with default 1. Keys not listed there, such as
     * admob_appopen in the test data, yield 1.
     */
    public static int getReloadWhenClose(Context mContext, String placeid){
        int time=1;
        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectTime=jsonObject.getJSONObject("reload_after_click");
                String testgroupCountStr=jsonObjectTime.optString(placeid);
                return Integer.parseInt(testgroupCountStr);
            }
            return time;
        }catch (Exception e){
            return time;
        }
    }

    /**
     * Builds the waterfall for placeid: one TestGroupInfo per groupN for N = 1..group_count, each
     * holding one IdsInfo per levelN for N = 1..level_count. On any parse error the object is
     * returned as built so far. Example with the test base_intad: group_count 1, group1 rate 100,
     * level_count 1 gives one group with a single admob entry; level2 is never read because
     * level_count is 1.
     */
    public static LevelAdIdsBuild getIntPartAdLevelBuild(Context context, String placeid){
        LevelAdIdsBuild ads=new LevelAdIdsBuild(placeid);

        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectPlaceInfo=jsonObject.getJSONObject(placeid);
                String testgroupCountStr=jsonObjectPlaceInfo.optString("group_count");
                int groupcount=Integer.parseInt(testgroupCountStr);
                // Starts at 0, so an error before the first group finishes leaves a count of 0.
                ads.setTestGroupCount(0);

                for(int i=0;i<groupcount;i++){
                    int groupIndex=i+1;

                    LevelAdIdsBuild.TestGroupInfo groupInfor=new LevelAdIdsBuild.TestGroupInfo();
                    groupInfor.setGroupIndex(groupIndex);

                    JSONObject jsonObjectgroupInfo=jsonObjectPlaceInfo.getJSONObject("group"+groupIndex);
                    String groupRateStr=jsonObjectgroupInfo.optString("group_rate");

                    int grouprate=Integer.parseInt(groupRateStr);
                    groupInfor.setGroupRate(grouprate);
                    // An absent bottom_fill gives "" and so stays true; only the exact string "0"
                    // turns it off. The group's value is copied onto each of its levels.
                    String bottomfillstr=jsonObjectgroupInfo.optString("bottom_fill");
                    boolean isbottomfill=true;
                    if(bottomfillstr.equals("0")){
                        isbottomfill=false;
                    }
                    groupInfor.setBottomfill(isbottomfill);

                    String levelCountStr=jsonObjectgroupInfo.optString("level_count");
                    int levelCount=Integer.parseInt(levelCountStr);
                    groupInfor.setLevelCount(levelCount);

                    for(int j=0;j<levelCount;j++){
                        int levelIndex=j+1;
                        LevelAdIdsBuild.IdsInfo idsinfo=new LevelAdIdsBuild.IdsInfo();

                        // each level entry is "adtype,id"
                        String adFPid=jsonObjectgroupInfo.optString("level"+levelIndex);
                        // Without a comma the array has one element and infors[1] throws; the
                        // catch returns ads without the group being built. Fields after the second
                        // comma are ignored.
                        String [] infors=adFPid.split(",");
                        String adtype=infors[0];
                        String id=infors[1];
                        idsinfo.setAdtype(adtype);
                        idsinfo.setId(id);
                        idsinfo.setBottomfill(isbottomfill);
                        idsinfo.setLevel(levelIndex);
                        idsinfo.setTestGroup(groupIndex);
                        groupInfor.addidsinfo(idsinfo);
                    }
                    ads.addTestGroupInfo(groupInfor);
                    // Updated only after the group is added, so the count always equals the number
                    // of fully parsed groups, even if a later group fails.
                    ads.setTestGroupCount(groupIndex);
                }
                return ads;
            }
            return ads;
        }catch (Exception e){
            return ads;
        }
    }

    public static int getIntAdConfig(String adtype){
        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectTime=jsonObject.getJSONObject("intad_config");
                String testgroupCountStr=jsonObjectTime.optString(adtype);
                return Integer.parseInt(testgroupCountStr);
            }
            return 0;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * bannerad_config lookup with default 0; with the test data each *_coverview_delay_time gives
     * 5.
     */
    public static int getBannerConfig(String adtype){
        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectTime=jsonObject.getJSONObject("bannerad_config");
                String testgroupCountStr=jsonObjectTime.optString(adtype);
                return Integer.parseInt(testgroupCountStr);
            }
            return 0;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * nativead_config lookup with default 0, same shape as the banner section.
     */
    public static int getNativeConfig(String adtype){
        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectTime=jsonObject.getJSONObject("nativead_config");
                String testgroupCountStr=jsonObjectTime.optString(adtype);
                return Integer.parseInt(testgroupCountStr);
            }
            return 0;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * appopenad_config lookup with default 0. With the test data, appopenad_maxcount gives 100 and
     * appopenad_user gives 3.
     */
    public static int getOpenappAdConfig(String adtype){
        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectTime=jsonObject.getJSONObject("appopenad_config");
                String testgroupCountStr=jsonObjectTime.optString(adtype);
                return Integer.parseInt(testgroupCountStr);
            }
            return 0;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Reads "id" from the base_openappad section; returns "" when the source is empty, the section
     * is absent or parsing fails.
     */
    public static String getOpenappAdId(){
        String levelpartjsonstr=getJsonString();
        try{
            if(levelpartjsonstr!=null&&levelpartjsonstr.length()>0){
                JSONObject jsonObject=new JSONObject(levelpartjsonstr);
                JSONObject jsonObjectOpenapp=jsonObject.getJSONObject("base_openappad");
                String id=jsonObjectOpenapp.optString("id");
                return id;
            }
            return "";
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Source switch shared by every getter; the Remote Config instance is queried anew on each
     * call.
     */
    private static String getJsonString(){
        if(isDebugConfig){
            return test;
        }
        else
        {
            return FirebaseRemoteConfig.getInstance().getString("ad_levelpart_info");
        }
    }



}
