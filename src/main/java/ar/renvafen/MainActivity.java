/*
 * Main screen of a TV channel browser: it shows a grid of channels for the chosen country and
 * category, filtered by search, with a status line and an empty-state message. loadChannels builds
 * a per-country playlist source and starts a LoadChannelsTask, which receives this activity and
 * its results. refreshList rebuilds the visible rows from allChannels or the stored favorites,
 * following the rules kept in PrefsStore. onCreate must wire the views and prefs before anything
 * else runs, because every other method reads those fields.
 */
package ar.renvafen;

import storage.PrefsStore;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import listeners.DismissClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import device.TvDetector;

import app.channels.AppState;
import app.channels.Category;
import app.channels.Channel;
import app.channels.ChannelAdapter;
import app.channels.ChannelRow;
import app.channels.ClickHandler;
import app.channels.Countries;
import app.channels.LoadChannelsTask;
import app.channels.MainActivityAction;
import app.channels.MainActivityClickListener;
import app.channels.Playlists;
import app.channels.SearchActionListener;
import app.channels.SearchTextWatcher;
import app.channels.Slugs;

import runnables.FocusItemRunnable;

public final class MainActivity extends AppCompatActivity {
    /**
     * Constant list of three YouTube app packages; ClickHandler tries them in order.
     */
    public static final List playerPackages = ArraysKt.asList(new String[]{"com.google.android.youtube", "com.google.android.youtube.tv", "com.amazon.firetv.youtube"});

    /**
     * Set in onCreate and read by almost every method, so those methods assume onCreate got past
     * the TvDetector check.
     */
    public PrefsStore prefs;
    public Playlists playlists;

    public RecyclerView grid;
    public TextView status;
    public TextView empty;
    public ProgressBar progress;
    public Button countryButton;
    public EditText searchField;

    public String lastCountry;

    /**
     * loadFailed, failedSources and offline are only read here, to choose the status text and the
     * empty-state message.
     */
    public boolean loadFailed;
    public int failedSources;
    public boolean offline;

    /**
     * Number of channels that matched every filter but were dropped because PrefsStore.isDead
     * reported them.
     */
    public int hiddenCount;

    /**
     * Holds the latest job started by loadChannels, so the next load can cancel the earlier job
     * first.
     */
    public Job loadJob;

    public Job testJob;
    /**
     * False until the first onResume has finished, so the resume that follows onCreate does not
     * refresh a second time.
     */
    public boolean resumed;

    /**
     * Grid adapter that gets two MainActivityAction callbacks (kinds 0 and 1); the category strip
     * below gets kind 2.
     */
    public final ChannelAdapter channelAdapter = new ChannelAdapter(
        new MainActivityAction(this, 0),
        new MainActivityAction(this, 1)
    );

    public final ChannelAdapter categoryAdapter = new ChannelAdapter(
        new MainActivityAction(this, 2)
    );

    /**
     * allChannels is the full loaded set, and visibleChannels is what refreshList last produced;
     * onResume bounds its scroll target by the size of visibleChannels.
     */
    public List allChannels = CollectionsKt.emptyList();
    public List visibleChannels = CollectionsKt.emptyList();
    public String searchQuery = "";

    /**
     * Returns the first Category whose key equals the stored "cat" preference, and ALL when
     * nothing matches. A stored "all" or an unknown key like "xyz" therefore both give ALL.
     */
    public final Category currentCategory() {
        Category category = null;

        Category[] values = Category.values();
        int i = 0;
        int length = values.length;

        while (true) {
            if (i >= length) {
                break;
            }

            Category entry = values[i];
            String key = entry.key;
            PrefsStore prefsStore = this.prefs;

            SharedPreferences prefs = prefsStore.preferences;
            String storedKey = prefs.getString("cat", "all");

            // Guards against a null value stored under "cat", treating it as the default key.
            if (storedKey == null) {
                storedKey = "all";
            }

            if (Objects.equals(key, storedKey)) {
                category = entry;
                break;
            }

            i++;
        }

        return category == null ? Category.ALL : category;
    }


