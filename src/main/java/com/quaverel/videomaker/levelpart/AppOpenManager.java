/*
 * Shows an app-open ad each time the whole process comes to the foreground. The constructor
 * registers this object for activity callbacks and process lifecycle events, then creates the
 * shared AppopenAdQueueload kept in ArtCutPasterApp and starts loading it. Activity callbacks keep
 * currentActivity pointing at the most recently started or resumed activity, and the process
 * ON_START handler passes it to the loader before showing the ad.
 */
package com.quaverel.videomaker.levelpart;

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
import com.quaverel.videomaker.levelpart.appopen_ad.AppopenAdQueueload;

public class AppOpenManager
  implements LifecycleObserver, Application.ActivityLifecycleCallbacks
{
  private Activity currentActivity;
  private final Application myApplication;
  
  public AppOpenManager(Application paramApplication)
  {
    this.myApplication = paramApplication;
    this.myApplication.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    ArtCutPasterApp.appopenAdQueueload = new AppopenAdQueueload("base_appopenad", paramApplication);
    ArtCutPasterApp.appopenAdQueueload.loadAd();
  }
  
  public void onActivityCreated(@NonNull Activity paramActivity, @Nullable Bundle paramBundle) {}
  
  public void onActivityDestroyed(@NonNull Activity paramActivity)
  {
    // Any destroyed activity clears the reference, even one that is not the current activity.
    this.currentActivity = null;
  }
  
  public void onActivityPaused(@NonNull Activity paramActivity) {}
  
  public void onActivityResumed(@NonNull Activity paramActivity)
  {
    this.currentActivity = paramActivity;
  }
  
  public void onActivitySaveInstanceState(@NonNull Activity paramActivity, @NonNull Bundle paramBundle) {}
  
  public void onActivityStarted(@NonNull Activity paramActivity)
  {
    this.currentActivity = paramActivity;
  }
  
  public void onActivityStopped(@NonNull Activity paramActivity) {}
  
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart()
  {
    // currentActivity is null here if the last tracked activity was destroyed.
    ArtCutPasterApp.appopenAdQueueload.setActivity(this.currentActivity);
    ArtCutPasterApp.appopenAdQueueload.showAd();
  }
}
