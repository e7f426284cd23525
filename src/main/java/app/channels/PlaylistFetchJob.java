/*
 * Returns the text of an M3U playlist for url, preferring a fresh cache file, then a download,
 * then any stale cache file. A successful download that passes the #EXTM3U check overwrites the
 * cache file before it is returned.
 */
package app.channels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class PlaylistFetchJob extends Q1.i implements V1.p_2 {
    public final boolean force;
    public final PlaylistLoader2 cache;
    public final String url;

    public PlaylistFetchJob(PlaylistLoader2 playlistsKt, String str, boolean z, O1.d_2 completion) {
        super(completion);
        this.cache = playlistsKt;
        this.url = str;
        this.force = z;
    }

    public final Object d(Object obj, Object obj2) {
        return ((PlaylistFetchJob) e((c2.y_2) obj, (O1.d_2) obj2)).i(L1.i.c);
    }

    public final O1.d_2 e(Object obj, O1.d_2 completion) {
        return new PlaylistFetchJob(this.cache, this.url, this.force, completion);
    }

    public final Object i(Object obj) {
        s2.d_2.V(obj);
        String url = this.url;
        // One cache file per playlist URL
        File file = new File(this.cache.cacheDir, Integer.toHexString(url.hashCode()) + ".m3u");
        // A copy younger than 6 hours is used unless a refresh is forced
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < 21600000L && !this.force) {
            return new PlaylistResult(T1.a_2.N(file), false);
        }
        // Every failure below, whether a bad status, an empty body, a failed check or a failed
        // write, is an Exception caught at the end.
        try {
            B.g_2 builder = new B.g_2();
            builder.h(url);
            builder.f("User-Agent",
                    "Mozilla/5.0 (Linux; Android 11; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
            e0.e request = builder.d();
            try (k2.w_2 response = HttpClientProvider.get().b(request).f()) {
                if (!response.e()) {
                    // The status code l goes into the message, though the catch discards it.
                    throw new IOException("HTTP " + response.l);
                }
                k2.y_2 body = response.o;
                if (body == null) {
                    throw new IOException("vac\u00edo");
                }
                String text = body.i();
                // Only text that passes this check is written, so a download that is not a
                // playlist never replaces the cached copy.
                if (!b2.j_2.X(text, "#EXTM3U", false)) {
                    throw new IOException("no es una lista M3U");
                }
                Charset charset = b2.a_2.a;
                W1.g_2.e(charset, "charset");
                byte[] bytes = text.getBytes(charset);
                W1.g_2.d(bytes, "getBytes(...)");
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
        return file.exists() ? new PlaylistResult(T1.a_2.N(file), true) : new PlaylistResult(null, false);
    }
}
