/*
 * Drives the home activity against two local HTTP servers, one for page config and one for the
 * effect library, and checks that the home screen fills the shared effect library with seven
 * effects and that tapping the header's right icon ends in PouwerUIActivity being started. setUp
 * points the app at both servers through system properties and empties the library singleton by
 * reflection, and tearDown clears the properties and stops the servers.
 */
package com.quaverel.videomaker.homehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.quaverel.videomaker.NewMainActivity;
import com.quaverel.videomaker.cutouteffect.ArtCutoutEffectLibData;
import com.quaverel.videomaker.cutouteffect.EffectLibStandInServer;
import com.quaverel.videomaker.powers.PouwerUIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;

import pageconfig.PageConfigServer;

/** The home page joins the effect library: it refreshes it and opens the effect list. */
@RunWith(RobolectricTestRunner.class)
public class EffctLibDataTimeRefreshTest {
    private PageConfigServer pages;
    private EffectLibStandInServer effectLib;

    @Before
    public void setUp() throws Exception {
        pages = new PageConfigServer(new File("stubs/pageconfig/data"));
        effectLib = EffectLibStandInServer.start(0, new File(EffectLibStandInServer.DEFAULT_DATA_DIR));
        System.setProperty(NewMainActivity.CONFIG_URL_PROPERTY, pages.configUrl());
        System.setProperty("videomaker.effectlib.url", effectLib.libUrl());
        // Setting the static dataWrapper field to null keeps a library left by an earlier test in
        // the same JVM out of this run.
        Field instance = ArtCutoutEffectLibData.class.getDeclaredField("dataWrapper");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty(NewMainActivity.CONFIG_URL_PROPERTY);
        System.clearProperty("videomaker.effectlib.url");
        pages.stop();
        effectLib.stop();
    }

    @Test
    public void homePageLoadsTheLibraryAndOpensTheEffectList() throws Exception {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        int header = com.valvito.canshowing.uilib.R.id.iv_header_right;
        // Polls up to 300 times, 50 ms apart (about 15 seconds), until the library has effects and
        // the header view exists; each pass idles the main looper so callbacks posted by the loads
        // can run, and if time runs out the checks below fail.
        for (int i = 0; i < 300 && (ArtCutoutEffectLibData.getInstance().getEffects().isEmpty() || home.findViewById(header) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, ArtCutoutEffectLibData.getInstance().getEffects().size());

        home.findViewById(header).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The click is expected to send a broadcast; the newest recorded one is taken and passed
        // straight to each receiver registered for it, with the home activity as context.
        Intent sent = app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1);
        for (BroadcastReceiver receiver : app.getReceiversForIntent(sent)) {
            receiver.onReceive(home, sent);
        }
        // getNextStartedActivity gives null when nothing was started, hence the null check before
        // the class name is read.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started != null);
        assertEquals(PouwerUIActivity.class.getName(), started.getComponent().getClassName());
    }
}
