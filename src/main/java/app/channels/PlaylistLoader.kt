/*
 * Fetches several M3U playlists at once and turns them into one sorted channel list with load
 * counts. Each source's text is read line by line: an #EXTINF line opens an entry, #EXTVLCOPT
 * lines add a referrer and user agent, plain comment lines set a fallback group, and an http(s)
 * line closes the entry as a Channel. The per-source lists are then merged by title slug in URL
 * order, so earlier sources keep their name and quality. The result is sorted by a rule that
 * depends on the country code.
 */
package app.channels

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class PlaylistLoader(
    private val urls: List<String>,
    private val playlists: Playlists,
    private val countryCode: String,
    private val forceRefresh: Boolean,
) {
    /**
     * coroutineScope waits for every fetch; if one throws, the others are cancelled and the
     * exception leaves load.
     */
    suspend fun load(): LoadedChannels = coroutineScope {
        // awaitAll returns results in the order of urls, and that order decides which source wins
        // during the merge.
        val results = urls.map { url -> async { PlaylistFetchJob(playlists, url, forceRefresh).run() } }.awaitAll()

        // A source whose text is null yields null here, so it adds no channels but is counted in
        // missing.
        val perSource = results.map { result ->
            val playlistBody = result.text ?: return@map null

            val channels = ArrayList<Channel>()
            var name = ""
            var group = ""
            var attrs = mapOf<String, String>()
            var referer = ""
            var userAgent = ""
            // haveExtinf stays true from an #EXTINF line until the stream URL that uses it, and it
            // gates both the option lines and the URLs.
            var haveExtinf = false
            playlistBody.lines().forEach { rawLine ->
                val line = rawLine.trim()
                if (line.isEmpty()) return@forEach
                if (line.startsWith("#EXTINF")) {
                    // Attribute keys are lowercased so tvg-id and TVG-ID match alike; a repeated
                    // key keeps its last value.
                    attrs = Patterns.attributePattern.findAll(line).associate { attrMatch ->
                        attrMatch.groupValues[1].lowercase() to attrMatch.groupValues[2]
                    }
                    val comma = line.indices.firstOrNull {
                        line[it] == ',' && line.take(it).count { c -> c == '"' } % 2 == 0
                    } ?: -1
                    // The display name is everything after the first comma outside a quoted
                    // attribute value; with no such comma it is empty, and tvg-name is used later
                    // instead.
                    name = if (comma >= 0) line.substring(comma + 1).trim() else ""
                    // Options are reset here so a previous entry's referrer or user agent never
                    // carries over.
                    referer = ""
                    userAgent = ""
                    haveExtinf = true
                    return@forEach
                }
                if (haveExtinf && line.startsWith("#EXTVLCOPT:", ignoreCase = true)) {
                    // The prefix guarantees a colon; a value with no '=' becomes empty, and
                    // unknown keys are ignored.
                    val option = line.substringAfter(':', line)
                    val optionKey = option.substringBefore('=').trim().lowercase()
                    val optionValue = option.substringAfter('=', "").trim()
                    when (optionKey) {
                        "http-referrer", "http-referer" -> referer = optionValue
                        "http-user-agent" -> userAgent = optionValue
                    }
                    return@forEach
                }
                // #EXTM3U, an #EXTVLCOPT before any #EXTINF, and other #EXT lines end up here
                // without changing the group.
                if (line.startsWith("#")) {
                    // A plain comment line names the group used by the channels that follow it.
                    if (!line.startsWith("#EXT")) group = line.trimStart('#').trim()
                    return@forEach
                }
                // URLs before any #EXTINF, or after the current one was already used, are dropped.
                if (!haveExtinf) return@forEach
                // Other lines, such as relative paths, are skipped while the pending #EXTINF stays
                // open for a later URL.
                if (!line.startsWith("http://") && !line.startsWith("https://")) return@forEach

                val quality = Patterns.qualityPattern.find(name)?.groupValues?.get(1).orEmpty()
                val title = if (name.isNotEmpty()) name else attrs["tvg-name"] ?: "Canal"
                // Quality and bracketed text are stripped from the title; if nothing remains, the
                // name falls back to Canal, so cleanTitle is never empty.
                val cleanTitle = Patterns.bracketPattern.replace(Patterns.qualityPattern.replace(title, ""), "").trim().ifEmpty { "Canal" }
                val titleSlug = Slugs.nonSlugPattern.replace(Slugs.slugify(cleanTitle), "")

                // group-title values are split on ';' or ','. For example, "News;Sports" gives
                // [news, sports]; only when none survive is one tag derived from the last comment
                // group.
                val rawGroups = (attrs["group-title"] ?: "").lowercase()
                    .split(';', ',')
                    .map { g -> g.trim() }
                    .filter { g -> g.isNotEmpty() && g != "undefined" }
                    .ifEmpty {
                        if (group.isEmpty()) {
                            emptyList()
                        } else {
                            val from = Slugs.slugify(group)
                            // Matching is by substring of the slug and the first rule wins, so a
                            // slug containing both deport and noticia becomes sports.
                            val tag = when {
                                "deport" in from -> "sports"
                                "noticia" in from -> "news"
                                "infant" in from -> "kids"
                                "educaci" in from || "cultur" in from -> "culture"
                                "music" in from -> "music"
                                "religios" in from || "comunitari" in from -> "religious"
                                "provincial" in from || "municipal" in from -> "public"
                                else -> "general"
                            }
                            listOf(tag)
                        }
                    }
                channels.add(
                    Channel(
                        cleanTitle,
                        titleSlug,
                        attrs["tvg-id"].orEmpty().substringBefore('@').lowercase(),
                        attrs["tvg-logo"].orEmpty(),
                        rawGroups,
                        listOf(
                            StreamInfo(
                                line,
                                referer,
                                userAgent,
                            ),
                        ),
                        quality,
                    ),
                )
                // Only the next #EXTINF opens a new entry; the group comment carries over.
                haveExtinf = false
            }
            // When no URL line follows it, the last #EXTINF produces no channel.
            channels
        }

        // Channels with the same key from any source are merged into one entry.
        val merged = LinkedHashMap<String, Channel>()
        perSource.forEach { batch ->
            batch?.forEach { incoming ->
                val key = "n:${incoming.key}"
                val existing = merged[key]
                if (existing == null) {
                    merged[key] = incoming
                } else {
                    val extraStreams = incoming.streams.filter { stream ->
                        existing.streams.none { kept -> (kept as StreamInfo).url == (stream as StreamInfo).url }
                    }
                    // The first entry keeps its name, tvgId and quality; only an empty logo is
                    // filled, groups are joined without duplicates, and streams with new URLs are
                    // appended.
                    merged[key] = Channel(
                        existing.name, existing.key, existing.tvgId,
                        existing.logo.ifEmpty { incoming.logo },
                        (existing.groupList + incoming.groupList).distinct(),
                        existing.streams + extraStreams,
                        existing.quality,
                    )
                }
            }
        }

        // Sorting is stable, so ties keep first-seen order. For AR, channels whose lowercase name
        // matches one of Playlists.priorityPatterns come first, in that list's order, then the
        // rest by lowercase name; elsewhere the sort is by case-insensitive name. missing counts
        // sources with null text.
        LoadedChannels(
            channels = merged.values.toList()
                .let { all ->
                    if (countryCode == "AR") all.sortedWith(
                        compareBy<Channel>({ ch -> Playlists.priorityPatterns.indexOfFirst { (it as Regex).containsMatchIn(ch.name.lowercase()) }.let { i -> if (i < 0) Int.MAX_VALUE else i } }, { it.name.lowercase() }),
                    )
                    else all.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
                },
            missing = results.count { it.text == null },
            attempted = urls.size,
            fellBack = results.any { it.fromFallback },
        )
    }
}
