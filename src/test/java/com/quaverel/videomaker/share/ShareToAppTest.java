package com.quaverel.videomaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareToAppTest {

    @Test
    public void sharesTextAndASavedImageWithNoPackage() throws Exception {
        // The FileProvider's external-path needs the storage root and the public folders together,
        // as on a device; its roots are cached across tests.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // sCache is a private static map in FileProvider; clearing it drops roots that an earlier
        // test built for another storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A null package leaves the intent without one, which the next check confirms.
        assertTrue(ShareToApp.shareText(activity, null, "title", "text"));
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", text.getType());
        assertNull(text.getPackage());

        new ShareToApp(activity, null, "title", "text", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)).shareImage();
        Intent image = null;
        // Up to 500 rounds of 10 ms; if no intent arrives, image stays null and the next line
        // throws.
        for (int i = 0; i < 500 && image == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            image = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals("image/*", image.getType());
        // Only the end of the URI path is checked, not the folder the image was saved to.
        assertTrue(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(activity.getPackageName() + ".jpg"));
    }
}
