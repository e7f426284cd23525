/*
 * Robolectric television tests of MainActivity's settings menu. Each test starts StubServer,
 * points "playlistBase" at one of its directories, opens MainActivity and waits for the load to
 * finish. It then picks a menu entry by position: 0 starts or stops the channel test, 1 forgets
 * the marks, and 2 downloads the playlist again. The checks cover the grid's row count, the status
 * text, toasts and the stored marks.
 */
package app.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import ar.renvafen.MainActivity;
import ar.renvafen.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class SettingsTest {
    private final StubServer stub = new StubServer();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    /**
     * Holds back requests whose query is "hold"; stop counts it down first, so a blocked server
     * thread is released before the server shuts down.
     */
    private final CountDownLatch hold = new CountDownLatch(1);
    private MainActivity main;

    @Before
    public void serve() throws Exception {
        stub.start().configure(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        hold.countDown();
        stub.stop();
    }

    private void start(String dir) throws Exception {
        prefs.edit().putString("playlistBase", stub.base() + dir).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A load counts as finished once lastCountry is set and the progress view is no longer
        // visible.
        Looping.waitFor(() -> main.lastCountry != null && main.progress.getVisibility() != View.VISIBLE);
    }

    /**
     * Opens the settings dialog and clicks the entry at pos, then returns the dialog so callers
     * can read its entries.
     */
    private AlertDialog pick(int pos) {
        main.findViewById(R.id.btnSettings).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, pos, pos);
        return menu;
    }

    private int rows() {
        return main.grid.getAdapter().getItemCount();
    }

    @Test
    public void testAllHidesDeadAndBlockedChannels() throws Exception {
        start("/probe/");
        List<String> shown = new ArrayList<>();
        // Every status text is recorded, because the progress line "3/3 · 1 funcionan" is replaced
        // by the summary before the wait ends.
        main.status.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
        });
        // Three channels load from /probe/, and the test leaves only "Canal Vivo" visible.
        Looping.waitFor(() -> rows() == 3);
        pick(0);
        Looping.waitFor(() -> main.testJob.isCompleted() && rows() == 1);
        assertTrue(shown.toString(), shown.contains("Probando canales… 3/3 · 1 funcionan"));
        assertEquals("1 canales · Argentina · 1 caídos ocultos", main.status.getText().toString());
        assertEquals("Canal Vivo", ((Channel) main.visibleChannels.get(0)).name);
    }

    @Test
    public void stoppingTheTestShowsTheMarksFoundSoFar() throws Exception {
        stub.server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // Any request with the query "hold" blocks until the latch opens, which keeps that
                // one probe in flight.
                if ("hold".equals(r.getRequestUrl().query())) hold.await();
                return stub.dispatch(r);
            }
        });
        start("/probe/");
        Looping.waitFor(() -> rows() == 3);
        // Seven /gone/ channels and one held live stream are added to the three loaded ones, for
        // 11 in all.
        List<Channel> channels = new ArrayList<>(main.allChannels);
        for (String path : List.of("/gone/0", "/gone/1", "/gone/2", "/gone/3", "/gone/4", "/gone/5", "/gone/6", "/streams/live.m3u8?hold")) {
            channels.add(new Channel(path, path, "", "", List.of(), List.of(new StreamInfo(stub.base() + path, "", "")), ""));
        }
        main.allChannels = channels;
        pick(0);
        // 10 of 11 means every probe has finished except the held one. Picking entry 0 again now
        // stops the test, since that entry reads "Detener prueba de canales".
        Looping.waitFor(() -> main.status.getText().toString().equals("Probando canales… 10/11 · 1 funcionan"));
        AlertDialog menu = pick(0);
        assertEquals("Detener prueba de canales", menu.getListView().getAdapter().getItem(0));
        assertEquals("Prueba detenida", ShadowToast.getTextOfLatestToast());
        // Releasing the hold lets the cancelled job finish; the marks found before the stop are
        // kept, leaving 2 channels shown and 8 hidden.
        hold.countDown();
        Looping.waitFor(() -> main.testJob.isCompleted());
        assertTrue(main.testJob.isCancelled());
        assertEquals("2 canales · Argentina · 8 caídos ocultos", main.status.getText().toString());
        Looping.waitFor(() -> rows() == 2);
    }

    @Test
    public void testNeedsChannelsAndSavesNothingOffline() throws Exception {
        // With /none/ as the playlist source nothing loads, so the test refuses to start with a
        // toast and testJob stays null.
        prefs.edit().putString("probeUrl", stub.base() + "/none/204").commit();
        start("/none/");
        pick(0);
        assertEquals("Primero cargá una lista de canales", ShadowToast.getTextOfLatestToast());
        assertNull(main.testJob);
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            channels.add(new Channel("C" + i, "c" + i, "", "", List.of(),
                    List.of(new StreamInfo(stub.base() + "/gone/" + i, "", "")), ""));
        }
        // Twenty channels pointing at /gone/ are probed, but with probeUrl set to /none/204 the
        // run ends with the offline toast, and nothing is written under "dead".
        main.allChannels = channels;
        pick(0);
        Looping.waitFor(() -> main.testJob.isCompleted());
        assertEquals("Sin conexión a internet: no se guardó el resultado de la prueba", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("dead", null));
    }

    @Test
    public void forgetBringsHiddenChannelsBack() throws Exception {
        long now = System.currentTimeMillis();
        // Both marks carry the current time, so they are still in force and only one of the three
        // channels is shown at first.
        prefs.edit().putString("dead", "{\"" + stub.base() + "/streams/gone.m3u8\":" + now + "}")
                .putString("denied", "{\"" + stub.base() + "/deny/b.m3u8\":" + now + "}").commit();
        start("/probe/");
        Looping.waitFor(() -> rows() == 1);
        pick(1);
        assertEquals("Se volverán a probar todos los canales", ShadowToast.getTextOfLatestToast());
        Looping.waitFor(() -> rows() == 3);
        // Joining the two values checks that both keys now hold empty JSON objects instead of
        // being removed.
        assertEquals("{}{}", prefs.getString("dead", null) + prefs.getString("denied", null));
    }

    @Test
    public void refreshDownloadsTheFreshPlaylistAgain() throws Exception {
        start("/probe/");
        // The first load made one request, and the refresh makes a second request for the same
        // /probe/ar.m3u.
        assertEquals(1, stub.server.getRequestCount());
        pick(2);
        Looping.waitFor(() -> main.lastCountry != null && main.progress.getVisibility() != View.VISIBLE);
        assertEquals(2, stub.server.getRequestCount());
        assertEquals("/probe/ar.m3u", stub.server.takeRequest().getPath());
        assertEquals("/probe/ar.m3u", stub.server.takeRequest().getPath());
    }
}
