/*
 * Callback used by the main screen for three actions chosen by kind. 0 opens the player at a
 * tapped position, 1 toggles a channel's favourite status, and any other kind applies a picked
 * category. Channel positions refer to activity.visibleChannels. The category action saves the
 * choice and updates the adapter before reloading.
 */
package app.channels;

import android.content.Intent;
import android.content.SharedPreferences;

import ar.renvafen.MainActivity;
import ar.renvafen.PlayerActivity;

import storage.PrefsStore;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MainActivityAction extends Lambda implements Function1 {

    public final int kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p) {
        MainActivity activity = this.activity;
        boolean result = false;

        switch (kind) {
            case 0:
                // Negative or out-of-range positions open nothing.
                int index = ((Number) p).intValue();
                if (index >= 0) {
                    if (index < activity.visibleChannels.size()) {
                        List channels = activity.visibleChannels;
                        // The list and position are put in AppState before the Intent is sent. The
                        // position also travels as the extra "i".
                        AppState.channels = channels;
                        AppState.index = index;
                        Intent intent = new Intent(activity, PlayerActivity.class);
                        Intent extraIntent = intent.putExtra("i", index);
                        activity.startActivity(extraIntent);
                    }
                }
                return Unit.INSTANCE;
            case 1:
                // The channel comes from getOrNull with the visible list and the position. A null
                // result skips the toggle and leaves the result false.
                Channel channel = (Channel) CollectionsKt.getOrNull(activity.visibleChannels, ((Number) p).intValue());
                if (channel != null) {
                    PrefsStore store = activity.prefs;
                    // The boolean from toggleFavorite picks the message: true shows the added
                    // text, false the removed text.
                    boolean favoriteState = store.toggleFavorite(channel);
                    String favoritesMessage = "Agregado a favoritos";
                    String favoritesRemovedMessage = "Quitado de favoritos";
                    if (favoriteState) {
                        activity.showToast(favoritesMessage);
                    } else {
                        activity.showToast(favoritesRemovedMessage);
                    }
                    activity.refreshList();
                    result = true;
                }
                // Boolean.TRUE is returned only when a channel was found and toggled.
                return Boolean.valueOf(result);
            default:
                Category category = (Category) p;
                PrefsStore store = activity.prefs;
                SharedPreferences sharedPrefs = store.preferences;
                String key = category.key;
                String prefKey = "cat";

                // The category key is saved under "cat" before the list reloads.
                sharedPrefs.edit().putString(prefKey, key).apply();
                ChannelAdapter adapter = activity.categoryAdapter;

                Category currentSelected = adapter.selected;
                List elements = adapter.items;
                // The old selection's position is looked up before selected changes, because after
                // the assignment the lookup would find the new category instead.
                int prevIndex = elements.indexOf(currentSelected);
                adapter.selected = category;
                // The old position is notified only when it was found, then the new one. With the
                // old category at 2 and the new at 5, the calls are (2, 1) and (5, 1).
                if (prevIndex >= 0) {
                    adapter.notifyItemRangeChanged(prevIndex, 1);
                }
                int newIndex = elements.indexOf(category);
                adapter.notifyItemRangeChanged(newIndex, 1);
                activity.loadChannels(false);
                return Unit.INSTANCE;
        }
    }
}
