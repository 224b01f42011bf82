/*
 * Checks that ad placement settings are read from config already present when the app starts, and
 * that a malformed placement JSON makes the id list null instead of throwing. The second test
 * replaces the Remote Config defaults with one JSON value that holds placement "p".
 */
package com.miribex.levelad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelTestGroupUtilsTest {

    @Test
    public void configComesFromTheDefaultsAtAppStart() {
        // No defaults are set in this test, so the two ids, the 60 for admob_appopen and the 10
        // for Allinter_maxcount must all come from config that is in place as soon as the
        // application starts.
        List<LevelAdIdsBuild.IdsInfo> ids = LevelAdIdsBuild.creatLevelAdisBuild(RuntimeEnvironment.getApplication(), "base_intad").getIdlist();
        assertEquals(2, ids.size());
        assertEquals("admob", ids.get(0).getAdtype());
        assertEquals("ca-app-pub-3940256099942544/1033173712", ids.get(0).getId());
        assertEquals("applovin", ids.get(1).getAdtype());
        assertEquals(60, LevelTestGroupUtils.getOverTime(RuntimeEnvironment.getApplication(), "admob_appopen"));
        assertEquals(10, LevelTestGroupUtils.getIntAdConfig("Allinter_maxcount"));
    }

    @Test
    public void malformedGroupGivesNoIdsInsteadOfThrowing() {
        // The single group declares one level whose value is a bare string, not an object. The
        // test requires getIdlist to return null for it, with no exception escaping.
        String json = "{\"ad_json_version\":1,\"p\":{\"group_count\":\"1\",\"group1\":{\"group_rate\":\"100\",\"level_count\":\"1\",\"level1\":\"admob\"}}}";
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("ad_levelpart_info", (Object) json));
        assertNull(LevelAdIdsBuild.creatLevelAdisBuild(RuntimeEnvironment.getApplication(), "p").getIdlist());
    }
}
