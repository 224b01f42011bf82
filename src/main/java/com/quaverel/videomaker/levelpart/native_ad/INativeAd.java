/*
 * Base class for native ad providers. It stores the allowed, failed and succeeded flags and the
 * load and show listeners that a provider reports to, and it supplies a load timeout. setupTimeOut
 * starts a thread that sleeps getTimeoutSeconds() seconds, 35 by default, then messages the
 * instance's handler. The handler calls loadFailed on whatever load listener is set at that
 * moment, so a listener that must not hear a timeout after a successful load has to be cleared
 * first.
 */
package com.quaverel.videomaker.levelpart.native_ad;

import android.os.Handler;
import android.os.Message;

public abstract class INativeAd {


	private boolean allowedLoad;
	private boolean loadFailed;
	private boolean loadSuccess;
	public onIntAdLoadListener loadListener;
	public onIntAdShowListener showListener;
	private boolean sameAsNextPriority = false;

	// Reports a load failure once the timeout delay has passed
	private  Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The timeout does not look at loadSuccess, so only a null listener suppresses the
			// failure report.
			if(loadListener != null){
				loadListener.loadFailed();
			}
		}
	};


	public abstract void loadAd();
	public abstract void setOnIntAdLoadListener(onIntAdLoadListener adLoadListener);
	public abstract void showAd(onIntAdShowListener showAdListener);
	public abstract void dispose();
	public abstract String getClassname();
	public abstract int getShowPriority();
	public abstract boolean initallow();

	public boolean allowedLoad(){
		return allowedLoad;
	}
	public boolean isLoadFailed(){
		return loadFailed;
	}
	public boolean isLoadSuccess(){
		return loadSuccess;
	}

	public void setAllowedLoad(boolean allowedLoad) {
		this.allowedLoad = allowedLoad;
	}
	public void setLoadFailed(boolean loadFailed) {
		this.loadFailed = loadFailed;
	}
	public void setLoadSuccess(boolean loadSuccess) {
		this.loadSuccess = loadSuccess;
	}

	public  void setupTimeOut(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(getTimeoutSeconds() * 1000);
					// The handler uses the no-argument constructor, so it is bound to the looper
					// of the thread that built the instance and loadFailed runs there.
					mHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public  int getTimeoutSeconds(){
		return 35;
	}


	/**
	 * Exposes the timeout handler so callers can post to it or remove its pending message.
	 */
	public static Handler getHandler(INativeAd iad) {
		return iad.mHandler;
	}


	public interface onIntAdLoadListener {
		public void loadSuccess();
		public void loadFailed();
	}
	public interface onIntAdShowListener {
		public void onClicked();
	}

}
