/*
 * Robolectric tests, run with the television qualifier, that drive PlayerActivity. Each test first
 * fills AppState.channels with channels built by ch and opens the activity at a given index
 * through start. It then acts through key events, swipes, button clicks or direct calls to
 * playerListener and handlePlaybackFailure. The checks read the activity's public fields, the dead
 * and denied marks in prefs, and the requests the StubServer received. idle moves the paused main
 * looper's clock forward, so posted delays such as digit entry, overlay hiding, retries and load
 * timeouts can be reached without real waiting.
 */
package app.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import ar.renvafen.PlayerActivity;
import ar.renvafen.R;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PlayerActivityTest {
    /**
     * Only the test that needs real HTTP sets this; the others leave it null, which is why
     * tearDown checks it first.
     */
    StubServer stub;

    @After
    public void tearDown() throws IOException {
        if (stub != null) stub.stop();
    }

    static Channel ch(String name, Object... streams) {
        List<StreamInfo> s = new ArrayList<>();
        // A String becomes a StreamInfo with empty second and third fields, and a StreamInfo
        // passes through as is, so one call can mix both; any other type throws
        // ClassCastException.
        for (Object o : streams) s.add(o instanceof StreamInfo ? (StreamInfo) o : new StreamInfo((String) o, "", ""));
        return new Channel(name, name, "", "", Collections.emptyList(), s, "");
    }

    static PlayerActivity start(int i, Channel... channels) {
        // The global list is replaced before the activity is built so that the activity sees these
        // channels at creation; the "i" extra selects the starting channel, and setup runs the
        // lifecycle through resume.
        AppState.channels = new ArrayList<>(Arrays.asList(channels));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("i", i);
        return Robolectric.buildActivity(PlayerActivity.class, in).setup().get();
    }

    static void idle(long ms) {
        // Runs every main-looper task that falls due within the given span of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsChannelFallingBackThroughItsStreams() throws Exception {
        stub = new StubServer().start();
        String b = stub.base(), missing = b + "/streams/missing.wav", tone = b + "/streams/tone.wav",
                deny = b + "/deny/x.wav";
        PlayerActivity a = start(0, ch("Uno", missing, new StreamInfo(tone, "http://ref.example/p", "UA1")),
                ch("Dos", deny, b + "/streams/notmedia.txt"),
                ch("Tres", "https://www.youtube.com/watch?v=x"));
        // Tone is marked dead before playback reaches it; the later assertion that the mark is
        // gone shows that a stream which plays has its dead mark cleared.
        a.prefs.deadUrls().put(tone, 1L);
        // Playback state 3 is Player.STATE_READY.
        Looping.waitFor(() -> a.player.getPlaybackState() >= 3);
        // "señal 2 de 2" means the missing first stream failed and the second one is playing.
        assertEquals("señal 2 de 2", a.tvInfo.getText().toString());
        assertEquals(View.GONE, a.spinner.getVisibility());
        assertTrue(a.prefs.deadUrls().containsKey(missing));
        assertFalse(a.prefs.deadUrls().containsKey(tone));
        // With a zero timeout takeRequest returns null once the queue is empty, so the loop checks
        // every request the stub received.
        for (RecordedRequest r; (r = stub.server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            boolean t = r.getPath().endsWith("tone.wav");
            // Requests for tone carry that StreamInfo's headers: its third field as User-Agent,
            // its second as Referer, and the referer's scheme and host as Origin. Every other
            // request uses the fixed TV browser User-Agent and sends neither Referer nor Origin.
            assertEquals(t ? "UA1" : "Mozilla/5.0 (Linux; Android 11; TV) AppleWebKit/537.36 (KHTML, like Gecko) "
                    + "Chrome/120.0 Safari/537.36", r.getHeader("User-Agent"));
            assertEquals(t ? "http://ref.example/p" : null, r.getHeader("Referer"));
            assertEquals(t ? "http://ref.example" : null, r.getHeader("Origin"));
        }

        // 166 is KEYCODE_CHANNEL_UP, which moves to "Dos": its deny stream gets a denied mark, and
        // its text file fails as media, which sets formatFallbackTried before the unavailable
        // message appears.
        key(a, 166);
        Looping.waitFor(() -> a.msgView.getVisibility() == View.VISIBLE);
        assertTrue(a.prefs.deniedUrls().containsKey(deny));
        assertTrue(a.formatFallbackTried);
        assertEquals("Este canal no está disponible ahora\n\n" + PlaybackError.FORMAT.message
                + " Probá otro con ▲ ▼ o los botones.", a.msgView.getText().toString());

        // "Tres" has only a YouTube link, so a YouTube notice is shown in place of playback.
        key(a, 166);
        assertTrue(a.msgView.getText().toString().startsWith("Este canal solo está en YouTube"));
    }

    static void key(PlayerActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static void swipe(PlayerActivity a, float y0, float y1) {
        // The touch goes down at (100, y0) and up at (130, y1). A move up from 600 to 400 selects
        // the next channel and a move down selects the previous one, despite the 30 px sideways
        // drift.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y0, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, y1, 0));
    }

    @Test
    public void remoteAndTouchControls() {
        String yt = "https://youtu.be/x";
        PlayerActivity a = start(0, ch("A", yt), ch("B", yt), ch("C", yt));
        // Each pair holds {key code, expected index}. 166 channel up gives 1, 167 channel down
        // gives 0, 20 DPAD_DOWN from 0 wraps to 2, and 19 DPAD_UP from 2 wraps to 0.
        int[][] moves = {{166, 1}, {167, 0}, {20, 2}, {19, 0}};
        for (int[] m : moves) {
            key(a, m[0]);
            assertEquals(m[1], a.currentIndex);
        }
        // The name line shows the one-based number, then two spaces, a middle dot and two spaces,
        // then the name.
        assertEquals("1  ·  A", a.tvName.getText().toString());
        swipe(a, 600, 400);
        assertEquals(1, a.currentIndex);
        // Two downward swipes go 1 to 0, then wrap from 0 to the last index, 2.
        swipe(a, 400, 600);
        swipe(a, 400, 600);
        assertEquals(2, a.currentIndex);
        // Next from index 2 wraps to 0, and Previous from 0 wraps back to the third channel, shown
        // as "3  ·  C".
        a.findViewById(R.id.btnNext).performClick();
        assertEquals(0, a.currentIndex);
        a.findViewById(R.id.btnPrev).performClick();
        assertEquals("3  ·  C", a.tvName.getText().toString());

        // A digit is collected in numView and applied once 1500 ms pass with no further digit: "2"
        // selects index 1 and the view hides again.
        key(a, KeyEvent.KEYCODE_2);
        assertEquals("2", a.numView.getText().toString());
        idle(1500);
        assertEquals(1, a.currentIndex);
        assertEquals(View.GONE, a.numView.getVisibility());
        // The second 9 arrives 1000 ms after the first, inside the pause, so the two join into 99;
        // with only three channels this ends in a toast.
        key(a, KeyEvent.KEYCODE_9);
        idle(1000);
        key(a, KeyEvent.KEYCODE_9);
        idle(1500);
        assertEquals("No existe el canal 99", ShadowToast.getTextOfLatestToast());

        // 82 is KEYCODE_MENU, which toggles the favourite just as btnFav does.
        key(a, 82);
        assertEquals("Agregado a favoritos", ShadowToast.getTextOfLatestToast());
        assertEquals("★ Quitar favorito", a.btnFav.getText().toString());
        a.btnFav.performClick();
        assertEquals("Quitado de favoritos", ShadowToast.getTextOfLatestToast());

        // After 6000 ms without input the overlay hides, and 23, DPAD_CENTER, shows it again.
        idle(6000);
        assertEquals(View.GONE, a.overlay.getVisibility());
        key(a, 23);
        assertEquals(View.VISIBLE, a.overlay.getVisibility());
        a.findViewById(R.id.btnClose).performClick();
        assertTrue(a.isFinishing());
    }
    static Throwable http(int code) {
        // Wraps an InvalidResponseCodeException with the given status in an IOException, so the
        // status is found in the cause chain of the PlaybackException.
        return new IOException(new HttpDataSource.InvalidResponseCodeException(code, null, null,
                Collections.emptyMap(), new DataSpec(Uri.parse("http://x/")), new byte[0]));
    }

    @Test
    public void playerErrorsAreClassified() {
        // Port 1 is not contacted here, since the listener is called directly; the URL only serves
        // as the key looked up in deniedUrls.
        String u = "http://127.0.0.1:1/c.m3u8";
        PlayerActivity a = start(0, ch("A", u));
        // Each row holds {error code, cause, expected}. An HTTP status in the cause decides the
        // result: 404 and 410 give GONE, 500 to 599 SERVER, 401, 403 and 451 DENIED, and 418
        // OTHER. Without a cause, 2001 gives NETWORK, 2002 TIMEOUT, 3001 and 3004 FORMAT, and 3005
        // and 2000 OTHER.
        Object[][] cases = {{2001, http(404), PlaybackError.GONE}, {2004, http(410), PlaybackError.GONE},
                {2004, http(500), PlaybackError.SERVER}, {2004, http(599), PlaybackError.SERVER},
                {2004, http(418), PlaybackError.OTHER}, {2001, null, PlaybackError.NETWORK},
                {2002, null, PlaybackError.TIMEOUT}, {3001, null, PlaybackError.FORMAT},
                {3004, null, PlaybackError.FORMAT}, {3005, null, PlaybackError.OTHER},
                {2000, null, PlaybackError.OTHER}, {2004, http(401), PlaybackError.DENIED},
                {2004, http(403), PlaybackError.DENIED}, {2004, http(451), PlaybackError.DENIED}};
        for (Object[] c : cases) {
            a.playerListener.onPlayerError(new PlaybackException("e", (Throwable) c[1], (Integer) c[0]));
            // Checked after every case in order, this proves that no denied mark exists before the
            // first DENIED row and that one exists from that row on.
            assertEquals(c[2] == PlaybackError.DENIED, a.prefs.deniedUrls().containsKey(u));
            assertEquals(c[0] + " " + c[1], "Este canal no está disponible ahora\n\n" + ((PlaybackError) c[2]).message
                    + " Probá otro con ▲ ▼ o los botones.", a.msgView.getText().toString());
        }
        a.msgView.setVisibility(View.GONE);
        // 1002, behind the live window, does not bring the message view back.
        a.playerListener.onPlayerError(new PlaybackException("e", null, 1002));
        assertEquals(View.GONE, a.msgView.getVisibility());
    }

    static final String HLS = "application/x-mpegURL";

    static String mime(PlayerActivity a) {
        // Null means the media item has no explicit MIME type, so the player infers the format.
        return a.player.getCurrentMediaItem().localConfiguration.mimeType;
    }

    @Test
    public void failureHandlingFallsBackRetriesAndGivesUp() {
        String u1 = "http://127.0.0.1:1/a.wav", u2 = "http://127.0.0.1:1/b.m3u8";
        PlayerActivity a = start(0, ch("A", u1, u2));
        // The listener is removed so that real errors from the unreachable port cannot interfere;
        // failures are injected only through handlePlaybackFailure.
        a.player.removeListener(a.playerListener);
        assertNull(mime(a));
        // On the first FORMAT failure u1 is loaded again as HLS. On the second, the player moves
        // to source 1, marks u1 dead and clears formatFallbackTried, and u2 is also loaded as HLS.
        a.handlePlaybackFailure(PlaybackError.FORMAT);
        assertTrue(a.formatFallbackTried);
        assertEquals(HLS, mime(a));
        a.handlePlaybackFailure(PlaybackError.FORMAT);
        assertEquals(1, a.sourceIndex);
        assertEquals(HLS, mime(a));
        assertFalse(a.formatFallbackTried);
        assertTrue(a.prefs.deadUrls().containsKey(u1));

        // Once the state has been ready, each FORMAT failure becomes a retry on the same source:
        // retryCount counts 1 to 3, and the spinner reappears between 1400 and 1600 ms later. It
        // is hidden again by hand so the next round can see it return.
        a.playerListener.onPlaybackStateChanged(3);
        for (int i = 1; i <= 3; i++) {
            a.handlePlaybackFailure(PlaybackError.FORMAT);
            assertEquals(i, a.retryCount);
            assertFalse(a.formatFallbackTried);
            idle(1400);
            assertEquals(View.GONE, a.spinner.getVisibility());
            idle(200);
            assertEquals(View.VISIBLE, a.spinner.getVisibility());
            a.spinner.setVisibility(View.GONE);
        }
        assertFalse(a.prefs.deadUrls().containsKey(u2));
        // After three retries the next failure gives up on the last source: u2 is marked dead and
        // the NETWORK text is shown.
        a.handlePlaybackFailure(PlaybackError.NETWORK);
        assertTrue(a.prefs.deadUrls().containsKey(u2));
        assertTrue(a.msgView.getText().toString().contains(PlaybackError.NETWORK.message));

        a.playerListener.onPlaybackStateChanged(3);
        a.handlePlaybackFailure(PlaybackError.NETWORK);
        // playChannel restarts the channel, and the spinner, hidden by hand, stays hidden for 2000
        // ms, so the retry posted by the failure just before does not run.
        a.playChannel(0);
        a.spinner.setVisibility(View.GONE);
        idle(2000);
        assertEquals(View.GONE, a.spinner.getVisibility());
        // With no listener, readiness never arrives: 25.5 s after the restart the player has moved
        // from source 0 to source 1, and 25.1 s after that the last source's wait ends with the
        // TIMEOUT message.
        idle(23500);
        assertEquals(1, a.sourceIndex);
        idle(25100);
        assertTrue(a.msgView.getText().toString().contains(PlaybackError.TIMEOUT.message));
    }
}
