/*
 * Records where an interstitial was requested and, when the location's rate draw passed, asks the
 * shared queue held by the application to show one.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.levelpart.FbEvent;

public class IntAdShowU {
    public static void showIntAd(boolean isRate,String location) {
        // Set before anything else because the ad classes read showPosition when logging their
        // show events.
        InterstitalAdQueueload.showPosition = location;
        FbEvent.adShowPointEvent(location, "02", "");
        InterstitalAdQueueload interstitalAdQueueload = ArtCutPasterApp.interstitalAdQueueload;
        if (interstitalAdQueueload != null && isRate) {
            FbEvent.adShowPointEvent(location, "02", "posrate");
            interstitalAdQueueload.showAd();
        }
    }

    public static void showSaveIntAd() {
        IntAdConfig.checkSaveNoRateDialog();
        FbEvent.adShowPointEvent("save","01","");
        showIntAd(IntAdConfig.checkSaveRate(),"save");
    }



}
