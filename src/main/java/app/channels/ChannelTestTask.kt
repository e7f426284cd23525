/*
 * Coroutine behind the settings entry "Probar todos los canales": probes every channel through
 * Playlists.updateChannels, with progress in the status line, then redraws the list without
 * the channels found dead, also when it is stopped. MainActivity keeps its job in testJob so the
 * entry can stop it.
 */
package app.channels

import ar.renvafen.MainActivity
import kotlinx.coroutines.CoroutineScope

class ChannelTestTask(
    private val activity: MainActivity,
    private val channels: List<Channel>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The list is redrawn also when the test is stopped, as the marks found so far are saved.
        val status = try { activity.playlists.updateChannels(channels, activity.prefs, ProgressStatusUpdater(activity, 1)) }
                     finally { activity.refreshList() }
        if (status == LoadStatus.NO_NETWORK) {
            activity.showToast("Sin conexión a internet: no se guardó el resultado de la prueba")
        }
    }
}
