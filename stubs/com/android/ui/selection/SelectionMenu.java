// Small working replacement for the action-mode selection menu (com.android.ui.selection.SelectionMenu), written from its callers.
package com.android.ui.selection;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.welletor.icv.android.ourtimes.R;

/**
 * A button that opens a popup list holding the select-all entry; picking it calls
 * {@link SelectionMenuListener#selectAll()}.
 */
public class SelectionMenu implements View.OnClickListener {
    public final Context context;
    public final Button button;
    public final PopupList popupList;
    private final SelectionMenuListener listener;

    public SelectionMenu(Context context, Button button, SelectionMenuListener listener) {
        this.context = context;
        this.button = button;
        this.listener = listener;
        popupList = new PopupList(context, button, this);
        popupList.items.add(new PopupItem(R.id.action_select_all,
                context.getString(R.string.select_all)));
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            popupList.show();
        } else if (v.getId() == R.id.action_select_all) {
            listener.selectAll();
        }
    }
}
