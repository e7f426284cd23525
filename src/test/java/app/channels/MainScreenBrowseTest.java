/*
 * Robolectric tests of browsing on the main screen, against a StubServer that each test starts and
 * hands the application context before it runs and stops afterwards. The tests drive the category
 * strip, the search field, long presses, the country picker and a round trip through
 * PlayerActivity. They then check the displayed rows, the status line and the empty text. Updates
 * reach the grid asynchronously, so the pick and rows helpers wait through Looping until the
 * expected holders are bound before any assertion reads them.
 */
package app.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import ar.renvafen.MainActivity;
import ar.renvafen.PlayerActivity;
import ar.renvafen.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The television qualifier sets a UI mode that TvDetector.ensureTv accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class MainScreenBrowseTest {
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
    public void categoryStripAndSearchFilterTheGrid() throws Exception {
        MainActivity a = Looping.startMain();
        assertEquals("2 señales", row(a, 1).subtitleView.getText().toString());
        pick(a, 2);
        assertEquals(List.of("TyC Sports", "Deportv"), rows(a, 2));
        assertEquals("2 canales · Deportes · Argentina", a.status.getText().toString());
        // The started intent carries the clicked row's position as "i". assertSame checks that
        // AppState.channels is the shown list itself, so that position indexes the same channels
        // in the player.
        row(a, 1).itemView.performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("i", -1));
        assertSame(a.visibleChannels, AppState.channels);
        // Position 0 brings back all seven channels. "publica" without the accent still finds "TV
        // Pública", so the search matching ignores that accent.
        pick(a, 0);
        rows(a, 7);
        a.searchField.setText("publica");
        assertEquals(List.of("TV Pública"), rows(a, 1));
        a.searchField.setText("zzz");
        rows(a, 0);
        assertEquals("Sin resultados para “zzz”.", a.empty.getText().toString());
    }

    @Test
    public void longPressTogglesFavouriteKeptAcrossRestart() throws Exception {
        MainActivity a = Looping.startMain();
        // The badge appears only after the list redraws, so the test waits for it rather than
        // checking right after the toast.
        row(a, 0).itemView.performLongClick();
        assertEquals("Agregado a favoritos", ShadowToast.getTextOfLatestToast());
        Looping.waitFor(() -> row(a, 0) != null && row(a, 0).badgeView.getVisibility() == View.VISIBLE);
        // A second activity has only stored settings to go on, so finding TV Pública under
        // Favoritos at strip position 1 shows the mark was saved.
        MainActivity b = Looping.startMain();
        pick(b, 1);
        assertEquals(List.of("TV Pública"), rows(b, 1));
        assertEquals("1 canales · Favoritos", b.status.getText().toString());
        row(b, 0).itemView.performLongClick();
        assertEquals("Quitado de favoritos", ShadowToast.getTextOfLatestToast());
        rows(b, 0);
        assertTrue(b.empty.getText().toString().startsWith("Todavía no tenés favoritos."));
    }

    @Test
    public void countryPickerListsArgentinaFirstAndLoadsThePickedCountry() throws Exception {
        MainActivity a = Looping.startMain();
        a.countryButton.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Elegir país", ((android.widget.TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        ListView list = d.getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) labels.add(list.getItemAtPosition(i).toString());
        assertEquals(Countries.countryCodes.size(), labels.size());
        assertEquals("🇦🇷  Argentina", labels.get(0));
        // substring(6) drops the flag, which is two surrogate pairs, and the two spaces, so "🇺🇾
        // Uruguay" compares as "Uruguay". The loop starts at index 2, which leaves Argentina at
        // index 0 outside the alphabetical check.
        for (int i = 2; i < labels.size(); i++) assertTrue(labels.get(i - 1).substring(6).compareTo(labels.get(i).substring(6)) < 0);
        int uy = labels.indexOf("🇺🇾  Uruguay");
        list.performItemClick(list.getAdapter().getView(uy, null, list), uy, uy);
        assertEquals("UY", a.prefs.selectedCountry());
        assertEquals("🇺🇾  Uruguay", a.countryButton.getText().toString());
        assertEquals(List.of("Teledoce", "VTV Uruguay"), rows(a, 2));
        assertEquals("2 canales · Uruguay", a.status.getText().toString());
    }

    @Test
    public void blockedDropBeforeCategoryAndDeadAreCountedAfterIt() throws Exception {
        // now is a closing quote, a colon and the current millis, so each entry becomes a JSON
        // member of the form "url":millis. One TyC stream is marked denied and three stream URLs
        // are marked dead.
        String s = stub.base() + "/streams/", now = "\":" + System.currentTimeMillis();
        ctx.getSharedPreferences("prefs", 0).edit()
                .putString("denied", "{\"" + stub.base() + "/deny/tyc.m3u8" + now + "}")
                .putString("dead", "{\"" + s + "tone.wav" + now + ",\"" + s + "tone.wav?deportv" + now + ",\"" + s + "missing.m3u8" + now + "}")
                .commit();
        MainActivity a = Looping.startMain();
        // TV Pública, TyC Sports and Deportv are missing, yet only two are counted as hidden dead.
        // The blocked TyC Sports is dropped silently and never counted.
        assertEquals(List.of("Telefe", "A24", "Canal Solo YouTube", "Zona Música"), rows(a, 4));
        assertEquals("4 canales · Argentina · 2 caídos ocultos", a.status.getText().toString());
        pick(a, 2);
        rows(a, 0);
        // Under Deportes only Deportv counts as hidden, because TyC Sports was removed before the
        // category filter applied.
        assertEquals("0 canales · Deportes · Argentina · 1 caídos ocultos", a.status.getText().toString());
        assertEquals("No hay canales en esta categoría.", a.empty.getText().toString());
    }

    @Test
    public void backFromThePlayerShowsItsFavouriteAndDeadMarks() throws Exception {
        // The controller is kept so the main screen can be paused, stopped and later restarted, as
        // when the player covers it and then closes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = Looping.startMain(main);
        row(a, 0).itemView.performClick();
        main.pause().stop();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        PlayerActivity p = player.get();
        PlayerActivityTest.key(p, 167);
        // The first 167 key moves from the first channel to the seventh. That stream then reports
        // the channel as unavailable, which is how Zona Música becomes the one hidden dead channel
        // seen back on the main screen.
        assertEquals("7  ·  Zona Música", p.tvName.getText().toString());
        Looping.waitFor(() -> p.msgView.getText().toString().startsWith("Este canal no está disponible ahora"));
        PlayerActivityTest.key(p, 167);
        // After the second 167 key, 82 marks the current channel as a favourite. The later
        // assertions show that channel is Canal Solo YouTube.
        PlayerActivityTest.key(p, 82);
        assertEquals("Agregado a favoritos", ShadowToast.getTextOfLatestToast());
        p.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(p.isFinishing());
        player.pause();
        // The main screen resumes before the player is destroyed, the same order a back press
        // gives.
        main.restart().resume();
        player.stop().destroy();
        assertEquals("6 canales · Argentina · 1 caídos ocultos", a.status.getText().toString());
        assertEquals("Canal Solo YouTube", rows(a, 6).get(5));
        // Focus goes back to the row of the channel last shown in the player, which is index 5
        // once Zona Música is hidden.
        Looping.waitFor(() -> row(a, 5).itemView.hasFocus());
        assertEquals(View.VISIBLE, row(a, 5).badgeView.getVisibility());
        pick(a, 1);
        assertEquals(List.of("Canal Solo YouTube"), rows(a, 1));
    }

    private static void pick(MainActivity a, int pos) throws Exception {
        RecyclerView strip = a.findViewById(R.id.categories);
        // findViewHolderForAdapterPosition returns null until the strip has laid that position
        // out, so clicking before this wait could fail on null.
        Looping.waitFor(() -> strip.findViewHolderForAdapterPosition(pos) != null);
        strip.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private static ChannelViewHolder row(MainActivity a, int pos) {
        // This can return null for a row that is not bound yet. Callers wait through rows or
        // Looping.waitFor before they use it.
        return (ChannelViewHolder) a.grid.findViewHolderForAdapterPosition(pos);
    }

    private static List<String> rows(MainActivity a, int count) throws Exception {
        // Both conditions are needed: the item count can change before the last row is bound. With
        // count 0 only the count is checked. The names come from the differ's current list in
        // display order.
        Looping.waitFor(() -> a.channelAdapter.getItemCount() == count && (count == 0 || row(a, count - 1) != null));
        List<String> names = new ArrayList<>();
        for (ChannelRow r : a.channelAdapter.getDisplayed().getCurrentList()) names.add(r.ch.name);
        return names;
    }
}
