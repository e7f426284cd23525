/*
 * Probes reachability and checks whether stream URLs answer, all through ClientHolder.slowClient.
 * fetchResponse builds each request with a User-Agent and an optional Referer. checkStream uses
 * it to classify a URL as OK, DENIED or FAIL, following an HLS playlist's first entry and
 * recursing into master playlists. Every response it opens is closed with closeFinally, on the
 * normal path and on the throwing path. The static priorityPatterns list is built once, when the
 * class loads.
 */
package app.channels;

import android.content.Context;

import java.io.IOException;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.CloseableKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

import storage.PrefsStore;

public final class Playlists {
   /**
    * Holds one Regex per pattern string in the static block, in the same order, and is shared by
    * all instances. For AR, PlaylistLoader sorts the channels that match an earlier pattern first.
    */
   public static final ArrayList priorityPatterns;
   public final File listsDir;
   /** Address of the connectivity probe; the "probeUrl" setting can point it elsewhere. */
   public final String probeUrl;

   public Playlists(Context context) {
      super();
      // The folder is lists under the app files directory. The boolean from mkdirs is not checked,
      // so an existing folder is simply reused.
      File dir = new File(context.getFilesDir(), "lists");
      dir.mkdirs();
      this.listsDir = dir;
      this.probeUrl = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("probeUrl", "https://www.gstatic.com/generate_204");
   }

   // Connectivity probe: an answer of 204 or any successful response counts as online.
   public static boolean checkInternet(Playlists loader) {
      try {
         boolean res;
         Request.Builder req = new Request.Builder();
         req.url(loader.probeUrl);
         Request request = req.build();
         // Any exception while building or sending reaches the outer catch and yields false, so
         // callers see offline rather than an error.
         Response resp = ((OkHttpClient) ClientHolder.slowClient.getValue()).newCall(request).execute();
         try {
            if(resp.code() == 204) {
               res = true;
            } else {
               res = resp.isSuccessful();
            }
         } catch (Throwable t) {
            CloseableKt.closeFinally(resp, t);
            throw t;
         }

         // closeFinally is reached on both paths: with the throwable before it is rethrown, and with null
         // here after a normal read.
         CloseableKt.closeFinally(resp, null);
         return res;
      } catch (Exception e) {
         return false;
      }
   }

   public static Response fetchResponse(String url, StreamInfo info) throws IOException {
      Request.Builder req = new Request.Builder();
      req.url(url);
      String userAgent;
      // An empty userAgent falls back to this fixed TV browser string. An empty ref sends no
      // Referer header at all.
      if(info.userAgent.length() == 0) {
         userAgent = "Mozilla/5.0 (Linux; Android 11; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
      } else {
         userAgent = info.userAgent;
      }

      req.header("User-Agent", userAgent);
      if(info.ref.length() > 0) {
         req.header("Referer", info.ref);
      }

      // The response is returned open; checkStream closes each one it gets when done.
      return ((OkHttpClient) ClientHolder.slowClient.getValue()).newCall(req.build()).execute();
   }

