/*
 * Probes one channel's non-YouTube streams one after another while holding a permit of a shared
 * semaphore, storing each stream URL's outcome in a shared map and collecting URLs that returned
 * DENIED. The attempt and response counters are shared by every instance. On the twentieth
 * attempt, if no channel has responded, an internet check can set the shared no-network flag, and later
 * instances then skip probing. Progress is posted on the main dispatcher.
 */
package app.channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Probes the streams of one channel sequentially, stopping at the first that responds.
 * Tracks cumulative attempt counts and flags a missing network connection if needed.
 * Holds a permit of the shared semaphore while it runs.
 */
internal class ProbeCoroutine(private val semaphore: Semaphore,
                              private val noNetwork: AtomicBoolean, private val channel: Channel,
                              private val playlists: Playlists,
                              private val results: ConcurrentHashMap<String, Boolean>,
                              private val deniedUrls: MutableSet<String>,
                              private val probed: AtomicInteger,
                              private val working: AtomicInteger,
                              private val totalHosts: Int,
                              private val reporter: ProgressStatusUpdater) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    suspend fun run(scope: CoroutineScope)
    {
        // Acquired before the try, so the finally block only releases a permit that is actually
        // held. If cancellation interrupts the wait, it throws without releasing anything.
        semaphore.acquire()
        try {
            // The flag is checked once per channel. Once it is set, remaining instances still take
            // and return a permit but probe nothing.
            if (!noNetwork.get())
            {
                var responded = false

                // Probe each host in turn; stop the moment one responds OK.
                for (stream in channel.nonYoutubeStreams() as List<StreamInfo>)
                {
                    // Throws CancellationException if the scope was cancelled, which ends the loop
                    // between streams.
                    scope.ensureActive()
                    val result = try { Playlists.checkStream(stream.url, stream, 0) }
                    catch (e: Exception) {
                        // Any exception from the loader becomes FAIL, which records the URL as not
                        // answering.
                        LoadResult.FAIL
                    }
                    when (result)
                    {
                        LoadResult.OK -> { results[stream.url] = true; responded = true }
                        LoadResult.DENIED -> { results[stream.url] = false; deniedUrls.add(stream.url) }
                        LoadResult.FAIL -> results[stream.url] = false
                    }
                    if (responded) break
                }

                val attemptNo = probed.incrementAndGet()
                if (responded)
                    // Counts channels in which some stream answered OK. The check at attempt
                    // twenty depends on this counter still being zero.
                    working.incrementAndGet()

                // After 20 channels with none responding, check the internet connection.
                if (attemptNo == 20 && working.get() == 0 && !Playlists.checkInternet(playlists))
                    noNetwork.set(true)

                // Update progress every 10 hosts or at the very end.
                if (attemptNo % 10 == 0 || attemptNo == totalHosts)
                    // The main dispatcher is used for the progress update. With 25 hosts, for
                    // example, it is posted at probed 10, 20 and 25.
                    withContext(Dispatchers.Main)
                    { ChannelCountJob(reporter, attemptNo, totalHosts, working).run() }
            }
        }
        finally
        {
            semaphore.release()
        }
    }
}
