/*
 * Static helpers for the photo app: thumbnail preloading, angle checks, screen size, JPEG decode
 * sample sizes, compact random IDs, a wrapping sequence counter, memory and foreground checks, a
 * first-launch flag and a date format. calculateSampleSize combines the screen size from
 * getScreenSize with the GL texture limit of the calling thread. The sequence counter is the only
 * mutable state, and it is shared by all callers through an atomic integer.
 */
package com.welletor.android.timeshutter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLES10;
import android.os.Build;
import android.util.Base64;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalPathManager;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.b.a.a;

public final class ShutterUtils {
    /**
     * Holds the next ID to hand out, starting at 1.
     */
    private static final AtomicInteger idSequence = new AtomicInteger(1);


    /**
     * Loads the cropped image at the small and then the medium thumbnail size with no listener, so
     * later displays at those sizes can come from the loader's cache.
     * ImageConfig.loadThumbnailSizes must have run first.
     */
    public static void preloadThumbnails(Photo photo) {
        String croppedUrl = LocalPathManager.getInstance().getCroppedFileUrl(photo);
        ImageLoader.getInstance().loadImage(croppedUrl, new ImageSize(ImageConfig.getSmallThumbnailSize(), ImageConfig.getSmallThumbnailSize()), null);
        ImageLoader.getInstance().loadImage(croppedUrl, new ImageSize(ImageConfig.getMediumThumbnailSize(), ImageConfig.getMediumThumbnailSize()), null);
    }


    /**
     * Works for negative angles too: -270 % 90 is 0.
     */
    public static boolean isMultipleOf90(int x) {
        return x % 90 == 0;
    }

    public static boolean isMultipleOf180(int x) {
        return x % 180 == 0;
    }

    /**
     * Returns (0, 0) for a null context.
     */
    public static Point getScreenSize(Context context) {
        Point screenSize = new Point();
        if (context != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        }
        return screenSize;
    }

    /**
     * screenSize must have two non-zero sides, or the integer division throws. Example: a
     * 4000x3000 JPEG on a 1080x1920 screen with a 4096 texture limit gives max(1, 4000/2160=1,
     * 3000/3840=0, ceil(0.98)=1) = 1. Only the bounds are decoded, not the pixels.
     */
    public static int calculateSampleSize(byte[] jpegData, Point screenSize) {
        final int[] maxTextureSizes = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizes, 0);
        // Stays 0 without a current GL context (any thread but a GL one): no texture limit then.
        final int maxTextureSize = maxTextureSizes[0] > 0 ? maxTextureSizes[0] : Integer.MAX_VALUE;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);

        final int rawWidth = options.outWidth;
        final int rawHeight = options.outHeight;

        int sampleSize = 1;
        sampleSize = Math.max(sampleSize, rawWidth / (int) (2f * screenSize.x));
        sampleSize = Math.max(sampleSize, rawHeight / (int) (2f * screenSize.y));
        sampleSize = Math.max(sampleSize, (int) (Math.ceil(Math.max((float) rawWidth / maxTextureSize, (float) rawHeight / maxTextureSize))));
        // Round up to the nearest power of two.
        sampleSize--;
        // Counts the bits of sampleSize-1. For 3: 2 becomes 1 and then 0, so bitCount is 2 and
        // 1<<2 gives 4. An exact power such as 4 stays 4.
        int bitCount = 0;
        while (sampleSize != 0) {
            sampleSize = sampleSize >> 1;
            bitCount++;
        }

        sampleSize = bitCount;

        sampleSize = 1 << sampleSize;
        // Guards against a shift result that is 0 or negative.
        return sampleSize <= 0 ? 1 : sampleSize;
    }


    /**
     * Encodes the 16 UUID bytes as 22 URL-safe Base64 characters, with no padding and no line
     * break.
     */
    public static String generateUuidString() {
        UUID uuid = UUID.randomUUID();
        byte[] uuidBytes = new byte[16];
        ByteBuffer bb = ByteBuffer.wrap(uuidBytes);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return Base64.encodeToString(uuidBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns the current value and advances the counter. After 0xffffff (16777215) it wraps to 1,
     * so IDs stay between 1 and 16777215. The compare-and-set loop retries whenever another thread
     * changed the counter between the read and the write.
     */
    public static int nextSequenceId() {
        int current;

        do {
            current = idSequence.get();
            int next = current + 1;
            if (next > 0xffffff) {
                next = 1;
            }
            if (idSequence.compareAndSet(current, next)) {
                break;
            }
        } while (true);

        return current;
    }


    public static int getMemoryClassBytes(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, so the result is in bytes. Example: 64 gives 67108864.
        return am.getMemoryClass() * 1024 * 1024;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        // An empty task list or a missing top activity throws here, and that case returns false.
        try {
            if (taskList.get(0).topActivity.getPackageName()
                    .equals(context.getPackageName())) {
                return true;
            }
        } catch (Exception e) {
            // do nothing
        }

        return false;
    }

    public static void initLibraries(Context context) {
        a.a();
        a.a(context);
    }

    /**
     * The default is false, so this is true only after markFirstLaunch has written the key.
     */
    public static boolean isFirstLaunch(Context context) {
        return context.getSharedPreferences("com.example.android.timeshutter.shared_preference", Context.MODE_PRIVATE).getBoolean("com.example.android.timeshutter.first_launch_key", false);
    }

    /**
     * apply writes asynchronously, but isFirstLaunch sees the new value at once through the same
     * preferences object.
     */
    public static void markFirstLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.example.android.timeshutter.shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("com.example.android.timeshutter.first_launch_key", true);
        editor.apply();
    }

    /**
     * Below API 18 this uses the system short date format. Otherwise it uses the locale's best
     * pattern for month, day and year, which the SimpleDateFormat formats in the default locale.
     */
    public static DateFormat getDateFormat(Context context) {
        DateFormat dateFormat;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
        } else {
            String format = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMddyyyy");
            dateFormat = new SimpleDateFormat(format);
        }
        return dateFormat;
    }
}
