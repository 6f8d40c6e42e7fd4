package com.welletor.android.timeshutter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.FileUtils;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.android.timeshutter.model.filter.EdgeDetectionEffect;
import com.welletor.android.timeshutter.model.filter.RenderScriptException;
import com.welletor.android.timeshutter.view.MultiTouchImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one place a picture becomes an album photo. A camera shot arrives with its Photo and JPEG
 * bytes; a picked or shared image is read from its URI and gets its Photo from
 * fillPhotoMetadata. After decode, either cropToView (the crop screen) or rotate (imports) makes
 * the square crop and saves the original bytes, the crop, its guideline and the photo row.
 */
public final class PhotoImporter {

    private final Context context;
    private final Album album;
    private Photo photo;
    /**
     * The bytes as read or shot. They are saved unchanged beside the crop, and EXIF rotation and
     * date are read from them rather than from the bitmap.
     */
    private byte[] imageData;
    private Bitmap bitmap;
    /**
     * Set by decode. transform divides by it so the stored matrix starts from the original image's
     * pixels; it stays 1 until decode runs.
     */
    private int sampleSize = 1;

    /**
     * For a picked or shared image: loadImageData and fillPhotoMetadata come next.
     */
    public PhotoImporter(Context context, Album album) {
        this.context = context;
        this.album = album;
    }

    /**
     * For a camera shot, whose photo already carries its metadata.
     */
    public PhotoImporter(Context context, Album album, Photo photo, byte[] jpegData) {
        this.context = context;
        this.album = album;
        this.photo = photo;
        this.imageData = jpegData;
    }

