/*
 * Holds grid-cell animation helpers: fixed-timing alpha fades for a view, and a snapshot of the
 * visible cells of a photo grid as CellAnimationInfo records.
 */
package com.welletor.android.timeshutter.animation;

import android.view.View;
import android.widget.GridView;

import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.model.CellAnimationInfo;
import com.welletor.android.timeshutter.view.PhotoItemView;

import java.util.ArrayList;

public final class CellAnimator {

    /**
     * Starts at once and reaches full opacity in 200 ms.
     */
    public static void fadeIn(View view) {
        view.animate().setStartDelay(0).
                alpha(1.f).
                setDuration(200).
                start();
    }

    /**
     * Waits 1 s, then reaches full transparency over 400 ms.
     */
    public static void fadeOut(View view) {
        view.animate().setStartDelay(1000).
                setDuration(400).
                alpha(0.f).
                start();
    }


    public static ArrayList<CellAnimationInfo> collectCellAnimations(GridView gridView) {
        final int firstPosition = gridView.getFirstVisiblePosition();
        final int lastPosition = gridView.getLastVisiblePosition();

        ArrayList<CellAnimationInfo> infos = new ArrayList<CellAnimationInfo>();
        for (int position = firstPosition; position <= lastPosition; position++) {
            // getChildAt counts only visible children, so the index is offset by the first visible
            // position. Every child must be a PhotoItemView, or the cast throws.
            PhotoItemView view = (PhotoItemView) gridView.getChildAt(position - firstPosition);
            long itemId = gridView.getItemIdAtPosition(position);

            CellAnimationInfo info = new CellAnimationInfo(itemId, position, LocalPathManager.getInstance().getCroppedFileUrl(view.getPhoto()), view);
            infos.add(info);
        }

        return infos;
    }

}
