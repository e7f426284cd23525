/*
 * Writes one probing round's results into PrefsStore's dead and denied URL maps and saves both,
 * holding the store's lock throughout.
 */
package app.channels;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import storage.PrefsStore;

public final class SaveStatusJob {
    public final Set deniedUrls;
    public final PrefsStore prefs;
    public final ConcurrentHashMap results;

    public SaveStatusJob(PrefsStore prefs, ConcurrentHashMap results, Set deniedUrls) {
        super();
        this.prefs = prefs;
        this.results = results;
        this.deniedUrls = deniedUrls;
    }

    public final Object run() {
        PrefsStore prefs = this.prefs;
        Map results = this.results;
        Set deniedUrls = this.deniedUrls;
        // PlayerListener takes this same lock, so a ready event cannot clear a mark halfway
        // through this batch.
        synchronized (prefs) {
            // Every mark written in this pass gets the same timestamp.
            long currentTimeMillis = System.currentTimeMillis();
            for (Map.Entry entry : (Set<Map.Entry>) results.entrySet()) {
                String key = (String) entry.getKey();
                if ((Boolean) entry.getValue()) {
                    // Reachable: clear both marks
                    prefs.deadUrls().remove(key);
                    prefs.deniedUrls().remove(key);
                    continue;
                }
                // A failed probe restamps the URL as dead even if it was already marked,
                // restarting its 12-hour expiry window in PrefsLoader.
                prefs.deadUrls().put(key, Long.valueOf(currentTimeMillis));
            }
            // Runs after the results loop, so a URL reported reachable but also in deniedUrls ends
            // up marked denied.
            for (String url : (Set<String>) deniedUrls) {
                prefs.deniedUrls().put(url, Long.valueOf(currentTimeMillis));
            }
            prefs.saveDead();
            prefs.saveDenied();
        }
        return Unit.INSTANCE;
    }
}