    /**
     * Loads the playlist for the selected country unless the result would not change, then lets
     * refreshList or the task redraw.
     */
    public final void loadChannels(boolean forceReload) {
        Category currentCategory = currentCategory();
        // Favorites come from prefs, not from a country playlist, so the FAV category only redraws
        // and never starts a load.
        if (currentCategory == Category.FAV) {
            refreshList();
            return;
        }

        PrefsStore prefsStore = this.prefs;

        String country = prefsStore.selectedCountry();
        // Without forceReload, a load for the same country as lastCountry is skipped. At first
        // launch lastCountry is null, so equals is false and a load always starts.
        if (!forceReload) {
            if (country.equals(this.lastCountry)) {
                refreshList();
                return;
            }
        }

        // Locale.ROOT keeps the lowercasing independent of the device language; for example, "AR"
        // always becomes "ar" and the file name becomes "ar.m3u".
        String iso = prefsStore.selectedCountry().toLowerCase(Locale.ROOT);

        StringBuilder sb = new StringBuilder();
        sb.append(prefsStore.preferences.getString("playlistBase", "https://iptv-org.github.io/iptv/countries/"));
        sb.append(iso);
        sb.append(".m3u");
        String playlistUrl = sb.toString();

        List playlistList = CollectionsKt.listOf(playlistUrl);
        List sources = CollectionsKt.plus(playlistList, CollectionsKt.emptyList());

        Job existingJob = this.loadJob;
        // Any earlier job is cancelled before its reference is overwritten by the new one.
        if (existingJob != null) {
            existingJob.cancel(null);
        }

        // The task gets the country it was started for, so it can be compared with whatever is
        // current when results arrive.
        LoadChannelsTask task = new LoadChannelsTask(this, sources, forceReload, country);
        this.loadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
    }


