/*
 * Maps albums and photos to their files on disk through LocalPathManager, which supplies four
 * per-album directories: original, cropped, guideline and export. assignPhotoPaths fills a photo's
 * relative path fields from its uid. savePhoto writes the raw capture, the cropped JPEG and an
 * optional guideline PNG, and the delete methods remove those same files and directories. Export
 * outputs are located by file suffix in the export directory.
 */
package com.welletor.android.timeshutter.content.local;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaFiles {
    public static final String TAG = MediaFiles.class.getSimpleName();

    private MediaFiles() {}

    /**
     * Returns the first .gif in the album's export directory, or null when there is none or the
     * directory is absent.
     */
    public static File getGifFile(Album album) {
        return findFile(LocalPathManager.getInstance().getExportAlbumPath(album), ".gif");
    }

    /**
     * Uses the same lookup as getGifFile, with the .mp4 suffix.
     */
    public static File getVideoFile(Album album) {
        return findFile(LocalPathManager.getInstance().getExportAlbumPath(album), ".mp4");
    }

    /**
     * Removes all four album directories with their contents; a directory that does not exist is
     * skipped.
     */
    public static void deleteAlbumFiles(Album album) {
        FileUtils.deleteRecursively(LocalPathManager.getInstance().getOriginalAlbumPath(album));
        FileUtils.deleteRecursively(LocalPathManager.getInstance().getCroppedAlbumPath(album));
        FileUtils.deleteRecursively(LocalPathManager.getInstance().getGuidelineAlbumPath(album));
        FileUtils.deleteRecursively(LocalPathManager.getInstance().getExportAlbumPath(album));
    }

    /**
     * Deletes one photo's raw, edge-image and cropped files. Missing files are skipped, and the
     * album directories are left in place.
     */
    public static void deletePhotoFiles(Photo photo) {
        LocalPathManager m = LocalPathManager.getInstance();
        FileUtils.deleteFile(m.getOriginalFilePath(photo));
        FileUtils.deleteFile(m.getEdgeImageFilePath(photo));
        FileUtils.deleteFile(m.getCroppedFilePath(photo));
    }

    /**
     * Creates any missing album directory as a side effect. The && chain stops at the first
     * failure, so later directories are not attempted. The result is true only when all four
     * directories exist afterwards.
     */
    public static boolean albumFilesExist(Album album) {
        LocalPathManager m = LocalPathManager.getInstance();
        return FileUtils.ensureDirectory(m.getCroppedAlbumPath(album)) &&
                FileUtils.ensureDirectory(m.getOriginalAlbumPath(album)) &&
                FileUtils.ensureDirectory(m.getGuidelineAlbumPath(album)) &&
                FileUtils.ensureDirectory(m.getExportAlbumPath(album));
    }

    public static void savePhoto(Photo photo, byte[] rawData, Bitmap croppedPhoto, Bitmap guideline) {
        LocalPathManager m = LocalPathManager.getInstance();

        // Save raw data
        String originalFilePath = m.getOriginalFilePath(photo);
        File pictureFile = new File(originalFilePath);
        File parentDir = pictureFile.getParentFile();
        // Only the raw file's parent directory is created here. The cropped and guideline
        // directories must already exist for their saves below to succeed.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            fos.write(rawData);
        } catch (FileNotFoundException e) {
            com.c.a.d.a(e);
        } catch (IOException e) {
            com.c.a.d.a(e);
        } finally {
            // Closed also when the write failed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    com.c.a.d.a(e);
                }
            }
        }

        // Saved as JPEG so the file can carry the EXIF date copied in the next step.
        FileUtils.saveBitmap(m.getCroppedFilePath(photo), croppedPhoto, Bitmap.CompressFormat.JPEG);

        // Must run after both files are written. It reads the date tag from the raw file's EXIF
        // and writes it into the cropped JPEG, which Bitmap.compress produces without that tag.
        // Nothing is saved when the raw file has no date.
        try {
            ExifInterface origExif = new ExifInterface(m.getOriginalFilePath(photo));
            ExifInterface newExif = new ExifInterface(m.getCroppedFilePath(photo));
            String dateTime = origExif.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTime != null) {
                newExif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
                newExif.saveAttributes();
            }
        } catch (IOException e) {
            com.c.a.d.a(e);
        }

        // The guideline is optional, and passing null skips the PNG.
        if (guideline != null) {
            FileUtils.saveBitmap(m.getEdgeImageFilePath(photo), guideline, Bitmap.CompressFormat.PNG);
        }
    }

    /**
     * Throws IllegalStateException unless both uids are set. The paths are relative to the album
     * folders; for example, uid "p7" gets p7.jpg in the original and cropped folders and p7.png in
     * the guideline folder.
     */
    public static void assignPhotoPaths(Album album, Photo photo) {
        if (album.uid == null || photo.uid == null) {
            throw new IllegalStateException("album and photo should have uid set already");
        }

        String photoUid = photo.uid;
        LocalPathManager m = LocalPathManager.getInstance();
        photo.originalFilePath = m.getOriginalAlbumRelativePath(album) + File.separator + photoUid + ".jpg";
        photo.croppedFilePath = m.getCroppedAlbumRelativePath(album) + File.separator + photoUid + ".jpg";
        photo.edgeImagePath = m.getGuidelineAlbumRelativePath(album) + File.separator + photoUid + ".png";
    }

    private static File findFile(String dirPath, String suffix) {
        File dir = new File(dirPath);
        // listFiles returns null when the path is not a readable directory, hence the null check.
        // When several files match, listFiles does not define which one comes first.
        File[] foundFiles = dir.listFiles(new SuffixFilter(suffix));
        if (foundFiles != null && foundFiles.length > 0) {
            return foundFiles[0];
        }
        return null;
    }
}
