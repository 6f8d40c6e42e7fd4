/*
 * Shows an album's photos in a multi-select grid and runs the animated hand-off to and from the
 * master-detail screen. The grid draws from the inherited cursorAdapter and shares one
 * PhotoSelectionCallback, which serves as its multi-choice listener and also as the action mode
 * started from the menu. Tapping a cell outside action mode packs the visible cells' screen
 * geometry into an intent and starts PhotoMasterDetailActivity with request code 269377. When that
 * request returns, onActivityResult clones the returned cells as images in an overlay and flies
 * them back onto their grid cells while the grid grows and fades to full size. Results from loader
 * 0 scroll the grid to a pending position or, after a successful result, to the last photo.
 */
package com.welletor.android.timeshutter.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ui.selection.PopupList;
import com.dafruits.android.library.widgets.ExtendedGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.welletor.android.timeshutter.animation.CellAnimator;
import com.welletor.android.timeshutter.animation.ExitTransitionListener;
import com.welletor.android.timeshutter.model.CellAnimationInfo;
import com.welletor.android.timeshutter.view.PhotoItemView;
import com.welletor.icv.android.ourtimes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for taps on its own grid and, through OnPositionChangedListener, fills a floating date
 * label while per-cell dates are hidden.
 */
public class PhotoGridActivity extends BaseAlbumActivity implements
        AdapterView.OnItemClickListener, ExtendedGridView.OnPositionChangedListener {

    public static final String TAG = PhotoGridActivity.class.getSimpleName();

    ExtendedGridView gridView;
    /**
     * Holds the action-mode flag, the two selection maps that survive recreation, and the helper
     * whose popup must be dismissed in onDestroy.
     */
    PhotoSelectionCallback selectionCallback;
    private RelativeLayout rootView;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes the loader callback into onCursorLoaded, so the base class and this override
        // handle every load on one path.
        onCursorLoaded(loader, data);
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo_grid);
        rootView = (RelativeLayout) findViewById(R.id.grid_root_view);
        gridView = (ExtendedGridView) findViewById(R.id.photo_grid_grid_view);
        gridView.setOnItemClickListener(this);
        // The adapter comes from the base class and is shared with createPhotoItemView and
        // bindPhotoItem below, which build and fill its cells.
        gridView.setAdapter(cursorAdapter);

        // CAB stuff
        selectionCallback = new PhotoSelectionCallback(this);
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(selectionCallback);
        // On recreation the maps are read back under the same keys written in onSaveInstanceState;
        // an absent key gives null, which is replaced by an empty map so later code can always use
        // both maps.
        if (savedInstanceState != null) {
            selectionCallback.selectedPhotos = (HashMap) savedInstanceState
                    .getSerializable("selected_photos");
            selectionCallback.selectedUris = (HashMap) savedInstanceState
                    .getSerializable("selected_paths");
            if (selectionCallback.selectedPhotos == null) {
                selectionCallback.selectedPhotos = new HashMap<>();
            }
            if (selectionCallback.selectedUris == null) {
                selectionCallback.selectedUris = new HashMap<>();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in initContent, or selections are lost on rotation.
        outState.putSerializable("selected_photos", selectionCallback.selectedPhotos);
        outState.putSerializable("selected_paths", selectionCallback.selectedUris);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        // Lets the user start selection from the menu without a long press, using the same
        // callback the grid uses for its multi-choice mode.
        if (id == R.id.photo_grid_menu_select) {
            gridView.startActionMode(selectionCallback);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        if (selectionCallback != null) {
            // Dismiss a popup that is still showing
            if (selectionCallback.selectionHelper != null) {
                // This dereferences popupList without a check, so it must be set whenever
                // selectionHelper is. The popup is dismissed only while it is showing.
                PopupList popup = selectionCallback.selectionHelper.popupList;
                if (popup.popupWindow != null && popup.popupWindow.isShowing()) {
                    popup.popupWindow.dismiss();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request started in onItemClick plays the return animation; every other result
        // goes to the base class.
        if (requestCode == 269377) {
            // The infos describe the detail strip's visible cells at the moment it finished, and
            // position is the cell that was showing in its detail view.
            List<CellAnimationInfo> infos = data
                    .getParcelableArrayListExtra("com.example.android.timeshutter.extra.album.animated_transition_info");
            final int position = data
                    .getIntExtra("com.example.android.timeshutter.extra.preferred_start_position", 0);
            // 动画
            final RelativeLayout rootLayout = rootView;
            final GridView grid = gridView;
            // 动画层
            RelativeLayout overlayLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                    RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.TRUE);
            overlayLayout.setLayoutParams(layoutParams);
            rootLayout.addView(overlayLayout);

            Resources res = getResources();
            final int photoCellMaxSize = res
                    .getDimensionPixelSize(R.dimen.photo_grid_cell_max_size);
            List<Animator> animators = new ArrayList<Animator>();
            final List<View> children = new ArrayList<View>();
            // Jumping happens only when the target is off-screen; a visible target keeps the
            // current scroll, so the clones land on the cells the user already sees.
            if (position < grid.getFirstVisiblePosition()
                    || position > grid.getLastVisiblePosition()) {
                grid.setSelection(position);
                // setSelection only requests a layout; it is run now so the children below are
                // the cells around the position.
                grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
                grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
            }
            firstLaunch = false;
            // The grid starts at 75% size and half opacity; fillAnimator below returns it to 1
            // during the same 500 ms.
            grid.setScaleX(0.75f);
            grid.setScaleY(0.75f);
            grid.setAlpha(0.5f);
            int[] overlayLoc = new int[2];
            overlayLayout.getLocationOnScreen(overlayLoc);
            // Adapter positions are turned into child indexes by subtracting firstPos: with
            // firstPos 12, info.position 15 is child 3. Cells that are not laid out give null and
            // get no clone.
            int firstPos = grid.getFirstVisiblePosition();
            for (CellAnimationInfo info : infos) {
                int pos = info.position;
                View view = grid.getChildAt(pos - firstPos);
                if (view == null) {
                    continue;
                }
                children.add(view);
                // The real cell is hidden so only its flying clone shows; the hidden cells go to
                // ExitTransitionListener in the children list.
                view.setAlpha(0f);
                // 创建动画图片
                ImageView imageView = new ImageView(this);
                layoutParams = new RelativeLayout.LayoutParams(info.width, info.height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                        RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.TRUE);
                // Margins turn screen coordinates into overlay coordinates, and the right and
                // bottom margins take up the rest, so the clone is exactly info.width by
                // info.height. Example: info.left 300 with the overlay at x 0 gives a left margin
                // of 300.
                layoutParams.setMargins(info.left - overlayLoc[0], info.top
                                - overlayLoc[1],
                        overlayLayout.getWidth() - (info.left - overlayLoc[0])
                                - info.width,
                        overlayLayout.getHeight() - (info.top - overlayLoc[1])
                                - info.height);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The bitmap is decoded synchronously and capped at the grid's maximum cell size,
                // so the clone shows its picture before the animation starts.
                Bitmap bitmap = ImageLoader
                        .getInstance()
                        .loadImageSync(info.imageUrl,
                                new ImageSize(photoCellMaxSize,
                                        photoCellMaxSize));
                imageView.setImageBitmap(bitmap);
                overlayLayout.addView(imageView);
                // animate
                PropertyValuesHolder trans_x = PropertyValuesHolder
                        .ofFloat(
                                "translationX",
                                overlayLoc[0]
                                        + view.getLeft()
                                        - info.left
                                        + ((view.getWidth() - info.width) / 2));
                PropertyValuesHolder trans_y = PropertyValuesHolder
                        .ofFloat(
                                "translationY",
                                overlayLoc[1]
                                        + view.getTop()
                                        - info.top
                                        + ((view.getHeight() - info.height) / 2));
                // The scale is the ratio of cell size to source size, so a 100 px clone reaching a
                // 200 px cell scales to 2.
                PropertyValuesHolder scale_x = PropertyValuesHolder.ofFloat(
                        "scaleX", (float) view.getWidth() / info.width);
                PropertyValuesHolder scale_y = PropertyValuesHolder.ofFloat(
                        "scaleY", (float) view.getHeight() / info.height);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                        imageView, trans_x, trans_y, scale_x, scale_y);
                animator.setDuration(500);
                animators.add(animator);
            }
            // fillAnimator undoes the 0.75 scale and 0.5 alpha set above on the grid itself.
            PropertyValuesHolder scale_x = PropertyValuesHolder.ofFloat(
                    "scaleX", 1f);
            PropertyValuesHolder scale_y = PropertyValuesHolder.ofFloat(
                    "scaleY", 1f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
                    "alpha", 1f);
            ObjectAnimator fillAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    grid, scale_x, scale_y, alpha);
            fillAnimator.setDuration(500);
            animators.add(fillAnimator);
            // 播放
            AnimatorSet animatorSet = new AnimatorSet();
            // All animators share a 500 ms duration, so playing them together makes them end at
            // the same moment for the listener.
            animatorSet.playTogether(animators);
            animatorSet.addListener(new ExitTransitionListener(this, children,
                    rootLayout, overlayLayout));
            animatorSet.start();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In action mode a tap only toggles the cell's checked state. Otherwise it opens the
        // detail screen.
        boolean inAction = selectionCallback.actionModeActive;
        if (inAction) {
            boolean checked = gridView.isItemChecked(position);
            gridView.setItemChecked(position, !checked);
        } else {
            Intent intent = new Intent(this, PhotoMasterDetailActivity.class);
            // The visible cells' geometry goes out under the same key that
            // PhotoMasterDetailActivity reads to build its enter animation.
            intent.putParcelableArrayListExtra(
                    "com.example.android.timeshutter.extra.album.animated_transition_info",
                    CellAnimator.collectCellAnimations(gridView));
            intent.putExtra("com.welletor.android.timeshutter.extra.album", album);
            intent.putExtra("com.welletor.android.timeshutter.extra.preferred_start_position", position);
            startActivityForResult(intent, 269377);
            // Turning off the window animation leaves the cell fly-in in the detail screen as the
            // only visible transition.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        int loaderId = loader.getId();
        // Only loader 0 moves the grid. An empty result closes the screen, but finish() does not
        // return, so the scroll logic below still runs.
        if (loaderId == 0) {
            if (cursor.getCount() <= 0) {
                finish();
            }
            // preferredPosition is used once and reset to -1, so later reloads do not jump back to
            // it.
            if (preferredPosition >= 0) {
                gridView.setSelection(preferredPosition);
                preferredPosition = -1;
            } else if (resultOk) {
                // The scroll is posted so it runs after the adapter has taken the new cursor and
                // the grid knows the new count.
                gridView.post(new Runnable() {
                    @Override
                    public final void run() {
                        gridView.setSelection(cursorAdapter.getCount() - 1);
                    }
                }); // 滚动到最后
                resultOk = false;
            }
        }
    }

    @Override
    public final void onPositionChanged(View view, View labelView) {
        // The view must be a PhotoItemView and the label a TextView. A null date leaves the
        // label's previous text.
        PhotoItemView itemView = (PhotoItemView) view;
        String dateStr = itemView.getFormattedDateString();
        if (dateStr != null) {
            TextView tv = (TextView) labelView;
            tv.setText(dateStr);
        }
    }

    @Override
    protected final PhotoItemView createPhotoItemView(Context context) {
        // Cells are squares one column wide, so gridView must already be set up by initContent
        // before the adapter asks for views.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                gridView.getColumnWidth(), gridView.getColumnWidth());
        return new PhotoItemView(context, lp);
    }

    @Override
    protected final void bindPhotoItem(PhotoItemView itemView,
                                       Context context, Cursor cursor, boolean bindData) {
        super.bindPhotoItem(itemView, context, cursor, bindData);
        // Each cell shows its own date only while showDate is on.
        itemView.setDateVisibility(showDate);
    }

    @Override
    protected final void applyShowDate() {
        super.applyShowDate();
        // Rebinding the visible cells makes bindPhotoItem apply the new date visibility. The
        // floating label listener is attached only while per-cell dates are off.
        cursorAdapter.notifyDataSetChanged();
        gridView.setOnPositionChangedListener(showDate ? null : this);
    }
}
