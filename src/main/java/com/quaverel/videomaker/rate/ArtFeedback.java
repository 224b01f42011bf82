package com.quaverel.videomaker.rate;

import android.app.Activity;

import com.miribex.face.rate.LibRate2EmailFeedback;
import com.quaverel.videomaker.R;

/**
 * Feedback mail from the rate dialog: the rate library's e-mail feedback, addressed to the app's
 * feedback address with the app's name.
 */
public class ArtFeedback extends LibRate2EmailFeedback {

    public ArtFeedback(Activity activity) {
        super(activity);
        setAppName(activity.getString(R.string.app_name));
        setEmailAddress(activity.getString(R.string.feedback_email));
    }
}
