package com.quaverel.videomaker.cutouteffect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import java.io.File;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Test data for the cut-out screens: the effect library loaded from its stand-in server, and a
 * photo with a person mask.
 */
public class CutoutTestFixture {
    private static EffectLibStandInServer server;

    public static void loadLibrary(Context context) throws Exception {
        if (server == null) {
            server = EffectLibStandInServer.start(0, new File(EffectLibStandInServer.DEFAULT_DATA_DIR));
        }
        System.setProperty("videomaker.effectlib.url", server.libUrl());
        final AtomicBoolean loaded = new AtomicBoolean();
        Observer observer = (o, arg) -> loaded.set(true);
        ArtCutoutEffectLibData.getInstance().addObserver(observer);
        ArtCutoutEffectLibData.getInstance().getData(context, true);
        waitFor(() -> loaded.get() && find("paste_heart") != null);
        ArtCutoutEffectLibData.getInstance().deleteObserver(observer);
    }

    public static ArtCutEffectRes find(String name) {
        for (ArtCutEffectRes res : ArtCutoutEffectLibData.getInstance().getEffects()) {
            if (name.equals(res.getResName())) {
                return res;
            }
        }
        return null;
    }

    /** Runs the main looper (and waits for workers) until the condition holds, 15 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A 120x160 photo, red, and a mask opaque over its left half. */
    public static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        return photo;
    }

    public static Bitmap leftHalfMask() {
        Bitmap mask = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 60; x++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        return mask;
    }
}
