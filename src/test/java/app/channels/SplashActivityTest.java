/*
 * Two Robolectric tests of SplashActivity. With the television qualifier it creates a player,
 * starts MainActivity exactly once and finishes. Without that qualifier it finishes at once with a
 * toast, keeps no player and starts nothing.
 */
package app.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import ar.renvafen.MainActivity;
import ar.renvafen.SplashActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    @Config(qualifiers = "television")
    public void onTelevisionTheSplashOpensMainOnceAndFinishes() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.player);
        Intent next = null;
        // Polls up to 240 times, each time advancing the looper 50 ms and sleeping 5 ms of real
        // time so that work on other threads can progress: at most 12 s of looper time.
        for (int i = 0; i < 240 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After 12 more seconds, calling goToMain again starts no second activity, so the move to
        // MainActivity happens only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        splash.goToMain();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void elsewhereItFinishesWithANoteAndStartsNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(splash.player);
        assertEquals("Esta app es para Android TV", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
