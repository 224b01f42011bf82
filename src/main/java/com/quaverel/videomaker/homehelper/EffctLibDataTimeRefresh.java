/*
 * Throttles calls to ArtCutoutEffectLibData.getData: a load runs only when at least the given
 * number of seconds has passed since this instance's last load.
 */
package com.quaverel.videomaker.homehelper;

import android.app.Activity;

import com.quaverel.videomaker.cutouteffect.ArtCutoutEffectLibData;

import java.util.Date;

public class EffctLibDataTimeRefresh
{
  private long mPrevLoadTime = 0L;
  
  public EffctLibDataTimeRefresh() {}
  
  public void getData(Activity paramActivity, long paramLong, boolean paramBoolean)
  {
    Date localDate = new Date();
    // paramLong is the minimum interval between loads, in seconds
    if (localDate.getTime() - this.mPrevLoadTime < 1000L * paramLong) {
      return;
    }
    ArtCutoutEffectLibData.getInstance().getData(paramActivity, paramBoolean);
    this.mPrevLoadTime = localDate.getTime();
  }
}