    /**
     * Recomputes the grid column count when the screen size or orientation changes.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        RecyclerView gridView = this.grid;

        RecyclerView.LayoutManager layoutManager = gridView.getLayoutManager();
        GridLayoutManager gridLayoutManager = layoutManager instanceof GridLayoutManager
            ? (GridLayoutManager) layoutManager
            : null;

        // Only a GridLayoutManager has a column count, so any other layout manager is left as it
        // is.
        if (gridLayoutManager != null) {
            Resources resources = this.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // One column per 170dp of screen width, at least two.
            float density = metrics.density;
            int widthPx = metrics.widthPixels;
            float widthDp = widthPx / density;
            float tileWidthDp = 170.0F;
            int computedColumns = (int) (widthDp / tileWidthDp);
            // Example: 1920 px at density 2.0 is 960 dp, and 960 / 170 = 5.6, which truncates to 5
            // columns; a 360 dp phone gives 2.1, so it gets the minimum of 2.
            int spanCount = Math.max(2, computedColumns);

            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    /**
     * Sets up views, adapters and listeners, then loads channels and, on a fresh start, shows a
     * dialog.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the check fails, setup stops here and no view or prefs field is assigned.
        if (!TvDetector.ensureTv(this)) {
            return;
        }

        this.setContentView(R.layout.activity_main);

        this.prefs = new PrefsStore(this);
        this.playlists = new Playlists(this);

        this.grid = this.findViewById(R.id.channel_list);

        this.status = this.findViewById(R.id.status);

        this.empty = this.findViewById(R.id.empty);

        this.progress = this.findViewById(R.id.progress);

        this.countryButton = this.findViewById(R.id.btnCountry);

        this.searchField = this.findViewById(R.id.search);

        RecyclerView category = this.findViewById(R.id.categories);

        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float density = metrics.density;
        int widthPx = metrics.widthPixels;

        float widthDp = widthPx / density;
        float tileWidthDp = 170.0F;
        float spanEstimate = widthDp / tileWidthDp;

        // Uses the same formula as onConfigurationChanged, so the first layout and later changes
        // agree.
        int spanCount = Math.max(2, (int) spanEstimate);
        this.grid.setLayoutManager(new GridLayoutManager(this, spanCount));

        this.grid.setAdapter(this.channelAdapter);

        // Removing the item animator makes row updates from setItems redraw at once instead of
        // animating.
        this.grid.setItemAnimator(null);

        // A horizontal LinearLayoutManager, so categories scroll sideways.
        LinearLayoutManager categoryLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        category.setLayoutManager(categoryLayout);
        category.setAdapter(this.categoryAdapter);

        // Select the stored category and redraw the previously and newly selected entries.
        Category active = this.currentCategory();
        Category previous = this.categoryAdapter.selected;
        List entries = this.categoryAdapter.items;
        int previousIndex = entries.indexOf(previous);
        this.categoryAdapter.selected = active;
        // indexOf gives -1 when nothing was selected before, so only a found previous row is
        // notified.
        if (previousIndex >= 0) {
            this.categoryAdapter.notifyItemRangeChanged(previousIndex, 1);
        }
        this.categoryAdapter.notifyItemRangeChanged(entries.indexOf(active), 1);

        this.countryButton.setOnClickListener(new MainActivityClickListener(this, 0));

        Button settings = this.findViewById(R.id.btnSettings);
        settings.setOnClickListener(new MainActivityClickListener(this, 1));

        this.searchField.addTextChangedListener(new SearchTextWatcher(this));

        this.searchField.setOnEditorActionListener(new SearchActionListener(this));

        // The label is set before loading because both read the same selected country from prefs.
        this.updateCountryLabel();
        this.loadChannels(false);

        // savedInstanceState is null only on a fresh start, so the dialog is not shown again after
        // a recreation such as a rotation.
        if (savedInstanceState == null) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_subscribe);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);

                DisplayMetrics dialogMetrics = this.getResources().getDisplayMetrics();

                float screenWidthPx = dialogMetrics.widthPixels;
                int maxWidth = (int) (screenWidthPx * 0.92f);
                int preferredWidth = (int) (640 * dialogMetrics.density);

                // Width is the smaller of 92% of the screen and 640 dp; for example, 1920 px at
                // density 2.0 gives min(1766, 1280) = 1280 px.
                int finalWidth = Math.min(maxWidth, preferredWidth);
                window.setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                window.setWindowAnimations(android.R.style.Animation_Dialog);
            }

            View okView = dialog.findViewById(R.id.btnOk);
            okView.setOnClickListener(new ClickHandler(this, 2, dialog));

            View laterView = dialog.findViewById(R.id.btnLater);
            laterView.setOnClickListener(new DismissClickListener(dialog));

            dialog.show();

            // Focus is placed on the OK button after show, so a remote's D-pad starts on it.
            okView.requestFocus();
        }
    }

    /**
     * Rebuilds the list when returning to the screen, because prefs such as favorites or blocked
     * channels may have changed elsewhere.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (this.resumed) {
            // A fresh store, as the player saves its marks and favourites through its own.
            this.prefs = new PrefsStore(this);
            this.refreshList();

            if (!this.visibleChannels.isEmpty()) {
                // The position is derived from AppState.index and the last valid index,
                // visibleChannels.size() - 1; the isEmpty check keeps that bound at zero or above.
                int target = RangesKt.coerceAtMost(AppState.index, this.visibleChannels.size() - 1);

                RecyclerView gridView = this.grid;
                gridView.scrollToPosition(target);

                // Focus is posted to run after the scroll, not called directly, so it waits until
                // the target row has been laid out.
                gridView.post(new FocusItemRunnable(target, this));
            }
        }

        this.resumed = true;
    }

    /**
     * Filters in a fixed order: base set, blocked, category groups, search, and dead. Then it
     * fills the adapter, the status line and the empty view. Example: 40 base channels, 2 blocked,
     * 20 in the group, 10 matching the search and 3 dead show 7 rows, with hiddenCount 3.
     */
    public final void refreshList() {
        Category category = this.currentCategory();
        Iterable base;
        if (category == Category.FAV) {
            PrefsStore prefsStore = this.prefs;
            // The favorites set is read while holding the PrefsStore lock.
            synchronized (prefsStore) {
                Set favorites = prefsStore.favorites();
                base = CollectionsKt.toList(favorites);
            }
        } else {
            base = this.allChannels;
        }

        ArrayList unblocked = new ArrayList();
        Iterator baseIterator = base.iterator();

        while (baseIterator.hasNext()) {
            Object item = baseIterator.next();
            Channel channel = (Channel) item;
            PrefsStore prefsStore = this.prefs;

            if (!prefsStore.isBlocked(channel)) {
                unblocked.add(item);
            }
        }

        List list = unblocked;
        Set groups = category.groups;
        // A null groups set means the category has no group filter, and every unblocked channel
        // passes.
        if (groups != null) {
            ArrayList inGroups = new ArrayList();
            Iterator channelIterator = list.iterator();

            while (channelIterator.hasNext()) {
                Object item = channelIterator.next();
                List channelGroups = ((Channel) item).groupList;
                // A channel with no groups can never match, so it is skipped.
                if (channelGroups instanceof Collection && channelGroups.isEmpty()) {
                    continue;
                }

                Iterator groupIterator = channelGroups.iterator();

                while (groupIterator.hasNext()) {
                    // A channel is kept as soon as any one of its groups is in the category's set;
                    // break stops duplicate adds.
                    if (groups.contains(groupIterator.next())) {
                        inGroups.add(item);
                        break;
                    }
                }
            }

            list = inGroups;
        }

        if (!StringsKt.isBlank(this.searchQuery)) {
            // The query is run through Slugs.slugify so it is compared in the same form as
            // Channel.slug.
            String slugged = Slugs.slugify(this.searchQuery);
            String query = StringsKt.trim((CharSequence) slugged).toString();

            ArrayList filtered = new ArrayList();
            Iterator searchIterator = list.iterator();

            while (searchIterator.hasNext()) {
                Object item = searchIterator.next();
                if (StringsKt.contains(((Channel) item).slug, query, false)) {
                    filtered.add(item);
                }
            }

            list = filtered;
        }

        // total is taken before the dead filter, so hiddenCount counts only dead channels among
        // the matches, not blocked or filtered ones.
        int total = list.size();

        ArrayList notDead = new ArrayList();
        Iterator aliveIterator = list.iterator();

        while (aliveIterator.hasNext()) {
            Object item = aliveIterator.next();
            Channel channel = (Channel) item;
            PrefsStore prefsStore = this.prefs;

            if (!prefsStore.isDead(channel)) {
                notDead.add(item);
            }
        }

        this.hiddenCount = total - notDead.size();
        this.visibleChannels = notDead;

        ChannelAdapter adapter = this.channelAdapter;
        List items = notDead;

        int capacity = CollectionsKt.collectionSizeOrDefault(items, 10);
        ArrayList mapped = new ArrayList(capacity);
        int idx = 0;

        Iterator rowIterator = items.iterator();
        while (rowIterator.hasNext()) {
            Object item = rowIterator.next();
            // Row numbers start at 1 and follow display order; the negative check throws if the
            // index ever wraps around.
            int number = idx + 1;
            if (idx < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }

            Channel channel = (Channel) item;
            boolean favorite = this.prefs.isFavorite(channel);
            boolean dead = this.prefs.isDead(channel);

            mapped.add(new ChannelRow(channel, number, favorite, dead));
            idx = number;
        }

        adapter.setItems(mapped);

        // The status parts are joined with " · ", for example "42 canales · <country> · 3 caídos
        // ocultos".
        ArrayList parts = new ArrayList();
        parts.add(notDead.size() + " canales");

        if (category != Category.ALL) {
            parts.add(StringsKt.removePrefix(category.label, "★ "));
        }

        // Country, failed sources and offline notes apply only to loaded playlists, so they are
        // left out for favorites.
        if (category != Category.FAV) {
            PrefsStore prefsStore = this.prefs;
            String countryName = Countries.countryName(prefsStore.selectedCountry());
            parts.add(countryName);
        }

        if (category != Category.FAV) {
            int failed = this.failedSources;
            if (failed > 0) {
                parts.add(failed + " fuente(s) sin respuesta");
            }
        }

        if (category != Category.FAV && this.offline) {
            parts.add("sin conexión: usando la lista guardada");
        }

        int hidden = this.hiddenCount;
        if (hidden > 0) {
            parts.add(hidden + " caídos ocultos");
        }

        TextView statusView = this.status;

        String label = CollectionsKt.joinToString(parts, " · ", "", "", -1, "...", null);
        statusView.setText(label);

        // The empty message shows only when no rows are left and the progress bar is not VISIBLE,
        // so it never appears during a load.
        if (notDead.isEmpty()) {
            View progressView = this.progress;

            int visibility = progressView.getVisibility();
            if (visibility != View.VISIBLE) {
                View emptyView = this.empty;
                emptyView.setVisibility(View.VISIBLE);

                TextView emptyText = this.empty;

                String message;
                // Messages are tried in order: load failure, then no favorites, then a search with
                // no results, then an empty category; only the first that applies is shown.
                if (this.loadFailed && category != Category.FAV) {
                    message = "No se pudo descargar la lista.\nRevisá la conexión e intentá de nuevo en Ajustes → Actualizar listas.";
                } else if (category == Category.FAV) {
                    message = "Todavía no tenés favoritos.\nMantené apretado OK sobre un canal para agregarlo.";
                } else if (!StringsKt.isBlank(this.searchQuery)) {
                    message = "Sin resultados para “" + this.searchQuery + "”.";
                } else {
                    message = "No hay canales en esta categoría.";
                }

                emptyText.setText(message);
                // Returning here keeps the empty view visible; every other path reaches the line
                // below and sets it to GONE.
                return;
            }
        }

        View emptyView = this.empty;
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Shows message as a short-duration toast.
     */
    public final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Button text is the country's flag emoji, two spaces, then the country name, both derived
     * from the stored country code.
     */
    public final void updateCountryLabel() {
        Button countryButton = this.countryButton;

        PrefsStore prefsStore = this.prefs;

        String flag = Countries.flagEmoji(prefsStore.selectedCountry());

        String name = Countries.countryName(prefsStore.selectedCountry());
        String text = flag + "  " + name;
        countryButton.setText(text);
    }
}
