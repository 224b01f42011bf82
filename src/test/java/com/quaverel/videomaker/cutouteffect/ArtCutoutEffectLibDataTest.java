/*
 * Loads ArtCutoutEffectLibData against an EffectLibStandInServer whose address is given through
 * the videomaker.effectlib.url property. load registers an Observer that counts down a latch,
 * calls getData and waits up to 20 s for the notification. It then removes the observer, runs
 * pending main-looper tasks and returns the LiveData value. The tests cover the grouped online
 * answer and its cache, an expired cache used when the server fails, and the local-only fallback
 * when no answer exists.
 */
package com.quaverel.videomaker.cutouteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffect;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.net.ArtNetJsonCache2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArtCutoutEffectLibDataTest {

    private EffectLibStandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server starts before each test and is stopped in tearDown, which also clears the
        // URL property.
        server = EffectLibStandInServer.start(0, new File(EffectLibStandInServer.DEFAULT_DATA_DIR));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("videomaker.effectlib.url");
    }

    private static ArtCutEffect load(ArtCutoutEffectLibData lib) throws Exception {
        CountDownLatch notified = new CountDownLatch(1);
        Observer observer = (o, arg) -> notified.countDown();
        lib.addObserver(observer);
        lib.getData(RuntimeEnvironment.getApplication(), true);
        // Fails the test if the library never notifies within 20 s.
        assertTrue(notified.await(20, TimeUnit.SECONDS));
        lib.deleteObserver(observer);
        // Main-looper tasks queued during the load run before the LiveData value is read.
        shadowOf(Looper.getMainLooper()).idle();
        return lib.getLiveData().getValue();
    }

    /**
     * Ids as a set compare contents regardless of order; order keeps the sequence for the shuffle
     * check.
     */
    private static Set<String> ids(List<ArtCutEffectRes> list) {
        return new HashSet<>(order(list));
    }

    private static List<String> order(List<ArtCutEffectRes> list) {
        List<String> ids = new ArrayList<>();
        for (ArtCutEffectRes res : list) {
            ids.add(res.getUniqueId());
        }
        return ids;
    }

    @Test
    public void loadsGroupsWithHotFirstThenReadsTheCache() throws Exception {
        System.setProperty("videomaker.effectlib.url", server.libUrl());
        ArtCutoutEffectLibData lib = new ArtCutoutEffectLibData();
        ArtCutEffect effect = load(lib);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < effect.size(); i++) {
            names.add(effect.getGroup(i).getName());
        }
        // Hot comes first, followed by the server's groups.
        assertEquals(Arrays.asList("Hot", "Cutout", "Cartoon", "Sketch"), names);
        // Cutout has no type, while the cartoon and sketch groups carry the cartoonA and sketchA
        // types.
        assertNull(effect.getGroup(1).getType());
        assertEquals(ArtCutoutEffectLibData.cartoonA, effect.getGroup(2).getType());
        assertEquals(ArtCutoutEffectLibData.sketchA, effect.getGroup(3).getType());
        // Hot holds every online effect and the local one.
        Set<String> hot = ids(effect.getCutResList(0));
        // Six online ids plus the local "noneresrabs" make the seven in Hot.
        assertEquals(new HashSet<>(Arrays.asList("1001", "1002", "1003", "1004", "2001", "3001", "noneresrabs")), hot);
        assertEquals(hot, ids(lib.getEffects()));

        // Within the max age a second load reads the cache, so it works with the server gone.
        server.stop();
        ArtCutEffect cached = load(new ArtCutoutEffectLibData());
        assertEquals(hot, ids(cached.getCutResList(0)));
        // Hot is shuffled on every load.
        boolean reordered = !order(effect.getCutResList(0)).equals(order(cached.getCutResList(0)));
        for (int i = 0; i < 3 && !reordered; i++) {
            reordered = !order(effect.getCutResList(0)).equals(order(load(new ArtCutoutEffectLibData()).getCutResList(0)));
        }
        assertTrue(reordered);
    }

    @Test
    public void anExpiredAnswerStandsInWhenTheServerFails() throws Exception {
        System.setProperty("videomaker.effectlib.url", server.libUrl());
        load(new ArtCutoutEffectLibData());
        // Sets the cached answer's max age to 1 and waits 5 ms so the entry has lapsed before the
        // server goes away.
        new ArtNetJsonCache2(RuntimeEnvironment.getApplication()).setNetApiMaxAge(RuntimeEnvironment.getApplication(), server.libUrl(), 1);
        Thread.sleep(5);
        server.stop();

        // The load still yields the four groups of the cached answer.
        assertEquals(4, load(new ArtCutoutEffectLibData()).size());
    }

    @Test
    public void fallsBackToTheLocalEffectsWhenTheServerFails() throws Exception {
        // This path gets no library answer from the server, leaving only the local effect in a
        // single Hot group.
        System.setProperty("videomaker.effectlib.url", server.baseUrl() + "/files/no-such-api");
        ArtCutEffect effect = load(new ArtCutoutEffectLibData());

        assertEquals(1, effect.size());
        assertEquals("Hot", effect.getGroup(0).getName());
        assertEquals(new HashSet<>(Arrays.asList("noneresrabs")), ids(effect.getCutResList(0)));
    }
}
