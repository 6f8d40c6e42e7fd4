package com.welletor.android.timeshutter.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.PhotoContract;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.icv.android.ourtimes.R;

import java.util.List;

/**
 * Square album cell: the album's title, its photo count and one of its photos. The photos are the
 * frames, oldest first as in the photo grid; a horizontal scrub steps through them. While the cell
 * is on screen it reloads its photos whenever the photos change.
 */
public class AlbumFrameView extends FrameLayout implements ScrubListener {

    private ImageView imageView;
    private TextView titleView;
    private TextView countView;

    private Album album;
    private List<Photo> frames;
    private int currentFrameIndex;
    private boolean shouldMoveToNewPosition;
    private AlbumPositionListener positionListener;

    /**
     * Horizontal pixels per frame step, and the part of the drag not yet turned into a step.
     */
    private final float scrubStep;
    private float scrubDistance;

    /**
     * The Handler binds to the looper of the thread that builds the view, so the cell must be
     * created on the main thread, where onChange then runs.
     */
    private final ContentObserver photosObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (album != null) {
                // Re-queries and keeps the shown frame. If the photos shrank past that index,
                // setAlbum falls back to the newest frame.
                setAlbum(album, currentFrameIndex);
            }
        }
    };

    public AlbumFrameView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_album, this, true);
        imageView = (ImageView) findViewById(R.id.album_item_image_view);
        titleView = (TextView) findViewById(R.id.album_item_title_view);
        countView = (TextView) findViewById(R.id.album_item_count_view);
        // Must be positive, because onScrub divides the drag by it.
        scrubStep = getResources().getDimension(R.dimen.album_scrub_step);
        // Tints the cell while it is selected (activated) or pressed, as photo cells are.
        setForeground(getResources().getDrawable(R.drawable.photo_item_foreground));
    }

    public void setPositionListener(AlbumPositionListener listener) {
        positionListener = listener;
    }

    /**
     * Shows the album at the given frame. A position outside the frames, or a pending move after
     * a new shot, shows the newest frame.
     */
    public void setAlbum(Album album, int position) {
        this.album = album;
        // Only photos on disk, oldest first, so index 0 is the oldest frame and count - 1 the
        // newest.
        frames = LocalContentDao.queryPhotos(getContext(), "album_uid = ? AND on_disk = ?",
                new String[]{album.uid, "1"}, "date_taken ASC");
        // The album now holds the same list object that this cell scrubs through.
        album.photos = frames;
        final int count = frames.size();
        // A null or empty title shows the untitled-album name.
        titleView.setText(TextUtils.isEmpty(album.title)
                ? getContext().getString(R.string.untiled_album_name) : album.title);
        countView.setText(getResources().getQuantityString(R.plurals.album_photo_count, count, count));
        // For example, position 5 with 3 frames shows frame 2. An empty album gives -1, which
        // showFrame treats as empty.
        if (shouldMoveToNewPosition || position < 0 || position >= count) {
            position = count - 1;
        }
        // The pending move is used up by this one call, even when it changed nothing.
        shouldMoveToNewPosition = false;
        showFrame(position);
    }

    private void showFrame(int index) {
        // With no frames the index resets to 0 and the listener is not told.
        if (frames.isEmpty()) {
            currentFrameIndex = 0;
            imageView.setImageDrawable(null);
            return;
        }
        currentFrameIndex = index;
        ImageLoader.getInstance().displayImage(LocalPathManager.getInstance().getCroppedFileUrl(frames.get(index)),
                new ImageViewAware(imageView),
                ImageConfig.defaultOptions,
                new ImageSize(ImageConfig.getMediumThumbnailSize(),
                        ImageConfig.getMediumThumbnailSize()),
                null, null);
        // Told on every shown frame, including reloads from photosObserver, so the listener sees
        // observer-driven changes too.
        if (positionListener != null) {
            positionListener.onAlbumPositionUpdated(album, index);
        }
    }

    public boolean isEmptyAlbum() {
        // Also true before the first setAlbum, when frames is still null.
        return frames == null || frames.isEmpty();
    }

    public int getCurrentFrameIndex() {
        return currentFrameIndex;
    }

    public Album getAlbum() {
        return album;
    }

    /**
     * With true, the next setAlbum shows the newest frame whatever position it is given.
     */
    public void setShouldMoveToNewPosition(boolean move) {
        shouldMoveToNewPosition = move;
    }

    @Override
    public void onScrubStart() {
        scrubDistance = 0;
    }

    /**
     * Every scrubStep pixels step one frame: rightwards to newer, leftwards to older, stopping
     * at the first and last frame.
     */
    @Override
    public void onScrub(float dx) {
        if (isEmptyAlbum()) {
            return;
        }
        scrubDistance += dx;
        // The cast truncates toward zero. With scrubStep 20, drags of 15 then 30 make 45, which is
        // 2 steps with 5 left over. A drag of -45 gives -2 steps with -5 left over.
        final int steps = (int) (scrubDistance / scrubStep);
        if (steps != 0) {
            // All steps are removed even when the clamp below cuts them short. Dragging past the
            // first or last frame therefore builds no reserve to undo first.
            scrubDistance -= steps * scrubStep;
            final int index = Math.max(0, Math.min(frames.size() - 1, currentFrameIndex + steps));
            if (index != currentFrameIndex) {
                showFrame(index);
            }
        }
    }

    @Override
    public void onScrubEnd() {
        scrubDistance = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square cells: the height follows the column width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // true also notifies for URIs below CONTENT_URI, such as a single photo. The observer is
        // registered only while attached, so off-screen cells never reload.
        getContext().getContentResolver().registerContentObserver(PhotoContract.CONTENT_URI, true, photosObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super, so no reload reaches a detached cell.
        getContext().getContentResolver().unregisterContentObserver(photosObserver);
        super.onDetachedFromWindow();
    }
}
