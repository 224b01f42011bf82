/*
 * Shows a full-screen placeholder screen with no title bar and closes itself after DELAY_MILLIS
 * milliseconds. The delay defaults to 1500, and setupDelayTime replaces it with the configured
 * "fb_coverview_delay_time" only when that value is positive. Because the value is static, it must
 * be set before the activity is created to take effect.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.quaverel.videomaker.R;
import com.miribex.levelad.LevelTestGroupUtils;

public class ShowLoadingAdActivity extends Activity {
	public static int DELAY_MILLIS = 1500;
	public static void setupDelayTime(){
		int fb_coverview_delay_time = LevelTestGroupUtils.getIntAdConfig("fb_coverview_delay_time");
		if(fb_coverview_delay_time > 0){
			DELAY_MILLIS = fb_coverview_delay_time;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_showingad);
		View textview = findViewById(R.id.txt_showingads);
		// Posting through the view runs finish on the UI thread.
		textview.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, DELAY_MILLIS);
	}
}
