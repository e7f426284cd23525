/*
 * Step that forwards one progress report to ProgressStatusUpdater: the job's index, the
 * total count and the current attempts value.
 */
package app.channels;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

public final class ChannelCountJob {
    public final int count;
    public final AtomicInteger attempts;
    public final int index;
    public final ProgressStatusUpdater reporter;

    public ChannelCountJob(ProgressStatusUpdater reporter, int i, int i2, AtomicInteger atomicInteger) {
        super();
        this.reporter = reporter;
        this.index = i;
        this.count = i2;
        this.attempts = atomicInteger;
    }

    public final Object run() {
        ProgressStatusUpdater progressStatusUpdater = this.reporter;
        // attempts is read when run runs, not when the job is built, so the report shows the shared
        // counter's value at that moment.
        progressStatusUpdater.updateStatus(new Integer(this.index), new Integer(this.count), new Integer(this.attempts.get()));
        return Unit.INSTANCE;
    }
}
