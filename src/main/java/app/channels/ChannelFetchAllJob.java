/*
 * Launches one ProbeCoroutine per channel in the coroutine scope that run is given.
 * Every probe gets the same semaphore, flag, playlists, results map, denied set, counters, limit and
 * progress checker, so all probes share those objects and each other's updates to them.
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
    public final Semaphore client;
    public final List channels;
    public final AtomicInteger completed;
    public final AtomicInteger pending;
    public final AtomicBoolean flag;
    public final Playlists playlists;
    public final Set deniedUrls;
    public final int limit;
    public final ProgressStatusUpdater checker;
    public final ConcurrentHashMap results;

    public ChannelFetchAllJob(List list, Semaphore client, AtomicBoolean atomicBoolean, Playlists playlists, ConcurrentHashMap concurrentHashMap, Set set, AtomicInteger atomicInteger, AtomicInteger atomicInteger2, int i, ProgressStatusUpdater check) {
        super();
        this.channels = list;
        this.client = client;
        this.flag = atomicBoolean;
        this.playlists = playlists;
        this.results = concurrentHashMap;
        this.deniedUrls = set;
        this.pending = atomicInteger;
        this.completed = atomicInteger2;
        this.limit = i;
        this.checker = check;
    }

    public final Object run(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // One probe coroutine per channel
        for (Channel fallbackResolution : (List<Channel>) this.channels) {
            BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProbeCoroutine(this.client, this.flag, fallbackResolution, this.playlists, this.results, this.deniedUrls, this.pending, this.completed, this.limit, this.checker));
        }
        // run returns once every launch call has been made; it does not itself collect the probes'
        // outcomes.
        return Unit.INSTANCE;
    }
}
