// Small working replacement for the selection menu's listener (com.android.ui.selection.SelectionMenuListener), written from its callers.
package com.android.ui.selection;

/**
 * Told when the selection popup's select-all entry is picked.
 */
public interface SelectionMenuListener {

    boolean selectAll();
}
