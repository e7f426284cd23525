/*
 * Probes reachability and checks whether stream URLs answer, all through ClientHolder.slowClient.
 * fetchResponse builds each request with a User-Agent and an optional Referer. loadPlaylist uses
 * it to classify a URL as OK, DENIED or FAIL, following an HLS playlist's first entry and
 * recursing into master playlists. Every response it opens is passed to s2.l_2.m, on the normal
 * path and on the throwing path. The static channelFilters list is built once, when the class
 * loads.
 */
package app.channels;

import android.content.Context;

import java.io.EOFException;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlaylistLoader2 {
   /**
    * Holds one b2.h_2 per pattern string in the static block, in the same order, and is shared by
    * all instances.
    */
   public static final ArrayList channelFilters;
   public final File listsDir;

   public PlaylistLoader2(Context context) {
      super();
      File stor;
      // The folder is lists under the app files directory. The boolean from mkdirs is not checked,
      // so an existing folder is simply reused.
      stor = new File(context.getFilesDir(), "lists");
      stor.mkdirs();
      this.listsDir = stor;
   }

   // Connectivity probe: an answer of 204 or any successful response counts as online.
   public static boolean checkInternet(PlaylistLoader2 loader) {
      try {
         boolean res;
         B.g_2 req = new B.g_2();
         req.h("https://www.gstatic.com/generate_204");
         e0.e request = req.d();
         // Any exception while building or sending reaches the outer catch and yields false, so
         // callers see offline rather than an error.
         k2.w_2 resp = ((k2.s_2) ClientHolder.slowClient.getValue()).b(request).f();
         try {
            if(resp.l == 204) {
               res = true;
            } else {
               res = resp.e();
            }
         } catch (Throwable t) {
            s2.l_2.m(resp, t);
            throw t;
         }

         // m is reached on both paths: with the throwable before it is rethrown, and with null
         // here after a normal read.
         s2.l_2.m(resp, null);
         return res;
      } catch (Exception e) {
         return false;
      }
   }

   public static k2.w_2 fetchResponse(String url, StreamInfo info) {
      B.g_2 req = new B.g_2();
      req.h(url);
      String userAgent;
      // An empty userAgent falls back to this fixed TV browser string. An empty ref sends no
      // Referer header at all.
      if(info.userAgent.length() == 0) {
         userAgent = "Mozilla/5.0 (Linux; Android 11; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
      } else {
         userAgent = info.userAgent;
      }

      req.f("User-Agent", userAgent);
      if(info.ref.length() > 0) {
         req.f("Referer", info.ref);
      }

      // The response is returned open; loadPlaylist hands each one it gets to s2.l_2.m when done.
      return ((k2.s_2) ClientHolder.slowClient.getValue()).b(req.d()).f();
   }

   // Checks whether a stream answers; for HLS playlists the first entry is followed as well.
   public static LoadResult loadPlaylist(String url, StreamInfo info, int depth) throws EOFException {
      k2.w_2 resp = fetchResponse(url, info);
      // Every break out of check keeps whatever res holds at that moment, so each branch sets res
      // before it breaks.
      LoadResult res = LoadResult.FAIL;
      try {
         check: {
            if(!resp.e()) {
               int code = resp.l;
               // 401, 403 and 451 give DENIED; any other value in l, such as 404 or 500, keeps
               // FAIL.
               if(code == 401 || code == 403 || code == 451) {
                  res = LoadResult.DENIED;
               }
               break check;
            }

            String contentType = k2.w_2.d("Content-Type", resp);
            // A Content-Type that X matches against text/html counts as FAIL. A missing header is
            // checked as an empty string.
            if(b2.j_2.X(contentType == null ? "" : contentType, "text/html", true)) {
               break check;
            }

            k2.y_2 body = resp.o;
            if(body == null) {
               break check;
            }

            x2.j_2 source = body.h();
            if(source == null || !source.r(7L)) {
               break check;
            }

            // Seven is the length of #EXTM3U, so only that many leading characters are compared.
            boolean isPlaylist = source.v().e(7L).equals("#EXTM3U");
            res = LoadResult.OK;
            // Anything that is not an M3U playlist is taken as a playable stream.
            if(!isPlaylist) {
               break check;
            }

            // 524288 is 512 × 1024. The result of this r call is not checked before the text is
            // read.
            source.r(524288L);
            String text = source.E().L();
            // First line that is neither empty nor a tag.
            String firstEntry;
            Iterator iterator = b2.j_2.g0(text).iterator();
            do {
               if(!iterator.hasNext()) {
                  firstEntry = null;
                  break;
               }

               String line = (String) iterator.next();
               firstEntry = b2.j_2.r0(line).toString();
            } while(firstEntry.length() <= 0 || b2.r_2.W(firstEntry, "#", false));

            // A playlist with only tags or blank lines ends as FAIL, even though res was OK a
            // moment earlier.
            if(firstEntry == null) {
               res = LoadResult.FAIL;
               break check;
            }

            // The entry is resolved against the base taken from resp.i.b. An
            // IllegalArgumentException from e, or a null h, turns into FAIL.
            k2.o_2 base = (k2.o_2) resp.i.b;
            k2.n_2 builder;
            try {
               builder = new k2.n_2();
               builder.e(base, firstEntry);
            } catch (IllegalArgumentException e) {
               builder = null;
            }

            k2.o_2 resolved;
            if(builder != null) {
               resolved = builder.a();
            } else {
               resolved = null;
            }

            if(resolved == null || resolved.h == null) {
               res = LoadResult.FAIL;
               break check;
            }

            String nextUrl = resolved.h;
            // Master playlist: follow the first variant, at most two levels deep.
            if(b2.j_2.X(text, "#EXT-X-STREAM-INF", false)) {
               // With a first call at depth 0, only depths 0 and 1 recurse. A master playlist met
               // at depth 2 is not followed and keeps the OK set above.
               if(depth < 2) {
                  res = loadPlaylist(nextUrl, info, depth + 1);
               }
               break check;
            }

            // A media playlist counts as OK only when its first entry also answers and r(1L) on
            // that body is true. The entry's codes map to DENIED the same way as the playlist's.
            k2.w_2 segment = fetchResponse(nextUrl, info);
            try {
               boolean ok = segment.e();
               res = LoadResult.FAIL;
               if(ok) {
                  k2.y_2 segmentBody = segment.o;
                  if(segmentBody != null) {
                     x2.j_2 segmentSource = segmentBody.h();
                     if(segmentSource != null && segmentSource.r(1L)) {
                        res = LoadResult.OK;
                     }
                  }
               } else {
                  int code = segment.l;
                  if(code == 401 || code == 403 || code == 451) {
                     res = LoadResult.DENIED;
                  }
               }
            } catch (Throwable t) {
               s2.l_2.m(segment, t);
               throw t;
            }

            s2.l_2.m(segment, null);
         }
      } catch (Throwable t) {
         s2.l_2.m(resp, t);
         throw t;
      }

      s2.l_2.m(resp, null);
      return res;
   }

   public final Object updateChannels(List playlistUrls, M.z_2 prefs, ProgressStatusUpdater onStatus, O1.d_2 completion) {
      return c2.B_2.q(c2.J_2.b, new UpdateChannelsTask(playlistUrls, this, onStatus, prefs, null), completion);
   }

   static {
      // Sixteen lower-case patterns, several anchored with ^, and some that allow accented or
      // plain letters such as [uú].
      Iterable patterns = M1.i.a0(new String[]{"^tv\\s*p[uú]blica", "telefe", "^el\\s*trece|^canal\\s*13\\b", "^am[eé]rica", "^el\\s*nueve|^canal\\s*9\\b", "^tn\\b|todo\\s*noticias", "c5n", "a24", "^ln\\+|la\\s*naci[oó]n", "canal\\s*26", "cr[oó]nica", "^tyc", "espn", "deportv|deportes", "encuentro", "pakapaka"});
      ArrayList list = new ArrayList<>(M1.j_2.b0(patterns));

      for(String pattern : (Iterable<String>) patterns) {
         list.add(new b2.h_2(0, pattern));
      }

      channelFilters = list;
   }
}
