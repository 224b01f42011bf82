package app.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextHelpersTest {
    @Test
    public void calledHelpersBuildTheirText() {
        // As CutOutUtils names a mask file, VideoEfView a video path and ArtCutOutSeekBar a height.
        assertEquals("Mask_n7.data", TextHelpers.concatStrings(
                TextHelpers.startBuilder("Mask_n").append(TextHelpers.concatStringInt("", -7).substring(1)).toString(), ".data"));
        assertEquals("/p/v.mp4", TextHelpers.joinWithSeparator("/p", "/").append("v.mp4").toString());
        assertEquals("a/b.png", TextHelpers.buildTwoStrings(new StringBuilder("a"), "/b", ".png"));
        assertEquals(11f, TextHelpers.scaleAndOffset(15f, 10f, 2f, 1f), 0f);
    }
}
