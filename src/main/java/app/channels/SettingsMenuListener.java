/*
 * Acts on the three settings entries by position. 0 starts or stops the channel test, 1 forgets
 * which channels were recorded as dead or already tested, and 2 drops the cached playlist and
 * reloads. The running test lives in activity.testJob, which the menu builder also reads to label
 * entry 0.
 */
package app.channels;

import android.content.DialogInterface;

import ar.renvafen.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import storage.PrefsStore;

import java.util.List;

public final class SettingsMenuListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public SettingsMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity activity = this.activity;

        // Any position other than 0, 1 or 2 does nothing.
        if (which != 0) {
            if (which != 1) {
                if (which == 2) {
                    activity.lastCountry = null;
                    activity.loadChannels(true);
                }
            } else {
                PrefsStore store = activity.prefs;
                String text = "Se volverán a probar todos los canales";
                // Both sets are cleared and saved under the store's lock, so other code
                // synchronized on the store never sees one set cleared and the other not.
                synchronized (store) {
                    store.deadUrls().clear();
                    store.saveDead();
                    store.deniedUrls().clear();
                    store.saveDenied();
                }
                activity.refreshList();
                activity.showToast(text);
            }
        } else {
            Job testJob = activity.testJob;
            String stoppedText = "Prueba detenida";
            String noListText = "Primero cargá una lista de canales";
            String message;
            // A running test (testJob present and active) is stopped through cancel(null), and the
            // user is told so. Otherwise a new test starts if there are channels.
            if (testJob != null && testJob.isActive()) {
                Job running = activity.testJob;
                if (running != null) {
                    running.cancel(null);
                }
                message = stoppedText;
            } else {
                List channels = activity.allChannels;
                if (!channels.isEmpty()) {
                    // This branch returns early because it shows its own toast, which skips the
                    // shared toast at the end.
                    activity.showToast("Probando " + channels.size() + " canales: puede tardar unos minutos");
                    // The new job is kept in activity.testJob so the next press of entry 0 can find
                    // it and stop it.
                    activity.testJob = BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new ChannelTestTask(activity, channels));
                    return;
                }
                // With an empty channel list, the user is asked to load a list first.
                message = noListText;
            }
            activity.showToast(message);
        }
    }
}
