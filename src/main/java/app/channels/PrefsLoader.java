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

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import parsing.ChannelJson;

import storage.PrefsStore;

/** Loads the stored dead and denied URL maps and the favourites list. */
public final class PrefsLoader extends Lambda implements Function0 {
    public final int kind;
    public final PrefsStore prefs;

    public PrefsLoader(PrefsStore prefs, int i) {
        super(0);
        this.kind = i;
        this.prefs = prefs;
    }

    public final Object invoke() {
        switch (this.kind) {
            case 0:
                HashMap hashMap = new HashMap();
                // A missing key yields an empty map, not an error.
                String string = this.prefs.preferences.getString("dead", null);
                if (string != null) {
                    try {
                        JSONObject jSONObject = new JSONObject(string);
                        // One clock reading for the whole pass keeps every entry judged against
                        // the same instant.
                        long currentTimeMillis = System.currentTimeMillis();
                        Iterator keys = jSONObject.keys();
                        while (keys.hasNext()) {
                            String str = (String) keys.next();
                            long j = jSONObject.getLong(str);
                            // dead marks expire after 12 hours
                            if (currentTimeMillis - j < 12 * 3600000) {
                                hashMap.put(str, Long.valueOf(j));
                            }
                        }
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
                return hashMap;
            case 1:
                HashMap hashMap2 = new HashMap();
                String string2 = this.prefs.preferences.getString("denied", null);
                if (string2 != null) {
                    try {
                        JSONObject jSONObject2 = new JSONObject(string2);
                        long currentTimeMillis2 = System.currentTimeMillis();
                        Iterator keys2 = jSONObject2.keys();
                        while (keys2.hasNext()) {
                            String str2 = (String) keys2.next();
                            long j2 = jSONObject2.getLong(str2);
                            // denied marks expire after a week
                            if (currentTimeMillis2 - j2 < 168 * 3600000) {
                                hashMap2.put(str2, Long.valueOf(j2));
                            }
                        }
                    } catch (Throwable th2) {
                        ResultKt.createFailure(th2);
                    }
                }
                return hashMap2;
            default:
                String string3 = this.prefs.preferences.getString("favs", null);
                ArrayList arrayList = new ArrayList();
                if (string3 != null) {
                    try {
                        JSONArray jSONArray = new JSONArray(string3);
                        int length = jSONArray.length();
                        // Channels parsed before a malformed element are kept; the rest of the
                        // array is skipped on failure.
                        for (int i = 0; i < length; i++) {
                            JSONObject jSONObject3 = jSONArray.getJSONObject(i);
                            arrayList.add(ChannelJson.fromJson(jSONObject3));
                        }
                    } catch (Throwable th3) {
                        ResultKt.createFailure(th3);
                    }
                }
                return arrayList;
        }
    }
}