   // Checks whether a stream answers; for HLS playlists the first entry is followed as well.
   public static LoadResult checkStream(String url, StreamInfo info, int depth) throws IOException {
      Response resp = fetchResponse(url, info);
      // Every break out of check keeps whatever res holds at that moment, so each branch sets res
      // before it breaks.
      LoadResult res = LoadResult.FAIL;
      try {
         check: {
            if(!resp.isSuccessful()) {
               int code = resp.code();
               // 401, 403 and 451 give DENIED; any other code, such as 404 or 500, keeps
               // FAIL.
               if(code == 401 || code == 403 || code == 451) {
                  res = LoadResult.DENIED;
               }
               break check;
            }

            String contentType = resp.header("Content-Type");
            // A Content-Type that contains text/html, in any case, counts as FAIL. A missing header is
            // checked as an empty string.
            if(StringsKt.contains(contentType == null ? "" : contentType, "text/html", true)) {
               break check;
            }

            ResponseBody body = resp.body();
            if(body == null) {
               break check;
            }

            BufferedSource source = body.source();
            if(source == null || !source.request(7L)) {
               break check;
            }

            // Seven is the length of #EXTM3U, so only that many leading characters are compared.
            boolean isPlaylist = source.peek().readUtf8(7L).equals("#EXTM3U");
            res = LoadResult.OK;
            // Anything that is not an M3U playlist is taken as a playable stream.
            if(!isPlaylist) {
               break check;
            }

            // 524288 is 512 × 1024. The result of this request call is not checked before the
            // text is read.
            source.request(524288L);
            String text = source.getBuffer().readUtf8();
            // First line that is neither empty nor a tag.
            String firstEntry;
            Iterator iterator = StringsKt.lines(text).iterator();
            do {
               if(!iterator.hasNext()) {
                  firstEntry = null;
                  break;
               }

               String line = (String) iterator.next();
               firstEntry = StringsKt.trim((CharSequence) line).toString();
            } while(firstEntry.length() <= 0 || StringsKt.startsWith(firstEntry, "#", false));

            // A playlist with only tags or blank lines ends as FAIL, even though res was OK a
            // moment earlier.
            if(firstEntry == null) {
               res = LoadResult.FAIL;
               break check;
            }

            // The entry is resolved against the URL of the request. An entry that does not resolve
            // to an http or https URL turns into FAIL.
            HttpUrl base = resp.request().url();
            HttpUrl.Builder builder;
            try {
               builder = base.newBuilder(firstEntry);
            } catch (IllegalArgumentException e) {
               builder = null;
            }

            HttpUrl resolved;
            if(builder != null) {
               resolved = builder.build();
            } else {
               resolved = null;
            }

            if(resolved == null) {
               res = LoadResult.FAIL;
               break check;
            }

            String nextUrl = resolved.toString();
            // Master playlist: follow the first variant, at most two levels deep.
            if(StringsKt.contains(text, "#EXT-X-STREAM-INF", false)) {
               // With a first call at depth 0, only depths 0 and 1 recurse. A master playlist met
               // at depth 2 is not followed and keeps the OK set above.
               if(depth < 2) {
                  res = checkStream(nextUrl, info, depth + 1);
               }
               break check;
            }

            // A media playlist counts as OK only when its first entry also answers with at least
            // one byte of body. The entry's codes map to DENIED the same way as the playlist's.
            Response segment = fetchResponse(nextUrl, info);
            try {
               boolean ok = segment.isSuccessful();
               res = LoadResult.FAIL;
               if(ok) {
                  ResponseBody segmentBody = segment.body();
                  if(segmentBody != null) {
                     BufferedSource segmentSource = segmentBody.source();
                     if(segmentSource != null && segmentSource.request(1L)) {
                        res = LoadResult.OK;
                     }
                  }
               } else {
                  int code = segment.code();
                  if(code == 401 || code == 403 || code == 451) {
                     res = LoadResult.DENIED;
                  }
               }
            } catch (Throwable t) {
               CloseableKt.closeFinally(segment, t);
               throw t;
            }

            CloseableKt.closeFinally(segment, null);
         }
      } catch (Throwable t) {
         CloseableKt.closeFinally(resp, t);
         throw t;
      }

      CloseableKt.closeFinally(resp, null);
      return res;
   }

   public final Object updateChannels(List playlistUrls, PrefsStore prefs, ProgressStatusUpdater onStatus, Continuation completion) {
      return BuildersKt.withContext(Dispatchers.getIO(), new ProbeAllCoroutine(playlistUrls, this, onStatus, prefs), completion);
   }

   static {
      // Sixteen lower-case patterns, several anchored with ^, and some that allow accented or
      // plain letters such as [uú].
      Iterable patterns = ArraysKt.asList(new String[]{"^tv\\s*p[uú]blica", "telefe", "^el\\s*trece|^canal\\s*13\\b", "^am[eé]rica", "^el\\s*nueve|^canal\\s*9\\b", "^tn\\b|todo\\s*noticias", "c5n", "a24", "^ln\\+|la\\s*naci[oó]n", "canal\\s*26", "cr[oó]nica", "^tyc", "espn", "deportv|deportes", "encuentro", "pakapaka"});
      ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(patterns, 10));

      for(String pattern : (Iterable<String>) patterns) {
         list.add(new Regex(pattern));
      }

      priorityPatterns = list;
   }
}
