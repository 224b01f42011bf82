/*
 * A process-wide singleton that holds a fallback ad JSON read from an app asset. setLocalJsonFile
 * starts the read on a background thread, and getLocalJsonAd returns null until that read
 * finishes. app_ad_version is the minimum ad_json_version that LevelTestGroupUtils accepts from
 * remote config.
 */
package com.miribex.levelad;

import android.content.Context;

import com.miribex.utils.CachedThreadExecutor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LevelAdLocalJsonManager {

	/**
	 * Volatile so double-checked locking in getInstance never hands out a partly built object.
	 */
	private static volatile LevelAdLocalJsonManager instance;
	/**
	 * Volatile so the worker thread's write is seen by readers on other threads.
	 */
	private volatile String localJsonAd = null;
	private String localJsonFile = null;
	
	private int app_ad_version = 1;
	
	public int getApp_ad_version() {
		return app_ad_version;
	}

	public void setApp_ad_version(int app_ad_version) {
		this.app_ad_version = app_ad_version;
	}

	public static LevelAdLocalJsonManager getInstance() {
		if (instance == null) {
			synchronized (LevelAdLocalJsonManager.class) {
				if (instance == null) {
					instance = new LevelAdLocalJsonManager();
				}
			}
		}
		return instance;
	}

	private void setLocalJsonAd(String localJsonAd) {
		this.localJsonAd = localJsonAd;
	}

	public String getLocalJsonAd() {
		return localJsonAd;
	}
	
	public String getLocalJsonFile() {
		return localJsonFile;
	}

	public void setLocalJsonFile(Context context, String localJsonFile) {
		this.localJsonFile = localJsonFile;
		getFromAssets(context, localJsonFile);

	}
	
	private void getFromAssets(final Context context, final String fileName) {
		CachedThreadExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				BufferedInputStream bi = null;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					bi = new BufferedInputStream(context.getAssets().open(
							fileName));
					byte[] bytes = new byte[4096];
					int size = 0;
					// read returns -1 at end of stream, which ends the loop.
					while ((size = bi.read(bytes)) > 0) {
						bos.write(bytes, 0, size);
					}
				} catch (IOException e) {
				} finally {
					try {
						if (bi != null) {
							bi.close();
							bi = null;
						}
					} catch (IOException e) {
					}
				}
				// Runs even after an IOException, so the bytes read so far, possibly none, become
				// the stored string; toString decodes with the platform default charset.
				final String temp = bos.toString();
				instance.setLocalJsonAd(temp);
			}
		});
	}
}
