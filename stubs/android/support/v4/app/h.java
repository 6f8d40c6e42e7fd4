// Small working replacement for the support library's FragmentManager (obfuscated name h); wraps the platform's android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

/**
 * The fragment manager that pages are added to.
 */
public class h {
    final FragmentManager manager;

    public h(FragmentManager manager) {
        this.manager = manager;
    }
}
