/*
 * Coroutine that MainActivity.loadChannels launches in its lifecycle scope: it shows the progress
 * bar, loads the sources off the main thread through PlaylistLoader and, if the country it was
 * started for is still the selected one, hands the result to the activity and redraws the list.
 */
package app.channels

import android.view.View
import ar.renvafen.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadChannelsTask(
    private val activity: MainActivity,
    private val sources: List<String>,
    private val forceReload: Boolean,
    private val country: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.progress.visibility = View.VISIBLE
        val loaded = withContext(Dispatchers.IO) {
            PlaylistLoader(sources, activity.playlists, country, forceReload).load()
        }
        // The user may have picked another country meanwhile; that load shows its own result.
        if (country != activity.prefs.selectedCountry()) return
        activity.allChannels = loaded.channels
        activity.lastCountry = country
        activity.failedSources = loaded.missing
        activity.loadFailed = loaded.missing == loaded.attempted
        activity.offline = loaded.fellBack
        activity.progress.visibility = View.GONE
        activity.refreshList()
    }
}
