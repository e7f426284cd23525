/*
 * Result of PlaylistLoader.load: the merged, sorted channels, how many sources gave no text, how
 * many were tried, and whether any source's text was a stale cached copy.
 */
package app.channels

class LoadedChannels(
    val channels: List<Channel>,
    val missing: Int,
    val attempted: Int,
    val fellBack: Boolean,
)
