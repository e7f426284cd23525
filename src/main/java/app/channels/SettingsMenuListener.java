/*
 * Acts on the three settings entries by position. 0 starts or stops the channel test, 1 forgets
 * which channels were recorded as dead or already tested, and 2 drops the cached playlist and
 * reloads. The running test lives in activity.scope, which the menu builder also reads to label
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
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity = this.activity;

        // Any position other than 0, 1 or 2 does nothing.
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    activity.lastCountry = null;
                    activity.loadChannels(true);
                }
            } else {
                PrefsStore store2 = activity.prefs;
                String text = "Se volverán a probar todos los canales";
                // Both sets are cleared and saved under the store's lock, so other code
                // synchronized on the store never sees one set cleared and the other not.
                synchronized (store2) {
                    store2.deadUrls().clear();
                    store2.saveDead();
                    store2.deniedUrls().clear();
                    store2.saveDenied();
                }
                activity.refreshList();
                activity.showToast(text);
            }
        } else {
            Job actC = activity.scope;
            String actCText = "Prueba detenida";
            String msgFin = "Primero cargá una lista de canales";
            String text2;
            // A running test (scope present and active) is stopped through cancel(null), and the
            // user is told so. Otherwise a new test starts if there are channels.
            if (actC != null && actC.isActive()) {
                Job holder = activity.scope;
                if (holder != null) {
                    holder.cancel(null);
                }
                text2 = actCText;
            } else {
                List list3 = activity.allChannels;
                if (!list3.isEmpty()) {
                    // This branch returns early because it shows its own toast, which skips the
                    // shared toast at the end.
                    activity.showToast("Probando " + list3.size() + " canales: puede tardar unos minutos");
                    // The new job is kept in activity.scope so the next press of entry 0 can find
                    // it and stop it.
                    activity.scope = BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new ChannelTestTask(activity, list3));
                    return;
                }
                // With an empty channel list, the user is asked to load a list first.
                text2 = msgFin;
            }
            activity.showToast(text2);
        }
    }
}
