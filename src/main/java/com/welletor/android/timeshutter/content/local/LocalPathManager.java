package com.welletor.android.timeshutter.content.local;

import android.text.TextUtils;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;

import java.io.File;

/**
 * Shared manager of paths in the app's local storage
 */
public final class LocalPathManager {

    /**
     * The instance is created eagerly when the class loads, so getInstance never returns null and
     * every caller shares one rootPath.
     */
    private static LocalPathManager instance = new LocalPathManager();

    /**
     * Absolute root of app storage. It stays null until setRootPath is called.
     */
    protected String rootPath;

    public static LocalPathManager getInstance() {
        return instance;
    }

    /**
     * Set the root path of app local storage
     *
     * @param path root path
     */
    public final void setRootPath(String path) {
        this.rootPath = path;
    }

    /**
     * Get the root path of app local storage
     *
     * @return root path
     */
    public final String getRootPath() {
        return rootPath;
    }

    public final String getOriginalFilePath(Photo photo) {
        // The root is joined with the stored relative path; for example, root /r and
        // original_file_path a/b.jpg give /r/a/b.jpg. Unlike the album methods, rootPath is not
        // checked here.
        if ((photo == null) || (photo.originalFilePath == null)) {
            throw new IllegalArgumentException("album should have original file path set");
        }
        return rootPath + File.separator + photo.originalFilePath;
    }

    public final String getCroppedFilePath(Photo photo) {
        if ((photo == null) || (photo.croppedFilePath == null)) {
            throw new IllegalArgumentException("album should have cropped file path set");
        }
        return rootPath + File.separator + photo.croppedFilePath;
    }

    public final String getEdgeImageFilePath(Photo photo) {
        if ((photo == null) || (photo.edgeImagePath) == null) {
            throw new IllegalArgumentException("album should have edge image file path set");
        }
        return rootPath + File.separator + photo.edgeImagePath;
    }

    private static String toFileUrl(String filePath) {
        return "file://" + filePath;
    }

    public final String getCroppedFileUrl(Photo photo) {
        return toFileUrl(getCroppedFilePath(photo));
    }

    public final String getEdgeImageFileUrl(Photo photo) {
        return toFileUrl(getEdgeImageFilePath(photo));
    }

    public final String getOriginalAlbumPath(Album album) {
        // The relative-path call checks the root and uid first, so this throws before anything is
        // concatenated.
        return rootPath + File.separator + getOriginalAlbumRelativePath(album);
    }

    public final String getCroppedAlbumPath(Album album) {
        return rootPath + File.separator + getCroppedAlbumRelativePath(album);
    }

    public final String getGuidelineAlbumPath(Album album) {
        return rootPath + File.separator + getGuidelineAlbumRelativePath(album);
    }

    public final String getExportAlbumPath(Album album) {
        return rootPath + File.separator + getExportAlbumRelativePath(album);
    }

    /**
     * A null or empty title falls back to "TimeShutter". Any other title is used as the file name,
     * with its path separators replaced so the file stays in the export folder.
     */
    public final String getVideoPath(Album album) {
        requireRootPath();
        // The uid check runs here before album.title is read, so a null album fails with
        // IllegalArgumentException.
        requireUid(album);

        String title = album.title;
        if (TextUtils.isEmpty(title)) {
            title = "TimeShutter";
        }
        // For example, root /r, uid u1 and title "Trip/2" give /r/photos/export/u1/Trip_2.mp4.
        return rootPath + File.separator + getExportAlbumRelativePath(album) + File.separator + title.replace(File.separatorChar, '_') + ".mp4";
    }

    /**
     * Same layout and title fallback as getVideoPath, with a .gif extension.
     */
    public final String getGifPath(Album album) {
        requireRootPath();
        requireUid(album);

        String title = album.title;
        if (title == null || title.isEmpty()) {
            title = "TimeShutter";
        }
        return rootPath + File.separator + getExportAlbumRelativePath(album) + File.separator + title.replace(File.separatorChar, '_') + ".gif";
    }

    public final String getOriginalAlbumRelativePath(Album album) {
        requireRootPath();
        requireUid(album);
        // For example, uid u1 gives photos/original/u1. The root must still be set, even though it
        // is not part of the result.
        return "photos" + File.separator + "original" + File.separator + album.uid;
    }

    public final String getCroppedAlbumRelativePath(Album album) {
        requireRootPath();
        requireUid(album);
        return "photos" + File.separator + "cropped" + File.separator + album.uid;
    }

    public final String getGuidelineAlbumRelativePath(Album album) {
        requireRootPath();
        requireUid(album);
        return "photos" + File.separator + "guideline" + File.separator + album.uid;
    }

    private String getExportAlbumRelativePath(Album album) {
        requireRootPath();
        requireUid(album);
        return "photos" + File.separator + "export" + File.separator + album.uid;
    }

    private static void requireUid(Album album) {
        if ((album == null) || (album.uid == null)) {
            throw new IllegalArgumentException("album should have uid set");
        }
    }

    private void requireRootPath() {
        if (rootPath == null) {
            throw new IllegalStateException("rootPath should not be null");
        }
    }
}
