/*
 * Immutable pair returned by PlaylistFetchJob: the playlist text, null when neither download nor
 * cache produced any, and a fallback flag.
 */
package app.channels;

public final class PlaylistResult {
    public final String text;

    /** True when the text is an old cached copy used because the download failed. */
    public final boolean fromFallback;

    public PlaylistResult(String text, boolean fromFallback) {
        this.text = text;
        this.fromFallback = fromFallback;
    }
}
