// Small working replacement for the support library's Fragment: the platform's android.app.Fragment does its work.
package android.support.v4.app;

/**
 * A fragment of the support library's pages.
 */
public class Fragment extends android.app.Fragment {
}
