// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not served on Maven Central: only the
// members this app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.google.android.gms.ads;

import android.app.Activity;

import adstandin.AdNetwork;

/**
 * Common part of the stand-in's full-screen formats (interstitial, app-open, rewarded): shows a
 * placeholder screen once and reports it through the FullScreenContentCallback.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private final ResponseInfo responseInfo = ResponseInfo.admob();
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    protected void showScreen(Activity activity, String label, final Runnable beforeDismiss) {
        if (shown || activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, shown ? "The ad has already been shown." : "No activity to show on."));
            }
            return;
        }
        shown = true;
        AdNetwork.showFullScreen(activity, label, () -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
        }, () -> {
            if (beforeDismiss != null) {
                beforeDismiss.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
