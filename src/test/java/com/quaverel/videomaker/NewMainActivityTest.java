/*
 * Runs the home activity under Robolectric against a PageConfigServer serving files from
 * stubs/pageconfig/data and an EffectLibStandInServer, whose URLs reach the app through system
 * properties. startHome sets both properties, grants camera and storage permissions, builds the
 * activity and blocks until the "all" module has items. stopServer clears the properties and stops
 * both servers, so no test inherits another's URLs. The tests find modules through list, which
 * looks up a theme-id tag in the container view. waitFor pumps the main looper while background
 * loads finish, and each test checks one behaviour: the rendered page, a card click, tab
 * switching, paging and double-back exit.
 */
package com.quaverel.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.videomaker.cutouteffect.EffectLibStandInServer;
import com.valvito.canshowing.uilib.R;
import com.valvito.canshowing.uilib.bean.MenuBean;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pageconfig.PageConfigServer;

/** The home page, built from the stand-in page-config server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewMainActivityTest {
    private PageConfigServer server;
    private EffectLibStandInServer effectLib;
    private NewMainActivity activity;

    @Before
    public void startHome() throws Exception {
        // The config URL is set before buildActivity further down, so it is already in place when
        // the activity is created.
        server = new PageConfigServer(new File("stubs/pageconfig/data"));
        System.setProperty(NewMainActivity.CONFIG_URL_PROPERTY, server.configUrl());
        // The home page also refreshes the effect library.
        effectLib = EffectLibStandInServer.start(0, new File(EffectLibStandInServer.DEFAULT_DATA_DIR));
        System.setProperty("videomaker.effectlib.url", effectLib.libUrl());
        // Permissions are granted before the activity is built rather than answered through a
        // runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The null check runs first because list returns null until the "all" module has been
        // added to the container.
        waitFor(() -> list("all") != null && list("all").getAdapter().getItemCount() > 0);
    }

    @After
    public void stopServer() {
        // Each property is cleared next to the server it points at, so a later test never reads
        // the URL of a stopped server.
        System.clearProperty(NewMainActivity.CONFIG_URL_PROPERTY);
        server.stop();
        System.clearProperty("videomaker.effectlib.url");
        effectLib.stop();
    }

    @Test
    public void showsHomePage() throws Exception {
        TextView title = activity.findViewById(R.id.tv_header_title);
        assertEquals("Video Maker", title.getText().toString().trim());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_header_right).getVisibility());
        ViewGroup top = activity.findViewById(R.id.ui_ll_top);
        // Inside ui_ll_top, the first child's second child is the menu strip, which the config
        // fills with 6 entries.
        assertEquals(6, ((RecyclerView) ((ViewGroup) top.getChildAt(0)).getChildAt(1)).getAdapter().getItemCount());
        assertEquals(3, ((Banner<?, ?>) activity.containerView().findViewWithTag("banner")).getRealCount());
        assertEquals(6, list("effects").getAdapter().getItemCount());
        // The first page of the "all" module holds 10 items; scrollingToTheEndLoadsMore expects 20
        // after one more page.
        assertEquals(10, list("all").getAdapter().getItemCount());
        assertEquals("Effect 01", ((TextView) list("all").getChildAt(0).findViewById(R.id.tv_desc)).getText());

        // The decor view is drawn into an ARGB_8888 bitmap the size of the screen. This needs the
        // NATIVE graphics mode declared on the class to produce real pixels. The result is written
        // as a lossless PNG to target/home.png.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void clickOpensConfiguredScreen() {
        // Clicking the second effects card sends a broadcast rather than starting the screen
        // directly, so the test has to deliver it.
        list("effects").getChildAt(1).performClick();
        // Android hands a registered receiver the Context that registered it (here the Activity);
        // Robolectric would hand it its ContextImpl, so the delivery is made as Android makes it.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The last broadcast is the one the click just sent.
        Intent sent = app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1);
        for (BroadcastReceiver receiver : app.getReceiversForIntent(sent)) {
            receiver.onReceive(activity, sent);
        }
        // The receiver starts configEffectClass and passes the clicked MenuBean under "effect";
        // the second card carries id "g2".
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.configEffectClass().getName(), started.getComponent().getClassName());
        assertEquals("g2", ((MenuBean) started.getSerializableExtra("effect")).getEffectsId());
    }

    @Test
    public void tabLoadsItsContent() {
        // The "styles" module keeps its tab block at child 1, with the tab strip at index 0 and
        // the content list at index 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.containerView().findViewWithTag("styles")).getChildAt(1);
        RecyclerView content = (RecyclerView) tabs.getChildAt(1);
        // The default tab shows 3 items. Clicking the third tab (index 2) swaps in 5 items, the
        // first labelled "Neon 1".
        waitFor(() -> content.getAdapter().getItemCount() == 3);
        ((RecyclerView) tabs.getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> content.getAdapter().getItemCount() == 5);
        assertEquals("Neon 1", ((TextView) content.getChildAt(0).findViewById(R.id.tv_desc)).getText());
    }

    @Test
    public void scrollingToTheEndLoadsMore() {
        NestedScrollView scroll = activity.findViewById(R.id.ui_ll_scroll);
        // Scrolls so the content's bottom meets the viewport's bottom: content height minus
        // viewport height, e.g. 3000 - 1920 = 1080.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor(() -> list("all").getAdapter().getItemCount() == 20);
    }

    @Test
    public void backTwiceExits() {
        // The same event is sent twice: the first press leaves the activity running, the second
        // finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /** The item list of the module shown under the given theme id. */
    private RecyclerView list(String themeId) {
        // Modules carry their theme id as a view tag, and child 1 of each module is its item list;
        // null means the module is not built yet.
        ViewGroup module = activity.containerView().findViewWithTag(themeId);
        return module == null ? null : (RecyclerView) module.getChildAt(1);
    }

    /**
     * Polls the condition for up to 15 s of wall time and fails with "timed out" after that. Each
     * round advances the main looper by 50 ms of virtual time so posted tasks and delays run. It
     * then sleeps 20 ms of real time so background threads can progress. An interrupt becomes an
     * AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
