/*
 * Picks the emoji drawable, the title and the detail at the same index selectNum, so EMOJIS and
 * both string arrays need an entry for every count from 0 to 5.
 */
package com.miribex.face.rate;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sets the star dialog's emoji, title and detail for the chosen star count (0 = none chosen yet).
 */
public class LibRate2StarSelectHelper {
    /**
     * The index is the star count: 1 and 2 share the sad face, 3 and 4 the ok face, and 5 gets the
     * happy one.
     */
    private static final int[] EMOJIS = {R.drawable.lib2_face_rate_emoji_0, R.drawable.lib2_face_rate_emoji_sad,
            R.drawable.lib2_face_rate_emoji_sad, R.drawable.lib2_face_rate_emoji_ok, R.drawable.lib2_face_rate_emoji_ok,
            R.drawable.lib2_face_rate_emoji_happy};

    public void setInfoFor(int selectNum, ImageView emoji, TextView title, TextView detail) {
        String[] titles = title.getResources().getStringArray(R.array.lib2_face_rate_star_titles);
        String[] details = detail.getResources().getStringArray(R.array.lib2_face_rate_star_details);
        emoji.setImageResource(EMOJIS[selectNum]);
        title.setText(titles[selectNum]);
        detail.setText(details[selectNum]);
    }
}
