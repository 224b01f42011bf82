/*
 * Shows an app-open ad each time the whole app comes back to the foreground. The constructor
 * registers for activity callbacks, to track the activity in front, and observes the process
 * lifecycle, whose ON_START reaches onStart. It also creates the shared loader in ArtCutPasterApp
 * for placement base_appopenad and starts loading. onStart hands that loader the tracked activity
 * and asks it to show. Each construction registers again, so build it once with the Application.
 */
package com.quaverel.videomaker.levelpart.appopen_ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.quaverel.videomaker.effect.ArtCutPasterApp;

import org.cyvirix.photoselector.MultiPhotoSelectorActivity;
import org.cyvirix.photoselector.SinglePhotoSelectorActivity;

public class AppOpenManager implements LifecycleObserver,
        Application.ActivityLifecycleCallbacks {
    private final Application myApplication;

    /**
     * Last activity started or resumed; null after any activity is destroyed.
     */
    private Activity currentActivity;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        ArtCutPasterApp.appopenAdQueueload=new AppopenAdQueueload("base_appopenad",myApplication);
        ArtCutPasterApp.appopenAdQueueload.loadAd();
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared on the destruction of any activity, even one not in front; the next start or
        // resume sets it again.
        currentActivity=null;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity=activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Set on start as well as resume, so an activity already counts as current once it is
        // started, before it is resumed.
        currentActivity=activity;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Coming back from the camera a picker started is no return to the app: no ad that once.
        if (!SinglePhotoSelectorActivity.mAppopenAdSwitch || !MultiPhotoSelectorActivity.mAppopenAdSwitch2) {
            SinglePhotoSelectorActivity.mAppopenAdSwitch = true;
            MultiPhotoSelectorActivity.mAppopenAdSwitch2 = true;
            return;
        }
        // Passed before showAd so the loader has a host activity; this may be null, and showAd is
        // then not called.
        ArtCutPasterApp.appopenAdQueueload.setActivity(currentActivity);
        // Skips showing when no activity is in front or it is already finishing.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            ArtCutPasterApp.appopenAdQueueload.showAd();
        }
    }
}
