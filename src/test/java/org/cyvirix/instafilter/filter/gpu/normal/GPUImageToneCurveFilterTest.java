package org.cyvirix.instafilter.filter.gpu.normal;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class GPUImageToneCurveFilterTest {
    @Test
    public void readsAcvCurvesIntoTheTable() throws Exception {
        // Version 4, 3 curves: RGB darkens 255 to 200; red inverts; green passes (128, 64).
        ByteBuffer acv = ByteBuffer.allocate(40);
        acv.putShort((short) 4).putShort((short) 3);
        acv.putShort((short) 2).putShort((short) 0).putShort((short) 0).putShort((short) 200).putShort((short) 255);
        acv.putShort((short) 2).putShort((short) 255).putShort((short) 0).putShort((short) 0).putShort((short) 255);
        acv.putShort((short) 3).putShort((short) 0).putShort((short) 0).putShort((short) 64).putShort((short) 128)
                .putShort((short) 255).putShort((short) 255);
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        filter.setFromAcvCurveFileInputStream(new ByteArrayInputStream(acv.array()));
        byte[] table = filter.toneCurveTable;
        assertEquals(200, table[0] & 0xff);          // red of 0: inverted to 255, then RGB 200
        assertEquals(0, table[255 * 4] & 0xff);      // red of 255
        assertEquals(50, table[128 * 4 + 1] & 0xff); // green of 128: 64, then RGB 64 * 200 / 255
        assertEquals(200, table[255 * 4 + 2] & 0xff); // blue has no curve in the file
        assertEquals(255, table[7 * 4 + 3] & 0xff);
    }
}
