/*
 * Drives the share screen through each way it is entered: a saved PNG path, a picture Uri or a
 * saved video from the editors, and a video template that it exports to MP4 itself. Helpers set up
 * the Pictures/VideoCut folder, write a small red PNG there and launch the screen from an intent.
 * The layout check runs the looper for a second, then asks for a native ad container with height,
 * a preview taller than a quarter of the window and each visible share button inside the screen
 * once scrolled to.
 */
package com.quaverel.videomaker.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverel.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.scene.graph.GlobalGraph;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtShareActivityTest {

    private static File saveDir() throws Exception {
        // Robolectric puts the public folders and the external storage root apart; the
        // FileProvider's external-path needs them together, as on a device. Its roots are cached
        // across tests, which each get new folders.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The field is private, hence reflection; it is static, hence get(null).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The returned folder is Pictures/VideoCut, created when missing.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VideoCut");
        dir.mkdirs();
        return dir;
    }

    private static File png(String name) throws Exception {
        // A 60x40 red picture, so the preview can be recognised by its width of 60.
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        File file = new File(saveDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ArtShareActivity share(Intent intent) {
        // setClass adds the component to an intent that was built with extras only.
        intent.setClass(RuntimeEnvironment.getApplication(), ArtShareActivity.class);
        return Robolectric.buildActivity(ArtShareActivity.class, intent).setup().get();
    }

    /** With the stand-in's native ad in, the preview keeps a share of the height and every share button can be scrolled on screen. */
    private static void assertPreviewAndShareButtonsShown(ArtShareActivity activity) {
        // A second of looper time lets posted work settle before any size is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        assertTrue(activity.<View>findViewById(R.id.natvie_container).getHeight() > 0);
        // The preview must keep more than a quarter of the window height.
        assertTrue(activity.findViewById(R.id.bmp_preview).getHeight() > screen.getHeight() / 4);
        for (int id : new int[]{R.id.btn_share_instagram, R.id.btn_share_facebook, R.id.btn_share_snapchat, R.id.btn_share_twitter, R.id.btn_share_tiktok, R.id.btn_share_more}) {
            View button = activity.findViewById(id);
            // Buttons hidden for this kind of share are left out of the check.
            if (button.getVisibility() == View.GONE) continue;
            // With immediate set to true the parents scroll without animation, so the position
            // read next is final.
            button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            // Inside the screen horizontally and not past its bottom; the top edge is not checked.
            assertTrue(button.getWidth() > 0 && at[0] >= 0 && at[0] + button.getWidth() <= screen.getWidth() && at[1] + button.getHeight() <= screen.getHeight());
        }
    }

    @Test
    public void previewsThePngSharesItToAnAppAndGoesHome() throws Exception {
        File saved = png("VideoCut_1.png");
        // key_share_video false together with keyShareBmpPath selects the saved-PNG case.
        ArtShareActivity activity = share(new Intent().putExtra("key_share_video", false).putExtra("keyShareBmpPath", saved.getPath()));

        ImageView preview = activity.findViewById(R.id.bmp_preview);
        assertEquals(60, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // With a package of this name installed, the button sends the share directly to that app.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        activity.findViewById(R.id.btn_share_instagram).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content Uri under the app's FileProvider authority.
        assertEquals("com.quaverel.videomaker.fileprovider", stream.getAuthority());

        activity.findViewById(R.id.btn_back_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quaverel.videomaker.NewMainActivity", home.getComponent().getClassName());
        // CLEAR_TOP makes the home screen clear the activities above it instead of being stacked
        // again.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void startsTheMp4ExportOfAVideoTemplate() throws Exception {
        File project = new File(RuntimeEnvironment.getApplication().getFilesDir(), "template");
        project.mkdirs();
        for (String name : new String[]{"project.json", "model.png", "photo.png", "sticker.gif"}) {
            // Copies the template project out of the test resources into app storage.
            try (InputStream in = getClass().getResourceAsStream("/sggl/" + name)) {
                Files.copy(in, new File(project, name).toPath());
            }
        }
        // Loads the scene graph, drops one child and saves the rest beside it as VideoCut_2.json,
        // the file the screen is told to export.
        GlobalGraph global = GlobalGraph.load(new File(project, "project.json").getPath());
        global.children.remove(2); // the gif's native decoder has no frames on the JVM
        global.saveToFile("VideoCut_2.json");
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // KEY_DURATION is in microseconds, so 100000 is a 0.1 s track.
        aac.setLong(MediaFormat.KEY_DURATION, 100000);
        // Registers an AAC track at the template's music.aac path, so the extractor finds audio
        // there.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(global.dirPath + "music.aac"), aac, new byte[512]);

        ActivityController<ArtShareActivity> controller = Robolectric.buildActivity(ArtShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArtShareActivity.class).putExtra("key_share_video", true)
                        .putExtra(ArtShareActivity.IN_EFFECT_NEW_JSON_PATH, global.dirPath + "VideoCut_2.json")
                        .putExtra(ArtShareActivity.OUT_PUT_FILE, new File(saveDir(), "VideoCut_2.mp4").getPath())).setup();
        ArtShareActivity activity = controller.get();
        // The progress view is already visible once setup returns.
        assertEquals(View.VISIBLE, activity.saveProgressView.getVisibility());
        TextView progress = activity.findViewById(R.id.textView2);
        // Polls up to 1500 times with a 20 ms pause, about 30 s in all, until the status text
        // starts with "Mp4".
        for (int i = 0; i < 1500 && !progress.getText().toString().startsWith("Mp4"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(progress.getText().toString().startsWith("Mp4导出..."));
        // The JVM's codec never ends its stream; leaving the screen cancels the export.
        controller.pause().stop().destroy();
        // The exporter's cancelled flag shows that tearing down the activity stopped the export.
        assertTrue(activity.mp4Exporter.cancelled);
    }

    /** The cut-paste and cartoon screens hand over a picture Uri, or a video they already saved. */
    @Test
    public void takesThePictureUriAndTheSavedVideoOfTheEditors() throws Exception {
        File saved = png("Pcut_1.png");
        // keyShareBmp carries a file Uri string and shareBmpWidth its width; the save line then
        // shows that file's path.
        ArtShareActivity photo = share(new Intent().putExtra("keyShareBmp", Uri.fromFile(saved).toString()).putExtra("shareBmpWidth", 60));
        ImageView preview = photo.findViewById(R.id.bmp_preview);
        assertNotNull(preview.getDrawable());
        assertEquals("Save To:" + saved.getPath(), photo.<TextView>findViewById(R.id.txt_save_path).getText().toString());
        assertPreviewAndShareButtonsShown(photo);

        File video = new File(saveDir(), "Pcut_2.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        // A video the editor already saved needs no export, so mp4Exporter stays null.
        ArtShareActivity videoShare = share(new Intent().putExtra("key_share_video", true).putExtra("keyShareVideoPath", video.getPath()));
        assertNull(videoShare.mp4Exporter);
        videoShare.findViewById(R.id.btn_share_more).performClick();
        // The generic share sends the saved video with type video/mp4.
        assertEquals("video/mp4", shadowOf(videoShare).getNextStartedActivity().getType());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void showsEveryShareButtonOfAVideoOnATallScreen() throws Exception {
        File video = new File(saveDir(), "Pcut_3.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        assertPreviewAndShareButtonsShown(share(new Intent().putExtra("key_share_video", true).putExtra("keyShareVideoPath", video.getPath())));
    }
}
