// Small working replacement for the support library's WakefulBroadcastReceiver, on the platform's BroadcastReceiver.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that hands its work to a service. The service is started directly; no wake lock is
 * held.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }
}
