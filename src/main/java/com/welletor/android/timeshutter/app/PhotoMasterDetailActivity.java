/*
 * Shows the album as one strip of square cells next to a large detail image, and animates both
 * into and out of the photo grid. On fresh creation a pre-draw listener clones the grid's cells
 * from the intent and flies them into strip slots computed around the tapped position, while the
 * detail container slides in from its edge. Scrolling picks the cell under the strip's center,
 * shows its date and loads its medium image into the detail view. The first and last cells are
 * padded so any cell can reach the center. finish() records the visible strip cells and
 * selectedPosition as the result the grid uses for its reverse animation. The orientation, read
 * once, sets the strip's axis: vertical in landscape, horizontal in portrait.
 */
package com.welletor.android.timeshutter.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.android.timeshutter.animation.CellAnimator;
import com.welletor.android.timeshutter.animation.EnterTransitionListener;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.model.CellAnimationInfo;
import com.welletor.android.timeshutter.view.PhotoItemView;
import com.welletor.icv.android.ourtimes.R;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

/**
 * Reacts to strip scrolling to keep the detail view in sync, and to touches on the detail area to
 * show the guideline.
 */
public class PhotoMasterDetailActivity extends BaseAlbumActivity implements
        TwoWayView.OnScrollListener, View.OnTouchListener {

    public static final String TAG = PhotoMasterDetailActivity.class
            .getSimpleName();

    /**
     * Read once in initContent, it picks the axis for all offsets: landscape measures along the
     * list's height, portrait along its width.
     */
    public int orientation;
    /**
     * Each cell's side fills the strip's depth minus a margin on both sides. Example: a depth of
     * 120 with a margin of 8 gives 104.
     */
    public int cellSize;
    public int itemMargin;
    /**
     * Stays at (-1, -1) until the strip's first pre-draw stores its midpoint, which onScroll then
     * probes to find the centered cell.
     */
    Point center = new Point(-1, -1);

    public TwoWayView listView;
    ImageView detailImageView;
    private ImageView guidelineView;
    FrameLayout detailContainer;
    private TextView dateView;
    RelativeLayout rootView;

    /**
     * Stays -1 until onScroll picks a cell, and is returned to the grid as its start position.
     */
    private int selectedPosition = -1;

    /**
     * Filled from the intent for the enter animation, then replaced in finish() with this screen's
     * own cells for the return animation.
     */
    ArrayList<CellAnimationInfo> transitionInfos;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo_master_detail);
        // Set up views
        // root
        rootView = (RelativeLayout) findViewById(R.id.master_detail_root_view);
        // master view
        listView = (TwoWayView) findViewById(R.id.master_view);
        // detail view
        detailContainer = (FrameLayout) findViewById(R.id.detail_container);
        detailImageView = (ImageView) findViewById(R.id.detail_image_view);
        // guide line
        guidelineView = (ImageView) findViewById(R.id.detail_guideline);
        // date
        dateView = (TextView) findViewById(R.id.detail_date_view);
        // 手势
        detailContainer.setOnTouchListener(this);
        // Compute item margin
        Resources res = getResources();
        itemMargin = res.getDimensionPixelSize(R.dimen.photo_cell_margin);
        // Compute photo cell size
        cellSize = res.getDimensionPixelSize(R.dimen.activity_master_detail_master_depth)
                - (itemMargin * 2);
        // Once the list has been laid out, remember its center point
        listView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public final boolean onPreDraw() {
                        listView.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        center.x = listView.getWidth() / 2;
                        center.y = listView.getHeight() / 2;
                        return true;
                    }
                });

        // Animation info
        transitionInfos = getIntent()
                .getParcelableArrayListExtra("com.example.android.timeshutter.extra.album.animated_transition_info");
        // Set list adapter
        listView.setAdapter(cursorAdapter);
        listView.setItemMargin(itemMargin);
        listView.setOnScrollListener(this);
        // Set orientation
        orientation = res.getConfiguration().orientation;
        // The enter animation plays only on a fresh start. A recreated activity shows the strip
        // without it.
        if (savedInstanceState == null) {
            rootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public final boolean onPreDraw() {
                            rootView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            // 动画
                            final RelativeLayout rootLayout = rootView;
                            final TwoWayView listView = PhotoMasterDetailActivity.this.listView;
                            final FrameLayout detailView = detailContainer;
                            final ImageView detailImage = detailImageView;
                            final ArrayList<CellAnimationInfo> infos = PhotoMasterDetailActivity.this.transitionInfos;
                            // Slots for every clone are measured from this tapped position, so it
                            // ends up centered in the strip.
                            final int pos = preferredPosition;
                            // 动画层
                            RelativeLayout overlayLayout = new RelativeLayout(
                                    PhotoMasterDetailActivity.this);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.addRule(
                                    RelativeLayout.ALIGN_PARENT_TOP,
                                    RelativeLayout.TRUE);
                            layoutParams.addRule(
                                    RelativeLayout.ALIGN_PARENT_LEFT,
                                    RelativeLayout.TRUE);
                            overlayLayout.setLayoutParams(layoutParams);
                            rootLayout.addView(overlayLayout);
                            int[] overlayLoc = new int[2];
                            overlayLayout.getLocationOnScreen(overlayLoc);
                            List<Animator> animators = new ArrayList<Animator>();
                            // Unlike the grid's return path, every info gets a clone, because
                            // targets are computed from positions instead of looked up among
                            // laid-out children.
                            for (CellAnimationInfo info : infos) {
                                // 创建动画图片
                                ImageView imageView = new ImageView(
                                        PhotoMasterDetailActivity.this);
                                layoutParams = new RelativeLayout.LayoutParams(
                                        info.width, info.height);
                                layoutParams.addRule(
                                        RelativeLayout.ALIGN_PARENT_TOP,
                                        RelativeLayout.TRUE);
                                layoutParams.addRule(
                                        RelativeLayout.ALIGN_PARENT_LEFT,
                                        RelativeLayout.TRUE);
                                layoutParams.setMargins(info.left - overlayLoc[0],
                                        info.top - overlayLoc[1],
                                        overlayLayout.getWidth()
                                                - (info.left - overlayLoc[0])
                                                - info.width,
                                        overlayLayout.getHeight()
                                                - (info.top - overlayLoc[1])
                                                - info.height);
                                imageView.setLayoutParams(layoutParams);
                                imageView
                                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Clones decode synchronously at the small thumbnail size to match
                                // the strip's cells.
                                Bitmap bitmap = ImageLoader
                                        .getInstance()
                                        .loadImageSync(info.imageUrl,
                                                new ImageSize(
                                                        ImageConfig
                                                                .getSmallThumbnailSize(),
                                                        ImageConfig
                                                                .getSmallThumbnailSize()));
                                imageView.setImageBitmap(bitmap);
                                overlayLayout.addView(imageView);
                                // animate
                                // Target cell position on screen inside the list
                                int[] listLoc = new int[2];
                                listView.getLocationOnScreen(listLoc);
                                // The signed distance along the strip from the tapped cell's slot.
                                // Example: info.position 7, pos 5, cellSize 104, margin 8 give 2 ×
                                // 112 = 224.
                                int cellOffset = (info.position - pos)
                                        * (cellSize + itemMargin);
                                // Along the strip the target is the list origin plus centerOffset
                                // plus cellOffset, and across it the target is one itemMargin in.
                                // The clone's own position is subtracted, and half the size
                                // difference is added so centers line up under the default center
                                // pivot.
                                PropertyValuesHolder trans_x = PropertyValuesHolder
                                        .ofFloat(
                                                "translationX",
                                                (orientation == Configuration.ORIENTATION_LANDSCAPE ? (listLoc[0] + itemMargin)
                                                        : (listLoc[0] + centerOffset() + cellOffset))
                                                        - info.left
                                                        + ((cellSize - info.width) / 2));
                                PropertyValuesHolder trans_y = PropertyValuesHolder
                                        .ofFloat(
                                                "translationY",
                                                (orientation == Configuration.ORIENTATION_LANDSCAPE ? (listLoc[1] + centerOffset() + cellOffset)
                                                        : (listLoc[1] + itemMargin))
                                                        - info.top
                                                        + ((cellSize - info.height) / 2));
                                // Both axes scale to cellSize, so clones of any shape end as the
                                // strip's square cells.
                                PropertyValuesHolder scale_x = PropertyValuesHolder
                                        .ofFloat("scaleX", (float) cellSize
                                                / info.width);
                                PropertyValuesHolder scale_y = PropertyValuesHolder
                                        .ofFloat("scaleY", (float) cellSize
                                                / info.height);
                                ObjectAnimator animator = ObjectAnimator
                                        .ofPropertyValuesHolder(imageView,
                                                trans_x, trans_y, scale_x,
                                                scale_y);
                                animator.setDuration(500);
                                animators.add(animator);
                                // detail animate
                                if (info.position == pos) {
                                    bitmap = ImageLoader.getInstance().loadImageSync(
                                            info.imageUrl,
                                            new ImageSize(ImageConfig
                                                    .getMediumThumbnailSize(),
                                                    ImageConfig
                                                            .getMediumThumbnailSize()));
                                    detailImage.setImageBitmap(bitmap);
                                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        detailView
                                                .setTranslationX(-detailView
                                                        .getWidth());
                                    } else {
                                        detailView.setTranslationY(-detailView
                                                .getHeight());
                                    }
                                    detailView.setAlpha(0);
                                    // animate
                                    PropertyValuesHolder detail_trans_x = orientation == Configuration.ORIENTATION_LANDSCAPE ? PropertyValuesHolder
                                            .ofFloat("translationX", 0f)
                                            : PropertyValuesHolder.ofFloat(
                                            "translationY", 0f);
                                    PropertyValuesHolder detail_alpha = PropertyValuesHolder
                                            .ofFloat("alpha", 1f);
                                    ObjectAnimator detail_animator = ObjectAnimator
                                            .ofPropertyValuesHolder(detailView,
                                                    detail_trans_x,
                                                    detail_alpha);
                                    detail_animator.setDuration(500);
                                    animators.add(detail_animator);
                                }
                            }
                            // 播放
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playTogether(animators);
                            // The listener receives the strip, the root and the overlay.
                            animatorSet.addListener(new EnterTransitionListener(
                                    listView, rootLayout, overlayLayout));
                            animatorSet.start();
                            // Returning true lets this first frame draw with the overlay and
                            // starting values in place.
                            return true;
                        }
                    });
        }
        // 加载
        if (album.templateUid != null) {
            // 加载参考线
            if (LocalContentDao.loadAlbumTemplate(this, album)) {
                ImageLoader
                        .getInstance()
                        .displayImage(LocalPathManager.getInstance().getEdgeImageFileUrl(
                                album.template),
                                new ImageViewAware(guidelineView), ImageConfig.noDiskOptions,
                                new ImageSize(ImageConfig
                                        .getMediumThumbnailSize(), ImageConfig
                                        .getMediumThumbnailSize()), null, null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The grid's select action does not apply here. super must have put the item in the menu,
        // because findItem's result is used directly.
        menu.findItem(R.id.photo_grid_menu_select).setVisible(false);
        return true;
    }

    @Override
    public void finish() {
        // Each visible strip cell becomes one transition info; child index i - firstPos maps an
        // adapter position to its view.
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        // 动画信息
        ArrayList<CellAnimationInfo> infos = new ArrayList<CellAnimationInfo>();
        for (int i = firstPos; i <= lastPos; i++) {
            PhotoItemView itemView = ((PhotoItemView) listView.getChildAt(i
                    - firstPos));
            long id = listView.getItemIdAtPosition(i);
            Photo photo = itemView.getPhoto();
            infos.add(new CellAnimationInfo(id, i, LocalPathManager
                    .getInstance().getCroppedFileUrl(photo), itemView
                    .getImageView()));
        }
        transitionInfos = infos;
        Intent result = new Intent();
        result.putExtra("com.example.android.timeshutter.extra.album.animated_transition_info",
                transitionInfos);
        // This becomes the grid's start position. The grid jumps there only if that cell is
        // off-screen.
        result.putExtra("com.example.android.timeshutter.extra.preferred_start_position", selectedPosition);
        setResult(RESULT_OK, result);
        super.finish();
        // The window animation is turned off after super.finish(), so the grid's clone animation
        // is the only visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onScrollStateChanged(int scrollState) {
        // Only while per-cell dates are hidden: touch scrolling fades the date in, idle fades it
        // out, and a fling leaves it alone.
        if (!showDate) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                CellAnimator.fadeIn(dateView);
            } else if (scrollState == SCROLL_STATE_IDLE) {
                CellAnimator.fadeOut(dateView);
            }
        }
    }

    @Override
    public final void onScroll(int scrollOffset) {
        // Only positive offsets change the selection.
        if (scrollOffset>0) {
            // Cell under the list center; if the center falls into the gap, look just past it
            int index = listView.pointToPosition(center.x, center.y);
            // pointToPosition gives -1 when the center lands in the gap between cells, so the
            // probe moves itemMargin+1 along the strip. Example: center.y 400 with a margin of 8
            // probes y 409, just past an 8 px gap.
            if (index==-1) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    index = listView.pointToPosition(center.x, center.y+itemMargin+1);
                } else {
                    index = listView.pointToPosition(center.x+itemMargin+1, center.y);
                }
            }
            // Work happens only when the centered cell changes, so the detail image is not
            // reloaded on every scroll event.
            if (selectedPosition!=index) {
                PhotoItemView itemView = ((PhotoItemView) listView.getChildAt(index-listView.getFirstVisiblePosition()));
                String dateStr = itemView.getFormattedDateString();
                if (dateStr != null) {
                    dateView.setText(dateStr);
                }
                ImageLoader.getInstance().displayImage(LocalPathManager.getInstance().getCroppedFileUrl(
                        itemView.getPhoto()),
                        new ImageViewAware(detailImageView), ImageConfig.defaultOptions,
                        new ImageSize(ImageConfig
                                .getMediumThumbnailSize(), ImageConfig
                                .getMediumThumbnailSize()), null, null);
                selectedPosition = index;
            }
        }
    }

    @Override
    public final void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        int loaderId = loader.getId();
        if (loaderId == 0) {
            // Passing centerOffset as the offset puts the preferred cell in the middle of the
            // strip. The value is used once, then reset.
            if (preferredPosition >= 0) {
                listView.setSelectionFromOffset(preferredPosition, centerOffset());
                preferredPosition = -1;
            } else if (resultOk) {
                // Posted so the last index is read after the adapter has the new cursor, then that
                // cell is centered.
                listView.post(new Runnable() {
                    @Override
                    public final void run() {
                        listView.setSelectionFromOffset(
                                cursorAdapter.getCount() - 1,
                                centerOffset());
                    }
                }); // 滚动到最后
                resultOk = false;
            }
        }
    }

    @Override
    protected final void applyShowDate() {
        super.applyShowDate();
        // Any running fade is cancelled first, or its end value would overwrite the alpha set
        // here.
        dateView.animate().cancel();
        dateView.setAlpha(showDate ? 1 : 0);
    }

    @Override
    protected final PhotoItemView createPhotoItemView(Context context) {
        // Cells start at 0×0; bindPhotoItem gives them their real size.
        return new PhotoItemView(context, new TwoWayView.LayoutParams(0, 0));
    }

    @Override
    protected final void bindPhotoItem(PhotoItemView itemView,
                                       Context context, Cursor cursor, boolean bindData) {
        // bindData is ignored, so the photo is always bound. The id comparisons below need it.
        super.bindPhotoItem(itemView, context, cursor, true);
        // Bind layout
        Photo photo = itemView.getPhoto();
        Long photoId = photo.photoId;
        // The first and last items are found by id. They are edgeOffset long along the strip, with
        // content pushed toward the inner end. Example: a list height of 600 and a cell of 104
        // give a centerOffset of 248 and an edgeOffset of 352. The content then spans 248–352,
        // centered at 300.
        if (photoId == cursorAdapter.getItemId(0)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyCellLayout(itemView, cellSize, edgeOffset(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
                applyCellLayout(itemView, edgeOffset(), cellSize,
                        Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        } else if (photoId == cursorAdapter.getItemId(cursorAdapter
                .getCount() - 1)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyCellLayout(itemView, cellSize, edgeOffset(),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else {
                applyCellLayout(itemView, edgeOffset(), cellSize,
                        Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        } else if (itemView.getWidth() != cellSize
                || itemView.getHeight() != cellSize) {
            applyCellLayout(itemView, cellSize, cellSize, Gravity.CENTER);
        }
    }

    // Resizes a cell and places its content with the given gravity
    private static void applyCellLayout(FrameLayout itemView, int width,
                                        int height, int gravity) {
        // The item's existing layout params are changed in place, and requestLayout makes the new
        // size and gravity take effect.
        TwoWayView.LayoutParams lp = (TwoWayView.LayoutParams) itemView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        FrameLayout contentView = (FrameLayout) itemView
                .findViewById(R.id.photo_item_content_view);
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
        contentLayoutParams.gravity = gravity;
        itemView.requestLayout();
    }

    // Length of the first and last cells, padded so they can reach the center
    private int edgeOffset() {
        // The padding before or after an edge cell's content is exactly what it needs to sit at
        // the strip's center.
        return centerOffset() + cellSize;
    }

    // Offset that puts a cell in the middle of the list
    public final int centerOffset() {
        // The start of a centered cell along the strip. Example: a width of 600 in portrait with a
        // cell of 104 gives 248.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? (listView.getHeight() - cellSize) / 2
                : (listView.getWidth() - cellSize) / 2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Press shows the template guideline and release hides it over 200 ms. Returning true on
        // the press keeps the rest of the gesture coming here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            guidelineView.animate().setDuration(200).alpha(0f);
            handled = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            guidelineView.animate().alpha(1f).setDuration(200);
            handled = true;
        }
        return handled;
    }
}
