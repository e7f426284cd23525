/*
 * Returns the text of an M3U playlist for url, preferring a fresh cache file, then a download,
 * then any stale cache file. A successful download that passes the #EXTM3U check overwrites the
 * cache file before it is returned.
 */
package app.channels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PlaylistFetchJob {
    public final boolean force;
    public final Playlists playlists;
    public final String url;

    public PlaylistFetchJob(Playlists playlists, String url, boolean force) {
        super();
        this.playlists = playlists;
        this.url = url;
        this.force = force;
    }

    public final PlaylistResult run() {
        String url = this.url;
        // One cache file per playlist URL
        File file = new File(this.playlists.listsDir, Integer.toHexString(url.hashCode()) + ".m3u");
        // A copy younger than 6 hours is used unless a refresh is forced
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < 21600000L && !this.force) {
            return new PlaylistResult(FilesKt.readText(file, Charsets.UTF_8), false);
        }
        // Every failure below, whether a bad status, an empty body, a failed check or a failed
        // write, is an Exception caught at the end.
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("User-Agent",
                    "Mozilla/5.0 (Linux; Android 11; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
            Request request = builder.build();
            try (Response response = ClientHolder.client().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // The status code goes into the message, though the catch discards it.
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("vac\u00edo");
                }
                String text = body.string();
                // Only text that passes this check is written, so a download that is not a
                // playlist never replaces the cached copy.
                if (!StringsKt.contains(text, "#EXTM3U", false)) {
                    throw new IOException("no es una lista M3U");
                }
                byte[] bytes = text.getBytes(Charsets.UTF_8);
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    stream.write(bytes);
                }
                return new PlaylistResult(text, false);
            }
        } catch (Exception e) {
            // Download failed: fall back to any cached copy, however old
        }
        // With no cache file at all, the result has null text and fromFallback false, so callers
        // must check text before using it.
        return file.exists() ? new PlaylistResult(FilesKt.readText(file, Charsets.UTF_8), true) : new PlaylistResult(null, false);
    }
}