    /**
     * Reads all bytes behind the URI through the content resolver.
     */
    public void loadImageData(Uri uri) throws IOException {
        final InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            FileUtils.copyStream(input, output);
            imageData = output.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * Makes a new photo of this album for the loaded image, taken at its EXIF original date when
     * it has one, else now.
     */
    public void fillPhotoMetadata() {
        final long now = System.currentTimeMillis();
        photo = new Photo();
        photo.uid = ShutterUtils.generateUuidString();
        photo.albumUid = album.uid;
        final long exifDate = getExifDateTaken();
        // Without an EXIF date, exifDate is -1. A date before 1970 parses to a negative value and
        // also falls back to now.
        photo.dateTaken = exifDate >= 0 ? exifDate : now;
        photo.dateAdded = now;
        photo.dateTrashed = -1L;
        photo.onDisk = true;
        photo.source = 0;
    }

    /**
     * An album in TemplateMode.FIRST without a template takes this photo as its template once the
     * photo is saved.
     */
    public void ensureAlbumTemplate() {
        // This only sets the flag. save reads it, so this must run before cropToView or rotate.
        if (album.templateMode == TemplateMode.FIRST && TextUtils.isEmpty(album.templateUid)) {
            photo.template = true;
        }
    }

    /**
     * Decodes the image at a sample size suited to the screen.
     */
    public void decode() throws ImageDecodeException {
        sampleSize = ShutterUtils.calculateSampleSize(imageData, ShutterUtils.getScreenSize(context));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        // BitmapFactory returns null, not an exception, for bytes it cannot decode.
        if (bitmap == null) {
            throw new ImageDecodeException("Cannot decode image of " + imageData.length + " bytes");
        }
    }

    /**
     * The EXIF orientation as clockwise degrees: 0, 90, 180 or 270.
     */
    public int getRotation() {
        try {
            final ExifInterface exif = new ExifInterface(new ByteArrayInputStream(imageData));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations, and an absent tag, all count as upright.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public Photo getPhoto() {
        return photo;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Keeps what the view shows of the bitmap in its centred square on the shorter side, the box
     * the view first fits the image's square into, at the bitmap's own resolution.
     */
    public void cropToView(MultiTouchImageView view) {
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int side = Math.min(viewWidth, viewHeight);

        // Maps bitmap pixels to the drawable's bounds and on to the view, then the view's square
        // to the output.
        final Matrix matrix = new Matrix(view.getImageMatrix());
        // The drawable's intrinsic size may differ from the bitmap's. A 1000 px wide drawable over
        // a 500 px bitmap gives a factor of 2.
        matrix.preScale((float) view.getDrawable().getIntrinsicWidth() / bitmap.getWidth(),
                (float) view.getDrawable().getIntrinsicHeight() / bitmap.getHeight());
        final float[] values = new float[9];
        matrix.getValues(values);
        // The length of the matrix's first column is the zoom whatever the rotation. A 2x zoom
        // turned 90 degrees has MSCALE_X 0 and MSKEW_Y 2, which gives 2.
        final float viewScale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        // One output pixel per bitmap pixel: a 1080 px square at zoom 2.7 gives 400. The floor of
        // 1 keeps createBitmap from getting a zero side.
        final int outputSize = Math.max(1, Math.round(side / viewScale));
        // Moves the centred square to the origin. A 1080 x 1920 view shifts up by 420.
        matrix.postTranslate(-(viewWidth - side) / 2f, -(viewHeight - side) / 2f);
        matrix.postScale((float) outputSize / side, (float) outputSize / side);

        save(transform(matrix, outputSize));
    }

    /**
     * The import path's last step: the centred square of the bitmap, turned upright by its EXIF
     * rotation.
     */
    public void rotate() {
        final int outputSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final Matrix matrix = new Matrix();
        // Order matters: centre on the origin, rotate about it, then centre in the output. A 4000
        // x 3000 bitmap turned 90 degrees gives a 3000 square, and its long side is cut.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(getRotation());
        matrix.postTranslate(outputSize / 2f, outputSize / 2f);

        save(transform(matrix, outputSize));
    }

    /**
     * Draws the bitmap through the matrix onto a new square of the given side. The photo keeps
     * the matrix from the original image's pixels to the crop.
     */
    private Bitmap transform(Matrix matrix, int outputSize) {
        final Bitmap cropped = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
        // Filtering smooths the scaled draw. Output pixels the bitmap does not cover stay
        // transparent.
        new Canvas(cropped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

        final Matrix fromOriginal = new Matrix(matrix);
        // Undoes the decode sampling. With sampleSize 4, original pixel 4000 maps to decoded pixel
        // 1000 before the crop matrix applies.
        fromOriginal.preScale(1f / sampleSize, 1f / sampleSize);
        photo.setMatrix(fromOriginal);
        return cropped;
    }

    /**
     * Writes the three files under the photo's assigned paths and inserts its row; a template
     * photo then becomes the album's template, and the album is saved.
     */
    private void save(Bitmap cropped) {
        // Paths are assigned first because savePhoto writes under them.
        MediaFiles.assignPhotoPaths(album, photo);
        MediaFiles.savePhoto(photo, imageData, cropped, createGuideline(cropped));
        // The photo row is stored before the album points at it as its template.
        LocalContentDao.insertPhoto(context, photo);
        if (photo.template) {
            album.templateUid = photo.uid;
            album.template = photo;
            LocalContentDao.updateAlbum(context, album);
        }
    }

    /**
     * The edge image of the crop, or null when RenderScript is unavailable.
     */
    private Bitmap createGuideline(Bitmap cropped) {
        try {
            return new EdgeDetectionEffect(context).apply(cropped);
        } catch (RenderScriptException e) {
            return null;
        }
    }

    /**
     * Milliseconds of the EXIF original date (or, lacking it, the file date) in local time, or -1.
     */
    private long getExifDateTaken() {
        try {
            final ExifInterface exif = new ExifInterface(new ByteArrayInputStream(imageData));
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (dateTime == null) {
                dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (dateTime == null) {
                return -1;
            }
            // Parsed in the device's default time zone; Locale.US keeps the digits and separators
            // fixed.
            final Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime);
            return date.getTime();
        } catch (IOException e) {
            return -1;
        } catch (ParseException e) {
            return -1;
        }
    }
}
