/*
 * Tests the export code. The frame-size rules for video and GIF are checked over a range of screen
 * sizes and every scale. A noise image is written to GIF and read back pixel by pixel through
 * ImageIO. A video export whose only input file is missing must fail and leave no file behind. The
 * raw-stream writer, fed by a shadow H.264 encoder, must produce an MP4 with top-level boxes ftyp,
 * moov and mdat and remove its intermediate stream file.
 */
package com.welletor.android.timeshutter.model.encoder;

import android.app.Application;
import android.graphics.Bitmap;

import com.welletor.android.timeshutter.TestAlbums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EncoderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void frameSidesSuitH264AfterEveryScale() {
        for (int screen : new int[]{100, 240, 320, 480, 720, 1080, 1440}) {
            for (ExportSize size : ExportSize.values()) {
                int video = (int) (ExportSize.forVideo(screen) * size.scale);
                int gif = (int) (ExportSize.forGif(screen) * size.scale);
                // For every pair of screen and scale, both sides are multiples of 16. The GIF side
                // is positive and no larger than the video side, which is at most the larger of 64
                // and the screen.
                assertTrue(video % 16 == 0 && gif % 16 == 0 && gif > 0 && gif <= video && video <= Math.max(64, screen));
            }
        }
        // Fixed cases: a 720 screen gives a 704 video side, 1440 gives 1024, and 1080 gives a 512
        // GIF side.
        assertEquals(704, ExportSize.forVideo(720));
        assertEquals(1024, ExportSize.forVideo(1440));
        assertEquals(512, ExportSize.forGif(1080));
    }

    /** Noise in 16 colours fills the LZW table many times over; every pixel must come back. */
    @Test
    public void gifKeepsEveryPixelAcrossLzwTableResets() throws Exception {
        int[] palette = new int[16];
        // Opaque colours with red i*16, green (15-i)*16 and blue (i%4)*64. For example, i = 1
        // gives red 16, green 224 and blue 64.
        for (int i = 0; i < 16; i++) palette[i] = 0xff000000 | (i * 16 << 16) | ((15 - i) * 16 << 8) | (i % 4 * 64);
        int[] pixels = new int[192 * 192];
        // A fixed seed, so the same noise image is made on every run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) pixels[i] = palette[random.nextInt(16)];
        File png = TestAlbums.save(Bitmap.createBitmap(pixels, 192, 192, Bitmap.Config.ARGB_8888), "noise.png",
                Bitmap.CompressFormat.PNG, 95);
        File gif = new File(app.getCacheDir(), "noise.gif");
        assertTrue(new GifExporter(Arrays.asList(png.getPath()), gif.getPath(), 192, 192, 5).export());
        BufferedImage frame = ImageIO.read(gif);
        for (int i = 0; i < pixels.length; i++) {
            int rgb = frame.getRGB(i % 192, i / 192);
            // Shifts 0, 8 and 16 pick blue, green and red; alpha is not compared, and each channel
            // may differ by up to 12.
            for (int shift = 0; shift < 24; shift += 8) {
                assertEquals(pixels[i] >> shift & 0xff, rgb >> shift & 0xff, 12);
            }
        }
    }

    /** A frame that cannot be read ends the export before the muxer has started: it is released, not stopped. */
    @Test
    public void videoFailingBeforeItsFirstFrameCleansUpWithoutError() {
        File mp4 = new File(app.getCacheDir(), "failed.mp4");
        String missing = new File(app.getCacheDir(), "missing.jpg").getPath();
        // The only input file does not exist, so export returns false and no MP4 is left.
        assertFalse(new MuxerWriter(Arrays.asList(missing), mp4.getPath(), 64, 64, 4).export());
        assertFalse(mp4.exists());
        // Nothing logged under the BaseEncoder tag may carry an IllegalStateException.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseEncoder")) {
            assertFalse(item.msg, item.throwable instanceof IllegalStateException);
        }
    }

    /** Below API 18: a phone encoder's stream (with its parameter sets) wrapped into an MP4 file. */
    @Test
    public void rawStreamWriterWrapsEncodedStreamInMp4() throws Exception {
        byte[] unit = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x0a, (byte) 0xda, 0x10, (byte) 0x99,
                0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, (byte) 0xf8};
        // The input buffer holds 64*64*3/2 = 6144 bytes, one 64x64 YUV 4:2:0 frame. Each call
        // writes the same output unit and marks the whole input as read.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 64 * 3 / 2, 64,
                (in, out) -> {
                    out.put(unit);
                    in.position(in.limit());
                }));
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            inputs.add(TestAlbums.save(Bitmap.createBitmap(new int[100 * 100], 100, 100, Bitmap.Config.ARGB_8888),
                    i + ".jpg", Bitmap.CompressFormat.JPEG, 95).getPath());
        }
        File mp4 = new File(app.getCacheDir(), "out.mp4");
        File raw = new File(app.getCacheDir(), "out.h264");
        assertTrue(new RawStreamWriter(inputs, mp4.getPath(), raw.getPath(), 64, 64, 4).export());
        // After a successful export, the intermediate raw stream file has been deleted.
        assertFalse(raw.exists());

        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(mp4.toPath()));
        StringBuilder boxes = new StringBuilder();
        // Each top-level box starts with a 4-byte big-endian size and then a 4-byte type. Adding
        // the size moves to the next box.
        for (int at = 0; at < file.limit(); at += file.getInt(at)) {
            boxes.append(new String(file.array(), at + 4, 4, StandardCharsets.US_ASCII));
        }
        assertEquals("ftypmoovmdat", boxes.toString());
        int stco = new String(file.array(), StandardCharsets.ISO_8859_1).indexOf("stco");
        // The stco tag is followed by 4 bytes of version and flags and a 4-byte entry count, so
        // stco + 12 holds the first chunk offset. The byte 4 past that offset must be 0x65.
        assertEquals(0x65, file.get(file.getInt(stco + 12) + 4));
    }
}
