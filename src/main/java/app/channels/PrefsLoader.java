/*
 * Reads one stored JSON value from the SharedPreferences held by PrefsStore, chosen by kind. Kinds
 * 0 and 1 give maps from URL to the time it was marked, dropping expired entries, and any other
 * kind gives the favourite channels parsed by ChannelJson. Each call reads fresh from storage and
 * returns a new collection; nothing is cached here.
 */
package app.channels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import parsing.ChannelJson;

import storage.PrefsStore;

/** Loads the stored dead and denied URL maps and the favourites list. */
public final class PrefsLoader extends Lambda implements Function0 {
    public final int kind;
    public final PrefsStore prefs;

    public PrefsLoader(PrefsStore prefs, int kind) {
        super(0);
        this.kind = kind;
        this.prefs = prefs;
    }

    public final Object invoke() {
        switch (this.kind) {
            case 0:
                HashMap marks = new HashMap();
                // A missing key yields an empty map, not an error.
                String stored = this.prefs.preferences.getString("dead", null);
                if (stored != null) {
                    try {
                        JSONObject object = new JSONObject(stored);
                        // One clock reading for the whole pass keeps every entry judged against
                        // the same instant.
                        long now = System.currentTimeMillis();
                        Iterator urls = object.keys();
                        while (urls.hasNext()) {
                            String url = (String) urls.next();
                            long markedAt = object.getLong(url);
                            // dead marks expire after 12 hours
                            if (now - markedAt < 12 * 3600000) {
                                marks.put(url, Long.valueOf(markedAt));
                            }
                        }
                    } catch (Throwable t) {
                        // What was read before the failure is kept.
                    }
                }
                return marks;
            case 1:
                HashMap marks2 = new HashMap();
                String stored2 = this.prefs.preferences.getString("denied", null);
                if (stored2 != null) {
                    try {
                        JSONObject object2 = new JSONObject(stored2);
                        long now2 = System.currentTimeMillis();
                        Iterator urls2 = object2.keys();
                        while (urls2.hasNext()) {
                            String url2 = (String) urls2.next();
                            long markedAt2 = object2.getLong(url2);
                            // denied marks expire after a week
                            if (now2 - markedAt2 < 168 * 3600000) {
                                marks2.put(url2, Long.valueOf(markedAt2));
                            }
                        }
                    } catch (Throwable t2) {
                        // What was read before the failure is kept.
                    }
                }
                return marks2;
            default:
                String stored3 = this.prefs.preferences.getString("favs", null);
                ArrayList favorites = new ArrayList();
                if (stored3 != null) {
                    try {
                        JSONArray array = new JSONArray(stored3);
                        int length = array.length();
                        // Channels parsed before a malformed element are kept; the rest of the
                        // array is skipped on failure.
                        for (int i = 0; i < length; i++) {
                            JSONObject object3 = array.getJSONObject(i);
                            favorites.add(ChannelJson.fromJson(object3));
                        }
                    } catch (Throwable t3) {
                        // What was read before the failure is kept.
                    }
                }
                return favorites;
        }
    }
}
