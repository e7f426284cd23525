/*
 * Runs the probe of every channel inside a child coroutine scope, which returns only after all its
 * child work ends. Shared result collections, counters and a semaphore of eight permits are handed
 * to ChannelFetchAllJob. Any throwable from that scope is held back so that results can be saved
 * first and then rethrown. The no-network flag decides both whether saving happens and which status is
 * returned.
 */
package app.channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import storage.PrefsStore

/**
 * Orchestrates the full probe of all channels.
 * Runs the probes in a child scope, waits for all to finish,
 * saves the results to cache (unless no network was detected), and returns the status.
 */
internal class ProbeAllCoroutine(private val channels: List<Channel>,
                                 private val playlists: Playlists,
                                 private val reporter: ProgressStatusUpdater,
                                 private val prefs: PrefsStore) : suspend (CoroutineScope) -> LoadStatus {
    override suspend fun invoke(scope: CoroutineScope) = run()

    /**
     * Probes all channels in [channels], with at most 8 probes holding a permit of a
     * [Semaphore] at once.
     *
     * Results are saved to cache even when an exception propagates, but saving is skipped
     * when no network was detected.
     */
    suspend fun run(): LoadStatus
    {
        val newResults = ConcurrentHashMap<String, Boolean>()
        // Backed by ConcurrentHashMap so that it accepts concurrent adds, like the result map
        // above.
        val deniedUrls: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
        val noNetwork = AtomicBoolean(false)
        val probed = AtomicInteger()
        val working = AtomicInteger()
        val semaphore = Semaphore(8)
        val total = channels.size
        var deferredError: Throwable? = null

        try {
            coroutineScope {
                ChannelFetchAllJob(channels, semaphore, noNetwork, playlists, newResults, deniedUrls, probed, working, total, reporter).run(this)
            }
        } catch (e: Throwable) {
            // This also catches cancellation, which is held until the save below has run.
            deferredError = e
        }

        // Save partial or complete results unless no network was detected.
        if (!noNetwork.get())
            // NonCancellable lets the save complete even when the calling coroutine has been
            // cancelled.
            withContext(NonCancellable) { SaveStatusJob(prefs, newResults, deniedUrls).run() }

        deferredError?.let { throw it }

        // Reached only when no error was caught. A flag set by the failed internet check yields
        // NO_NETWORK.
        return if (noNetwork.get()) LoadStatus.NO_NETWORK else LoadStatus.DONE
    }
}
