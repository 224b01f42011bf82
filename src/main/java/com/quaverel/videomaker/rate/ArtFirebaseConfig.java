/*
 * Sets up Firebase Remote Config and copies its "RateConfig" string into local storage through
 * ArtRateUtils.recordRateJson. Callers get the single instance with getInstance(context) and then
 * call init(). init() first configures a 24-hour minimum fetch interval and defaults from an XML
 * resource, then starts an asynchronous fetch-and-activate. Only a successful fetch reaches
 * getFirebaseConfig, and it runs later, on the task's completion listener. applyFirebaseConfig
 * needs init() to have run first, because mFirebaseRemoteConfig is assigned only in
 * initFirebaseRomote.
 */
package com.quaverel.videomaker.rate;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.quaverel.videomaker.R;

public class ArtFirebaseConfig {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ArtFirebaseConfig instance;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Holds the application context, so the process-wide singleton does not keep a caller's
     * Activity alive.
     */
    private Context mContext;

    private ArtFirebaseConfig(Context context) {
        mContext = context.getApplicationContext();
    }


    public static void applyFirebaseConfig(ArtFirebaseConfig _this) {
        _this.getFirebaseConfig();
    }

    private void fetchConfig() {
        try {
            Task<Boolean> task = mFirebaseRemoteConfig.fetchAndActivate();
            task.addOnCompleteListener(
                    new OnCompleteListener<Boolean>() {

                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            Log.e("firebase", "result：onComplete");
                            if (task.isSuccessful()) {
                                Log.e("firebase", "result：isSuccessful");
                                applyFirebaseConfig(ArtFirebaseConfig.this);
                            } else {
                                // A failed fetch only prints the trace, so any rate JSON recorded
                                // earlier stays as it was.
                                task.getException().printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFirebaseConfig() {
        // Reads the activated value, or the XML default if no fetched value has been activated.
        String rateJson = mFirebaseRemoteConfig.getString("RateConfig");
        if (rateJson == null) {
            return;
        }
        ArtRateUtils.recordRateJson(mContext, rateJson);
    }

    /**
     * Only the context from the first call is used; contexts passed to later calls are ignored.
     */
    public static ArtFirebaseConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (ArtFirebaseConfig.class) {
                if (instance == null) {
                    instance = new ArtFirebaseConfig(context);
                }
            }
        }
        return instance;
    }

    private void initFirebaseRomote() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(86400L).build();

        // Both setters are asynchronous and are not awaited before fetchConfig starts.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public void init() {
        initFirebaseRomote();
        fetchConfig();
    }
}
