/*
 * Reads ad settings from a JSON string. The remote config value "ad_levelpart_info" is used when
 * it is non-empty and its ad_json_version is at least the app's version; otherwise the local asset
 * JSON is used. Each getter parses the whole string on every call and returns a fixed default when
 * the JSON is missing, the section or key is absent, or the value is not an integer.
 * getIntPartAdLevelBuild turns one placement section into a LevelAdIdsBuild.
 */
package com.miribex.levelad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miribex.levelad.LevelAdIdsBuild.IdsInfo;
import com.miribex.levelad.LevelAdIdsBuild.TestGroupInfo;
import com.miribex.utils.AdFlurryPointUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

public class LevelTestGroupUtils {

	/**
	 * With ver = 1, version 2 or 1 passes, while 0, a missing key or unparseable JSON fails.
	 */
	private static boolean checkJsonValid(String jsonString, int ver)
	{
		boolean b = false;
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			if(jsonObject.has("ad_json_version"))
			{
				int verr = jsonObject.getInt("ad_json_version");
				if(verr >= ver)
				{
					b = true;
				}
			}
		}catch(Exception e)
		{
			
		}
		return b;
	}
	
	/**
	 * Values are read as strings and parsed; a missing key gives "" from optString, parseInt
	 * throws, and the catch returns the default of 35.
	 */
	public static int getOverTime(Context ctx, String key)
	{
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return 35;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("overtimes");
			int time = Integer.parseInt(overtime.optString(key));
			return time;
		} catch (Exception e) {
			
		}
		return 35;
		
	}
	
	
	/**
	 * Same pattern as getOverTime, with a default of 1.
	 */
	public static int getDismissWhenClose(Context ctx, String key)
	{
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return 1;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("dismiss_after_click");
			int time = Integer.parseInt(overtime.optString(key));
			return time;
		} catch (Exception e) {
			
		}
		return 1;
		
	}
	
	/**
	 * Same pattern on the "nativead_config" section, with a default of 0; the banner,
	 * interstitial, reward and app-open getters below differ only in section name.
	 */
	public static int getNativeConfig(String key)
	{
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return 0;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("nativead_config");
			int time = Integer.parseInt(overtime.optString(key));
			return time;
		} catch (Exception e) {
			
		}
		return 0;
		
	}
	
	public static int getBannerConfig(String key)
	{
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return 0;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("bannerad_config");
			int time = Integer.parseInt(overtime.optString(key));
			return time;
		} catch (Exception e) {
			
		}
		return 0;
		
	}
	public static int getIntAdConfig(String key)
	{
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return 0;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("intad_config");
			int time = Integer.parseInt(overtime.optString(key));
			return time;
		} catch (Exception e) {
			
		}
		return 0;
		
	}
	public static int getRewardConfig(String key)
	{
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return 0;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("rewardad_config");
			int time = Integer.parseInt(overtime.optString(key));
			return time;
		} catch (Exception e) {
			
		}
		return 0;
		
	}
	
	/**
	 * Returns "" when the JSON, the section or the id is missing.
	 */
	public static String getOpenappAdId() {
		String jsonstr = getJsonString();
		if (jsonstr == null || jsonstr.length() == 0) {
			return "";
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("base_openappad");
			String id = overtime.optString("id");
			return id;
		} catch (Exception e) {

		}
		return "";
	}
	
	public static int getOpenappAdConfig(String key)
	{
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return 0;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("appopenad_config");
			int time = Integer.parseInt(overtime.optString(key));
			return time;
		} catch (Exception e) {
			
		}
		return 0;
		
	}
	
	/**
	 * Same pattern on "reload_after_click", with a default of 1.
	 */
	public static int getReloadWhenClose(Context ctx, String key)
	{
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return 1;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject overtime = jsonObject.getJSONObject("reload_after_click");
			int time = Integer.parseInt(overtime.optString(key));
			return time;
		} catch (Exception e) {
			
		}
		return 1;
		
	}
	
	



	/**
	 * Expects the section to hold group_count and group1 to groupN, each with group_rate,
	 * bottom_fill, level_count and level1 to levelM as "adtype,id". For example, "x,abc" gives
	 * adtype x and id abc.
	 */
	public static LevelAdIdsBuild getIntPartAdLevelBuild(Context ctx, String partAdName) {
		LevelAdIdsBuild rl = new LevelAdIdsBuild(partAdName);
		String jsonstr = getJsonString();
		if(jsonstr == null || jsonstr.length() == 0)
		{
			return rl;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject partAdInfo = jsonObject.getJSONObject(partAdName);
			int testgroupCount = Integer.parseInt(partAdInfo.optString("group_count"));
			// Set before groups are parsed, so after an error the count can exceed the groups
			// actually added.
			rl.setTestGroupCount(testgroupCount);
			for(int i=0; i<testgroupCount; i++)
			{
				TestGroupInfo tinfo = new TestGroupInfo();
				int groupInt = i+1;
				tinfo.setGroupIndex(groupInt);
				JSONObject testgroupJson = partAdInfo.getJSONObject("group"+groupInt);
				tinfo.setGroupRate(Integer.parseInt(testgroupJson.optString("group_rate")));
				// Any value except "0", including a missing key, counts as bottom fill.
				boolean isbf = "0".equals(testgroupJson.optString("bottom_fill"))?false:true;
				tinfo.setBottomfill(isbf);
				int levelCount = Integer.parseInt(testgroupJson.optString("level_count"));
				tinfo.setLevelCount(levelCount);
				for(int j=0; j<levelCount; j++)
				{
					IdsInfo idsinfo = new IdsInfo();
					int levelInt = j+1;
					String leveldetail = testgroupJson.optString("level"+levelInt);
					// A level with no comma makes detail[1] throw; the current group is then never
					// added and parsing stops, keeping the earlier groups.
					String [] detail = leveldetail.split(",");
					String adtype = detail[0];
					idsinfo.setAdtype(adtype);
					idsinfo.setId(detail[1]);
					idsinfo.setBottomfill(isbf);
					idsinfo.setLevel(levelInt);
					idsinfo.setTestGroup(groupInt);
					tinfo.addidsinfo(idsinfo);
				}
				rl.addTestGroupInfo(tinfo);
			}
			
		} catch (Exception e) {
			
		}
		
		return rl;
	}
	
	/**
	 * May return null when remote config is unusable and the asset read has not finished yet.
	 */
	private static String getJsonString()
	{
		try{
			FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			String jsonString = firebaseRemoteConfig.getString("ad_levelpart_info");
			if (!TextUtils.isEmpty(jsonString) && checkJsonValid(jsonString, LevelAdLocalJsonManager.getInstance().getApp_ad_version())) {
				return jsonString;
			}
			else
			{
				return LevelAdLocalJsonManager.getInstance().getLocalJsonAd();
			}
		}catch(Exception e)
		{
			// Any remote config exception is reported as an analytics event with the maker and
			// model before falling back to the local JSON.
			try {
				String model = Build.MODEL;
				if (model != null) {
					// The pattern matches any run of whitespace, so all spaces are removed from
					// the model name.
					model = model.trim().replaceAll("\\s*", "");
				} else {
					model = "";
				}
				AdFlurryPointUtil.sendFlurryPoint("firebase_exception", Build.MANUFACTURER, model);
			}
			catch (Exception exception) {
			}

			return LevelAdLocalJsonManager.getInstance().getLocalJsonAd();
		}
		
	}
}
