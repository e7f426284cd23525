/*
 * Launches one ProbeCoroutine per channel in the coroutine scope that run is given.
 * Every probe gets the same semaphore, no-network flag, playlists, results map, denied set, counters,
 * total and progress reporter, so all probes share those objects and each other's updates to them.
 */
package app.channels;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.sync.Semaphore;

public final class ChannelFetchAllJob {
    public final Semaphore semaphore;
    public final List channels;
    public final AtomicInteger working;
    public final AtomicInteger probed;
    public final AtomicBoolean noNetwork;
    public final Playlists playlists;
    public final Set deniedUrls;
    public final int total;
    public final ProgressStatusUpdater reporter;
    public final ConcurrentHashMap results;

    public ChannelFetchAllJob(List channels, Semaphore semaphore, AtomicBoolean noNetwork, Playlists playlists, ConcurrentHashMap results, Set deniedUrls, AtomicInteger probed, AtomicInteger working, int total, ProgressStatusUpdater reporter) {
        super();
        this.channels = channels;
        this.semaphore = semaphore;
        this.noNetwork = noNetwork;
        this.playlists = playlists;
        this.results = results;
        this.deniedUrls = deniedUrls;
        this.probed = probed;
        this.working = working;
        this.total = total;
        this.reporter = reporter;
    }

    public final Object run(CoroutineScope coroutineScope) {
        // One probe coroutine per channel
        for (Channel channel : (List<Channel>) this.channels) {
            BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProbeCoroutine(this.semaphore, this.noNetwork, channel, this.playlists, this.results, this.deniedUrls, this.probed, this.working, this.total, this.reporter));
        }
        // run returns once every launch call has been made; it does not itself collect the probes'
        // outcomes.
        return Unit.INSTANCE;
    }
}
