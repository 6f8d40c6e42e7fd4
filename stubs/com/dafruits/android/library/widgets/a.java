// Small working replacement for ExtendedGridView's OnPositionChangedListener (obfuscated name a), written from its callers.
package com.dafruits.android.library.widgets;

import android.view.View;

/**
 * Fills the floating label of an {@link ExtendedGridView} for the item beside it.
 */
public interface a {

    /** item is the grid cell level with the label, label the TextView to fill. */
    void a(View item, View label);
}
