/*
 * Coroutine step that forwards one progress report to ProgressStatusUpdater: the job's index, the
 * total count and the current attempts value.
 */
package app.channels;

import java.util.concurrent.atomic.AtomicInteger;

public final class ChannelCountJob extends Q1.i implements V1.p_2 {
    public final int count;
    public final AtomicInteger attempts;
    public final int index;
    public final ProgressStatusUpdater reporter;

    public ChannelCountJob(ProgressStatusUpdater reporter, int i, int i2, AtomicInteger atomicInteger, O1.d_2 completion) {
        super(completion);
        this.reporter = reporter;
        this.index = i;
        this.count = i2;
        this.attempts = atomicInteger;
    }

    /**
     * d builds a fresh instance through e and runs its body i on it.
     */
    public final Object d(Object obj2, Object obj) {
        return ((ChannelCountJob) e((c2.y_2) obj2, (O1.d_2) obj)).i(L1.i.c);
    }

    public final O1.d_2 e(Object obj, O1.d_2 completion) {
        return new ChannelCountJob(this.reporter, this.index, this.count, this.attempts, completion);
    }

    public final Object i(Object obj) {
        s2.d_2.V(obj);
        ProgressStatusUpdater progressStatusUpdater = this.reporter;
        // attempts is read when i runs, not when the job is built, so the report shows the shared
        // counter's value at that moment.
        progressStatusUpdater.e(new Integer(this.index), new Integer(this.count), new Integer(this.attempts.get()));
        return L1.i.c;
    }
}
