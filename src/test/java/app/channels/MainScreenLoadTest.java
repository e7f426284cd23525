/*
 * Robolectric tests of how channel lists are loaded and shown. One test covers the main screen
 * falling back from a download to a stale cached copy and then to an error. Others cover
 * PlaylistLoader's parsing, merging and per-country order, and PlaylistFetchJob's cache rules. The
 * last covers the first-launch dialog and its link. A StubServer started before each test serves
 * the lists and stream URLs, and it is stopped afterwards.
 */
package app.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import ar.renvafen.MainActivity;
import ar.renvafen.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class MainScreenLoadTest {
    Application ctx;
    StubServer stub;

    @Before
    public void up() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        stub = new StubServer().start();
        stub.configure(ctx);
    }

    @After
    public void down() throws Exception {
        stub.stop();
    }

    @Test
    public void showsCountryListThenStaleCopyOfflineThenError() throws Exception {
        MainActivity a = Looping.startMain();
        assertEquals(List.of("TV Pública", "Telefe", "A24", "TyC Sports", "Deportv", "Canal Solo YouTube", "Zona Música"), names(a));
        assertEquals("7 canales · Argentina", a.status.getText().toString());
        File[] cached = a.playlists.listsDir.listFiles();
        // 7 × 3,600,000 ms is seven hours, old enough that the fetch-job test below sees such a
        // copy downloaded again. With the stub stopped, the next start must fall back to this
        // copy. The test takes the first listed file to be the country list.
        cached[0].setLastModified(System.currentTimeMillis() - 7 * 3600_000L);
        stub.stop();
        a = Looping.startMain();
        assertEquals(7, names(a).size());
        assertEquals("7 canales · Argentina · sin conexión: usando la lista guardada", a.status.getText().toString());
        // With no cached copy and no server, no source gives text, so the screen shows the
        // download error in the empty view.
        cached[0].delete();
        a = Looping.startMain();
        assertEquals(View.VISIBLE, a.empty.getVisibility());
        assertTrue(a.empty.getText().toString().startsWith("No se pudo descargar la lista.\n"));
    }

    @Test
    public void parsesOptionsNamesGroupsMergesBySlugAndSortsByCountry() throws Exception {
        List<Channel> ar = load("AR"), uy = load("UY");
        // AR puts channels that match priorityPatterns first, in pattern order: "TV Publica"
        // matches the first pattern and "Telefe" the second. The rest follow by name. UY uses no
        // priority and orders names ignoring case, so "Telefe" sorts before "TV Publica" because e
        // comes before v.
        assertEquals(List.of("TV Publica", "Telefe", "Alfa", "beta", "Uno"), names(ar));
        assertEquals(List.of("Alfa", "beta", "Telefe", "TV Publica", "Uno"), names(uy));
        Channel uno = ar.get(4);
        assertEquals("720p", uno.quality);
        assertEquals("uno.ar", uno.tvgId);
        assertEquals(List.of("news", "sports", "kids", "music"), uno.groupList);
        // The second stream has an empty referrer and user agent, which fetchResponse treats as no
        // Referer header and the default User-Agent.
        assertEquals(List.of(new StreamInfo("http://h/uno", "https://r.example/", "UA/1"), new StreamInfo("http://h/uno2", "", "")), uno.streams);
        assertEquals(List.of("sports"), ar.get(3).groupList);
        assertEquals(List.of("sports"), ar.get(2).groupList);
        assertEquals("https://www.youtube.com/watch?v=a", ((StreamInfo) ar.get(2).streams.get(0)).url);
    }

    @Test
    public void fetchJobUsesFreshCacheElseDownloadElseStaleCopy() throws Exception {
        Playlists store = new Playlists(ctx);
        String url = stub.base() + "/countries/ar.m3u", notM3u = stub.base() + "/streams/notmedia.txt";
        File f = cache(store, url, "#EXTM3U old"), g = cache(store, notM3u, "#EXTM3U old");
        PlaylistResult r = new PlaylistFetchJob(store, url, false).run();
        assertEquals("#EXTM3U old", r.text);
        // forceReload is false and the cached copy is fresh, so the job returns it without making
        // any request to the stub.
        assertEquals(0, stub.server.getRequestCount());
        f.setLastModified(System.currentTimeMillis() - 7 * 3600_000L);
        r = new PlaylistFetchJob(store, url, false).run();
        // Once the file is aged seven hours, the job downloads again, overwrites the cached copy
        // with the new text and reports no fallback.
        assertTrue(r.text.contains("Telefe") && !r.fromFallback);
        assertEquals(r.text, Files.readString(f.toPath()));
        // forceReload on a URL whose answer is not an M3U list returns the old cached text with
        // fromFallback set, and the file on disk stays as it was.
        r = new PlaylistFetchJob(store, notM3u, true).run();
        assertTrue(r.fromFallback);
        assertEquals("#EXTM3U old", r.text);
        assertEquals("#EXTM3U old", Files.readString(g.toPath()));
        // A URL with no cached copy that yields no list text gives null text and no fallback.
        r = new PlaylistFetchJob(store, stub.base() + "/countries/none.m3u", false).run();
        assertTrue(r.text == null && !r.fromFallback);
    }

    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // Only config_defaultInTouchMode reads as false. Every other id goes through the
            // reflector's @Direct getBoolean to the real method, which skips this shadow and so
            // avoids calling itself again.
            return id != Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")
                    && reflector(Res.class, real).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface Res {
        @Direct boolean getBoolean(int id);
    }

    @Test
    @Config(shadows = TvResources.class) // a TV is not in touch mode, unlike Robolectric's default
    public void firstLaunchDialogOpensSubscribeLinkOnlyOnFreshStart() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        // Focus on btnOk is possible only outside touch mode, which is why this test uses
        // TvResources.
        assertTrue(d.isShowing() && d.findViewById(R.id.btnOk).isFocused());
        d.findViewById(R.id.btnLater).performClick();
        assertFalse(d.isShowing());
        c.recreate();
        // After recreate the latest dialog is still the dismissed one, so recreating the activity
        // opened no new dialog.
        assertSame(d, ShadowDialog.getLatestDialog());
        // checkActivities(true) makes starting an activity that nothing resolves throw. Pressing
        // OK then gives the toast and still closes the dialog.
        shadowOf(ctx).checkActivities(true);
        d = okOn(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("No se pudo abrir el enlace", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.youtube";
        info.activityInfo.name = "Main";
        Uri link = Uri.parse("https://www.youtube.com/@ExampleChannel?sub_confirmation=1");
        // Registering a resolver for the view intent bound to that package lets the next OK press
        // start the link.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link).setPackage(info.activityInfo.packageName), info);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(okOn(a).isShowing());
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(link, sent.getData());
        assertEquals("com.google.android.youtube", sent.getPackage());
    }

    private static Dialog okOn(MainActivity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnOk).performClick();
        return d;
    }

    private File cache(Playlists store, String url, String text) throws Exception {
        // The file name is the hex of url.hashCode(), so a negative hash such as -1 gives
        // "ffffffff.m3u". The first fetch-job assertion depends on the job reading this same name.
        File f = new File(store.listsDir, Integer.toHexString(url.hashCode()) + ".m3u");
        Files.writeString(f.toPath(), text);
        return f;
    }

    private List<Channel> load(String country) throws Exception {
        List<String> urls = List.of(stub.base() + "/countries/loader-rules.m3u");
        LoadedChannels r = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> new PlaylistLoader(urls, new Playlists(ctx), country, false).load(c));
        return r.getChannels();
    }

    private static List<String> names(MainActivity a) {
        return names(a.channelAdapter.getDisplayed().getCurrentList());
    }

    private static List<String> names(List<?> list) {
        List<String> out = new ArrayList<>();
        // Accepts both the grid's ChannelRow list and a plain Channel list from the loader.
        for (Object o : list) out.add((o instanceof ChannelRow ? ((ChannelRow) o).ch : (Channel) o).name);
        return out;
    }
}
