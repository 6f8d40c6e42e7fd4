/*
 * Shows the export screen for one album, which arrives as an intent extra. The screen is bound to
 * ExportService between onStart and onStop and shows either a config fragment or a playback
 * fragment in the same container. Once the service connects, the activity picks what to show: a
 * restored config fragment only gets its handler back, a running export shows the config with that
 * export's settings, and otherwise an existing video or GIF file is played, or the default config
 * is shown. The config fragment's toggle starts or stops an export through onStartExport, and a
 * finished export switches to the playback fragment.
 */
package com.welletor.android.timeshutter.app;

import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.widget.ToggleButton;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.local.FileUtils;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.android.timeshutter.model.encoder.ExportFormat;
import com.welletor.android.timeshutter.model.encoder.ExportSize;
import com.welletor.icv.android.ourtimes.R;

import java.io.File;

public class ExportActivity extends BaseActivity implements ExportConfigListener,
        ExportPlaybackListener {

    public static final String TAG = ExportActivity.class.getSimpleName();

    Album album;

    /**
     * Kept from onCreate so that onServiceConnected, which runs later, can tell whether fragments
     * were restored by the framework.
     */
    Bundle savedState;

    ExportService exportService;

    /**
     * Set true right after bindService and false on unbind or disconnect, so onStop unbinds at
     * most once.
     */
    boolean bound;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            exportService = ((ExportServiceBinder) service).service;

            if (savedState != null) {
                // The fragment is restored from saved state, so just re-set the handler reference.
                Fragment fragment = getFragmentManager().findFragmentByTag(ExportConfigFragment.TAG);
                if (fragment != null) {
                    // A restored config fragment is reused, but the service must be given the
                    // handler again, since the service keeps its own handler reference.
                    exportService.handler = ExportConfigFragment.getHandler();
                }
            } else if (exportService.exporting) {
                // if exporting is in progress, show the config fragment with preferences from
                // previous export task
                ExportFormat format = exportService.format;
                ExportSize size = exportService.size;
                int fps = exportService.fps;
                showExportFragment(format, size, fps, true);
            } else {
                // if not and previous file exists, then show it
                File video = MediaFiles.getVideoFile(album);
                File gif = MediaFiles.getGifFile(album);
                // If both files exist, the video is shown rather than the GIF.
                if (video == null && gif == null) {
                    showDefaultExportFragment();
                } else {
                    ExportFormat format;
                    String path;
                    if (video != null) {
                        path = video.getAbsolutePath();
                        format = ExportFormat.VIDEO;
                    } else {
                        path = gif.getAbsolutePath();
                        format = ExportFormat.GIF;
                    }
                    showFileFragment(path, format);
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            bound = false;
            exportService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        album = getIntent().getParcelableExtra("com.welletor.android.timeshutter.extra.album");
        savedState = savedInstanceState;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ExportService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        bound = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            // exportService is cleared with the unbind so that no listener callback reaches the
            // service after the activity stops.
            unbindService(serviceConnection);
            exportService = null;
            bound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                Intent intent = getParentActivityIntent();
                // When there is no parent intent, or the parent is in this task, finishing returns
                // to it. Otherwise a new task stack is built, and the album is passed so the
                // parent can show it.
                if (intent == null || !shouldUpRecreateTask(intent)) {
                    finish();
                    break;
                }
                intent.putExtra("com.welletor.android.timeshutter.extra.album", album);
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(intent)
                        .startActivities();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /* ExportConfigListener */
    @Override
    public final void onDiscard() {
        showDefaultExportFragment();
    }

    @Override
    public final void onStartExport(ToggleButton button, ExportFormat format, ExportSize size,
                                    int fps) {
        // The same toggle both starts and stops an export, depending on whether the service
        // reports an export in progress. Stopping cancels the encoder when there is one, drops the
        // foreground state, removes both export notifications and posts progress code 4.
        if (this.exportService != null && this.exportService.exporting) {
            // stop exporting
            if (exportService.encoder != null) {
                exportService.encoder.cancel();
            }
            exportService.stopForeground(true);
            exportService.notificationManager.cancel(ExportService.EXPORT_FG_NOTIFICATION_ID);
            exportService.notificationManager.cancel(ExportService.EXPORT_COMPLETED_NOTIFICATION_ID);
            exportService.sendProgressMessage(4, 0, null);
        } else {
            if (!FileUtils.hasEnoughSpace()) {
                DiskSpaceWarningDialog.newInstance().show(getFragmentManager(),
                        "DiskSpaceWarningDialog");
                // Unchecks the toggle so it does not show an export that never started.
                button.setChecked(false);
                return;

            }
            ExportService.startExport(this, album, format, fps, size);
        }
    }

    /* ExportPlaybackListener */
    @Override
    public final void onExportFinished(String previewPath, ExportFormat format) {
        showFileFragment(previewPath, format);
    }

    final void showFileFragment(String filePath, ExportFormat format) {
        ExportPlaybackFragment fragment = ExportPlaybackFragment.newInstance(filePath, format);
        // replace keeps a single fragment in the container; the tag is what lookups use later.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, ExportPlaybackFragment.TAG)
                .commit();
    }

    private void showExportFragment(ExportFormat format, ExportSize size, int fps, boolean exporting) {
        Fragment fragment = ExportConfigFragment.newInstance(album, format, size, fps, exporting);
        // Requires a connected service, because the config fragment's handler is set directly on
        // exportService before the fragment is committed.
        exportService.handler = ExportConfigFragment.getHandler();
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, ExportConfigFragment.TAG)
                .commit();
    }

    final void showDefaultExportFragment() {
        // Uses the config fragment's static defaults for format, size and frame rate, with no
        // export in progress.
        showExportFragment(ExportConfigFragment.defaultFormat, ExportConfigFragment.defaultSize,
                ExportConfigFragment.defaultFps, false);
    }
}
