/*
 * Coroutine body that launches one ProbeCoroutine per channel in the scope it was started with.
 * Every probe gets the same client, flag, cache, results map, denied set, counters, limit and
 * progress checker, so all probes share those objects and each other's updates to them.
 */
package app.channels;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChannelFetchAllJob extends Q1.i implements V1.p_2 {
    public final j2.a_2 client;
    public final List channels;
    public final AtomicInteger completed;
    public final AtomicInteger pending;
    public final AtomicBoolean flag;
    public final PlaylistLoader2 cache;
    public final Set deniedUrls;
    public final int limit;
    public final ProgressStatusUpdater checker;
    public final ConcurrentHashMap results;

    public ChannelFetchAllJob(List list, j2.a_2 client, AtomicBoolean atomicBoolean, PlaylistLoader2 playlistsKt, ConcurrentHashMap concurrentHashMap, Set set, AtomicInteger atomicInteger, AtomicInteger atomicInteger2, int i, ProgressStatusUpdater check, O1.d_2 completion) {
        super(completion);
        this.channels = list;
        this.client = client;
        this.flag = atomicBoolean;
        this.cache = playlistsKt;
        this.results = concurrentHashMap;
        this.deniedUrls = set;
        this.pending = atomicInteger;
        this.completed = atomicInteger2;
        this.limit = i;
        this.checker = check;
    }

    /**
     * Set only by e, so i must run on an instance built there; on the instance made directly by
     * the constructor it is null.
     */
    public Object scope;

    public final Object d(Object obj, Object obj2) {
        return ((ChannelFetchAllJob) e((c2.y_2) obj, (O1.d_2) obj2)).i(L1.i.c);
    }

    public final O1.d_2 e(Object obj, O1.d_2 completion) {
        // The copy shares every collection and counter with this job rather than duplicating them.
        ChannelFetchAllJob job = new ChannelFetchAllJob(this.channels, this.client, this.flag, this.cache, this.results, this.deniedUrls, this.pending, this.completed, this.limit, this.checker, completion);
        job.scope = obj;
        return job;
    }

    public final Object i(Object obj) {
        s2.d_2.V(obj);
        c2.y_2 coroutineScope = (c2.y_2) this.scope;
        // One probe coroutine per channel
        for (Channel fallbackResolution : (List<Channel>) this.channels) {
            c2.B_2.k(coroutineScope, null, new ProbeCoroutine(this.client, this.flag, fallbackResolution, this.cache, this.results, this.deniedUrls, this.pending, this.completed, this.limit, this.checker, null), 3);
        }
        // i returns once every launch call has been made; it does not itself collect the probes'
        // outcomes.
        return L1.i.c;
    }
}
