// Small working replacement for the support library's Fragment (obfuscated member names kept); built on the platform's android.app.Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A platform fragment whose view comes from {@link #a(LayoutInflater, ViewGroup)}.
 */
public class Fragment extends android.app.Fragment {
    /** Index in its manager; -1 until it is added. */
    public int f = -1;
    /** Arguments. */
    public Bundle h;
    /** Host activity, set on attach. */
    public Activity t;

    /** Makes the fragment's view; none by default. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** The host's resources. */
    public final Resources a() {
        return getResources();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        t = getActivity();
        // A fragment the platform re-creates gets its arguments back through getArguments.
        if (h == null) {
            h = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }
}
