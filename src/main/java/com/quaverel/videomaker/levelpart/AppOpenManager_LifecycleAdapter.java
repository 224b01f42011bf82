/*
 * Dispatches process lifecycle events to AppOpenManager without reflection, and forwards only
 * ON_START, to onStart.
 */
package com.quaverel.videomaker.levelpart;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter
  implements GeneratedAdapter
{
  public final AppOpenManager appOpenManager;
  
  public AppOpenManager_LifecycleAdapter(AppOpenManager paramAppOpenManager)
  {
    this.appOpenManager = paramAppOpenManager;
  }
  
  public void callMethods(LifecycleOwner paramLifecycleOwner, Lifecycle.Event paramEvent, boolean paramBoolean, MethodCallsLogger paramMethodCallsLogger)
  {
    boolean bool = paramMethodCallsLogger != null;
    // Calls with the boolean set are skipped, so only the plain event dispatch can reach onStart.
    if (paramBoolean) {
      return;
    }
    // When a logger is given, onStart runs only if the logger approves the call.
    if ((paramEvent == Lifecycle.Event.ON_START) && ((!bool) || (paramMethodCallsLogger.approveCall("onStart", 1)))) {
      this.appOpenManager.onStart();
    }
  }
}
