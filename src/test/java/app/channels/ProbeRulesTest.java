/*
 * Robolectric tests for stream probing and the stored marks. Playlists.checkStream runs against a
 * MockWebServer whose first path letter picks the reply. SaveStatusJob writes probe results into
 * PrefsStore, and PrefsStore loads the "dead", "denied" and "favs" JSON from the "prefs"
 * SharedPreferences, dropping old entries as it reads.
 */
package app.channels;

import static app.channels.LoadResult.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storage.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class ProbeRulesTest {
    private static final long HOUR = 3600_000;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This uses the same file name as PrefsStore, so values committed here become the store's
     * starting state.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("prefs", 0);

    // /s/CODE: that status, non-playlist body; /p/X, /m/X: media, master playlist -> /X; /h HTML; /t tags only
    @Test
    public void loadPlaylistClassifiesAnswers() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                // rest drops the leading "/x", so "/p/s/200" lists "/s/200", a path the playlist
                // points at on the same server.
                String p = r.getPath(), rest = p.substring(2);
                MockResponse m = new MockResponse();
                switch (p.charAt(1)) {
                    // "RIFF0000" is not a playlist, so only the status code decides the result.
                    case 's': return m.setResponseCode(Integer.parseInt(p.substring(3))).setBody("RIFF0000");
                    // The mixed-case Content-Type checks that HTML is recognised regardless of
                    // letter case.
                    case 'h': return m.setHeader("Content-Type", "Text/HTML; charset=utf-8").setBody("<html><body>");
                    case 't': return m.setBody("#EXTM3U\n#EXT-X-VERSION:3\n\n#EXT-X-ENDLIST\n");
                    case 'p': return m.setBody("#EXTM3U\n#EXTINF:1,\n" + rest + "\n");
                    default: return m.setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n" + rest + "\n");
                }
            }
        });
        server.start();
        // A 2xx reply gives OK, while 401, 403 and 451 give DENIED. Other errors, HTML and a
        // playlist with only tags give FAIL. Media and master playlists are followed to the path
        // they list and take that target's result. "m/m/m/s/404" still gives OK, so the chain is
        // followed only to a bounded depth.
        String[] paths = {"s/200", "s/401", "s/403", "s/451", "s/404", "s/500", "h", "t",
                "p/s/200", "p/s/404", "p/s/403", "m/p/s/404", "m/s/403", "m/m/m/s/404"};
        LoadResult[] expected = {OK, DENIED, DENIED, DENIED, FAIL, FAIL, FAIL, FAIL,
                OK, FAIL, DENIED, FAIL, DENIED, OK};
        StreamInfo info = new StreamInfo("", "", "");
        for (int i = 0; i < paths.length; i++) {
            String url = server.url("/" + paths[i]).toString();
            assertEquals(paths[i], expected[i], Playlists.checkStream(url, info, 0));
        }
        server.shutdown();
    }

    @Test
    public void saveStatusClearsRestampsThenMarksDenied() {
        long now = System.currentTimeMillis();
        // Both "a" and "b" were marked dead an hour ago, and "a" is also denied.
        prefs.edit().putString("dead", "{\"a\":" + (now - HOUR) + ",\"b\":" + (now - HOUR) + "}")
                .putString("denied", "{\"a\":" + (now - HOUR) + "}").commit();
        // true means the stream worked, false means it failed, and the set lists denied URLs.
        // Afterwards "a" is cleared from both maps, "b" is re-stamped at or after now, and only
        // "c" is denied.
        ConcurrentHashMap<String, Boolean> results = new ConcurrentHashMap<>(Map.of("a", true, "b", false, "c", true));
        new SaveStatusJob(new PrefsStore(context), results, Set.of("c")).run();
        PrefsStore stored = new PrefsStore(context);
        assertEquals(Set.of("b"), stored.deadUrls().keySet());
        assertTrue((Long) stored.deadUrls().get("b") >= now);
        assertEquals(Set.of("c"), stored.deniedUrls().keySet());
    }

    @Test
    public void prefsDropExpiredMarksAndStopAtBadFavourite() throws Exception {
        long now = System.currentTimeMillis();
        Channel fav = new Channel("Uno", "uno", "uno.ar", "", List.of("news"),
                List.of(new StreamInfo("http://x/1", "r", "a")), "720p");
        // Dead marks survive at 11 hours but not at 13, and denied marks survive at 6 days but not
        // at 8. The malformed middle favourite ends the reading, so "Dos" after it is lost and
        // only the first favourite loads.
        prefs.edit().putString("dead", "{\"new\":" + (now - 11 * HOUR) + ",\"old\":" + (now - 13 * HOUR) + "}")
                .putString("denied", "{\"new\":" + (now - 6 * 24 * HOUR) + ",\"old\":" + (now - 8 * 24 * HOUR) + "}")
                .putString("favs", "[" + fav.toJson() + ",{\"n\":\"Roto\"}," + fav.toJson().put("n", "Dos") + "]")
                .commit();
        PrefsStore store = new PrefsStore(context);
        assertEquals(Set.of("new"), store.deadUrls().keySet());
        assertEquals(Set.of("new"), store.deniedUrls().keySet());
        assertEquals(Set.of(fav), store.favorites());
    }
}
