// Small working replacement for the support library's FragmentManager; wraps the platform's android.app.FragmentManager.
package android.support.v4.app;

/**
 * The fragment manager that pages are added to.
 */
public class FragmentManager {
    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
