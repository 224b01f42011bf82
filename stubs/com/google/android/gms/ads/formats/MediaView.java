// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not served on Maven Central: only the
// members this app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The older API's media view: a plain frame. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
