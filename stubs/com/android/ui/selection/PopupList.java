// Small working replacement for the selection menu's popup list (PopupList), written from its callers.
package com.android.ui.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A drop-down under an anchor view listing {@link #items} by their current titles. A picked row
 * closes the popup and goes to the click listener as a view whose id is the item's id.
 */
public class PopupList {
    public final ArrayList<PopupItem> items = new ArrayList<PopupItem>();
    /** The popup window, null until first shown. */
    public PopupWindow popupWindow;
    private final Context context;
    private final View anchor;
    private final View.OnClickListener listener;

    public PopupList(Context context, View anchor, View.OnClickListener listener) {
        this.context = context;
        this.anchor = anchor;
        this.listener = listener;
    }

    /** Shows the list, built afresh so changed titles appear. */
    public void show() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (PopupItem item : items) {
            TextView row = new TextView(context);
            row.setId(item.id);
            row.setText(item.title);
            row.setTextColor(Color.WHITE);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    listener.onClick(v);
                }
            });
            list.addView(row);
        }
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xEE303030));
        popupWindow.showAsDropDown(anchor);
    }
}
