/*
 * Maps an ad type string to a native ad class: "applovin" selects the AppLovin class, and "admob"
 * or any other value selects the AdMob class. A null type throws, as a switch on a null string
 * does.
 */
package com.quaverel.videomaker.levelpart.native_ad;

import android.content.Context;
import android.view.ViewGroup;

public class NativeAdCreator {
	public static INativeAd creatBannerad(Context mContext, String adtype, String strid, ViewGroup viewGroup) {
		INativeAd nad = null;
		switch (adtype) {
			case "admob":
				nad = new NativeAdPartAdmob(mContext, strid,viewGroup);
				break;
			case "applovin":
				nad = new NativeAdPartApplovin(mContext, strid,viewGroup);
				break;
			default:
				nad = new NativeAdPartAdmob(mContext, strid,viewGroup);
		}

		return nad;
	}
}
