package com.welletor.android.timeshutter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens as the system would: an intent becomes its activity, and the activities it starts in
 * turn are followed until one stays.
 */
public final class Screens {

    private Screens() {
    }

    /** The launcher's intent for the app's main activity. */
    public static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is null if the manifest has no launcher activity. NEW_TASK matches how the
        // launcher starts the app.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the intent's activity and follows what it starts until an activity stays. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        while (true) {
            // The intent must be explicit, because the activity class is taken from its component.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, as a real
            // launch would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs posted work first, so an activity that redirects from a posted task is seen as
            // finishing.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An activity stays if it is not finishing, or if it finished without starting
            // anything. A cycle of redirecting activities would loop forever.
            if (!activity.isFinishing() || next == null) {
                return activity;
            }
            intent = next;
        }
    }

    /** The next activity that the given one started, created and shown. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // This consumes the started intent, so a second call returns the activity started after
        // it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : follow(next);
    }

    /** The text of every shown TextView, in layout order. */
    public static List<String> visibleText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden group skips its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. Children are walked depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates the folder, such as target/, when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
