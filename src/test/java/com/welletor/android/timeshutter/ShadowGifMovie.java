/*
 * Decodes GIF data for android.graphics.Movie under Robolectric. decodeStream reads every frame
 * and its delay with javax.imageio into a shadow that is linked to a new Movie. setTime only
 * stores a time, and draw picks the frame showing at that time and paints it onto the canvas. Any
 * read failure, or a GIF with no frames, yields null instead of a movie.
 */
package com.welletor.android.timeshutter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * The phone's GIF decoder for android.graphics.Movie, which Robolectric lacks: javax.imageio reads the
 * frames and their delays, draw() paints the frame for the time set.
 */
@Implements(Movie.class)
public class ShadowGifMovie {

    /**
     * Frames and their delays in milliseconds stay index-aligned, one entry per GIF image, and
     * duration is the sum of the delays.
     */
    private final List<BufferedImage> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int duration;
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        try (ImageInputStream in = ImageIO.createImageInputStream(is)) {
            // Any failure, including a platform with no GIF reader, falls through to the catch and
            // returns null.
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            // Shadow.extract then returns the shadow Robolectric attached to this Movie, so the
            // frames loaded here are the ones its methods read.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ShadowGifMovie shadow = Shadow.extract(movie);
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                shadow.frames.add(reader.read(i));
                // GIF delays are in hundredths of a second, so a delayTime of 5 becomes 50 ms.
                int delay = 10 * delayOf(reader.getImageMetadata(i));
                shadow.delays.add(delay);
                shadow.duration += delay;
            }
            // A movie is returned only with at least one frame, so width, height and draw can read
            // index 0.
            return count == 0 ? null : movie;
        } catch (Exception e) {
            return null;
        }
    }

    private static int delayOf(IIOMetadata metadata) {
        for (Node n = metadata.getAsTree("javax_imageio_gif_image_1.0").getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("GraphicControlExtension".equals(n.getNodeName())) {
                // Takes the delay from the first GraphicControlExtension node; a frame without one
                // gets 0.
                return Integer.parseInt(n.getAttributes().getNamedItem("delayTime").getNodeValue());
            }
        }
        return 0;
    }

    @Implementation
    protected int width() {
        // Every frame is taken to have the first frame's size.
        return frames.get(0).getWidth();
    }

    @Implementation
    protected int height() {
        return frames.get(0).getHeight();
    }

    @Implementation
    protected boolean isOpaque() {
        return true;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        // Only stored; the next draw reads it to choose the frame.
        time = relativeMilliseconds;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        int index = 0;
        // Steps to the next frame while the running sum of delays is at or below the time. With
        // delays 100, 100 and 100, a time of 0 shows frame 0, a time of 150 shows frame 1, and any
        // time past the end shows the last frame.
        for (int t = delays.get(0); index < frames.size() - 1 && t <= time; t += delays.get(++index)) {
        }
        BufferedImage frame = frames.get(index);
        int[] argb = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
        canvas.drawBitmap(Bitmap.createBitmap(argb, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888), x, y, paint);
    }

    /**
     * Not part of Movie: tests reach it through Shadow.extract.
     */
    public int frameCount() {
        return frames.size();
    }
}
