/*
 * The app's stored settings and marks, in one SharedPreferences file: the selected country and
 * category, the URLs found dead or denied (each with the time it was marked) and the favourite
 * channels. The three collections are read once, lazily, through PrefsLoader; the save methods
 * write them back as JSON. Callers that change them hold this store's lock.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.channels.Channel;
import app.channels.PrefsLoader;
import app.channels.StreamInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PrefsStore {
    public final SharedPreferences preferences;
    public final Lazy dead;
    public final Lazy denied;
    public final Lazy favs;

    public PrefsStore(Context context) {
        this.preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.dead = LazyKt.lazy(new PrefsLoader(this, 0));
        this.denied = LazyKt.lazy(new PrefsLoader(this, 1));
        this.favs = LazyKt.lazy(new PrefsLoader(this, 2));
    }

    public final String selectedCountry() {
        return preferences.getString("country", "AR");
    }

    public final Map deadUrls() {
        return (Map) dead.getValue();
    }

    public final Map deniedUrls() {
        return (Map) denied.getValue();
    }

    public final synchronized void saveDead() {
        preferences.edit().putString("dead", new JSONObject(deadUrls()).toString()).apply();
    }

    public final synchronized void saveDenied() {
        preferences.edit().putString("denied", new JSONObject(deniedUrls()).toString()).apply();
    }

    public final synchronized void markDenied(String url) {
        deniedUrls().put(url, System.currentTimeMillis());
        saveDenied();
    }

    // A channel is dead (or blocked) when it has streams outside YouTube and every one is marked.
    public final synchronized boolean isDead(Channel channel) {
        return allMarked(channel, deadUrls());
    }

    public final synchronized boolean isBlocked(Channel channel) {
        return allMarked(channel, deniedUrls());
    }

    private static boolean allMarked(Channel channel, Map marks) {
        List streams = channel.nonYoutubeStreams();
        for (Object stream : streams) {
            if (!marks.containsKey(((StreamInfo) stream).url)) {
                return false;
            }
        }
        return !streams.isEmpty();
    }

    public final synchronized Set favorites() {
        return new LinkedHashSet((List) favs.getValue());
    }

    public final synchronized boolean isFavorite(Channel channel) {
        return ((List) favs.getValue()).contains(channel);
    }

    // Returns the new state; the list is saved as a JSON array of Channel.toJson under "favs".
    public final synchronized boolean toggleFavorite(Channel channel) {
        List list = (List) favs.getValue();
        boolean nowFavorite = !list.remove(channel);
        if (nowFavorite) {
            list.add(channel);
        }
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.put(((Channel) item).toJson());
        }
        preferences.edit().putString("favs", array.toString()).apply();
        return nowFavorite;
    }
}
