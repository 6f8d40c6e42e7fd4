// Small working replacement for the selection menu's popup entry (com.android.ui.selection.PopupItem), written from its callers.
package com.android.ui.selection;

/**
 * One entry of the selection popup: its id and the title shown.
 */
public class PopupItem {
    public final int id;
    public String title;

    public PopupItem(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
