/*
 * Step that forwards one progress report to ProgressStatusUpdater: the job's index, the
 * total count and the current count of working channels.
 */
package app.channels;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

public final class ChannelCountJob {
    public final int count;
    public final AtomicInteger working;
    public final int index;
    public final ProgressStatusUpdater reporter;

    public ChannelCountJob(ProgressStatusUpdater reporter, int index, int count, AtomicInteger working) {
        super();
        this.reporter = reporter;
        this.index = index;
        this.count = count;
        this.working = working;
    }

    public final Object run() {
        // working is read when run runs, not when the job is built, so the report shows the shared
        // counter's value at that moment.
        this.reporter.updateStatus(this.index, this.count, this.working.get());
        return Unit.INSTANCE;
    }
}
