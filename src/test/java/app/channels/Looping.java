package app.channels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import ar.renvafen.MainActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the paused main looper in 50 ms steps, with a short real sleep for background threads. */
final class Looping {
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Starts the main screen and waits until its load has been drawn. */
    static MainActivity startMain() throws InterruptedException {
        return startMain(Robolectric.buildActivity(MainActivity.class));
    }

    static MainActivity startMain(ActivityController<MainActivity> controller) throws InterruptedException {
        MainActivity a = controller.setup().get();
        waitFor(() -> a.lastCountry != null && a.progress.getVisibility() != View.VISIBLE
                && a.channelAdapter.getItemCount() == a.visibleChannels.size());
        return a;
    }
}
