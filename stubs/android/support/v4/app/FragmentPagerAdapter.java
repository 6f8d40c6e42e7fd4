// Small working replacement for the support library's FragmentPagerAdapter; pages are platform fragments shown by android.support.v4.view.ViewPager.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * Makes one fragment per page with {@link #getItem(int)} the first time the page is shown, and keeps it
 * (detached while another page shows) for later.
 */
public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /** Makes the fragment for a page. */
    public abstract Fragment getItem(int position);

    /** Number of pages. */
    public abstract int getCount();

    /**
     * Shows page position in container in place of page previous (-1 for none).
     */
    public void showPage(ViewGroup container, int previous, int position) {
        final android.app.FragmentManager fm = fragmentManager.manager;
        final FragmentTransaction transaction = fm.beginTransaction();
        if (previous >= 0) {
            final android.app.Fragment old = fm.findFragmentByTag(tag(container, previous));
            if (old != null) {
                transaction.detach(old);
            }
        }
        final android.app.Fragment existing = fm.findFragmentByTag(tag(container, position));
        if (existing != null) {
            transaction.attach(existing);
        } else {
            transaction.add(container.getId(), getItem(position), tag(container, position));
        }
        transaction.commit();
        fm.executePendingTransactions();
    }

    private static String tag(ViewGroup container, int position) {
        // The tag always uses the position; the support adapter uses getItemId, which defaults to
        // the position.
        return "android:switcher:" + container.getId() + ":" + position;
    }
}
