/*
 * Immutable channel record: display name, key, tvg id, logo, group names, quality and a list of
 * StreamInfo. The slug is derived from the name at construction and takes no part in equality or
 * JSON. toJson writes a compact form with one-letter keys. nonYoutubeStreams drops the streams
 * whose URL matches a YouTube host.
 */
package app.channels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class Channel {
   public final String name;
   public final String key;
   public final String tvgId;
   public final String logo;
   public final List groupList;
   public final List streams;
   public final String quality;
   public final String slug;

   public Channel(String name, String key, String tvgId, String logo, List groupList, List streams, String quality) {
      this.name = name;
      this.key = key;
      this.tvgId = tvgId;
      this.logo = logo;
      this.groupList = groupList;
      this.streams = streams;
      this.quality = quality;
      // The slug is computed from name, so two equal Channels always share a slug.
      this.slug = Slugs.slugify(name);
   }

   // Streams that are not YouTube links.
   public final ArrayList nonYoutubeStreams() {
      ArrayList list = new ArrayList<>();
      Iterator iterator = this.streams.iterator();
      while(iterator.hasNext()) {
         Object stream = iterator.next();
         String url = ((StreamInfo) stream).url;
         // Both host checks ignore case, and a stream is kept only when neither
         // matches. The order of the streams is preserved.
         if(!StringsKt.contains(url, "youtube.com", true) && !StringsKt.contains(url, "youtu.be", true)) {
            list.add(stream);
         }
      }

      return list;
   }

   public final JSONObject toJson() {
      try {
         JSONArray streamArray = new JSONArray();
         for(StreamInfo stream : (List<StreamInfo>) this.streams) {
            // Each stream is written as an object with u, r and a. A channel with no streams gives
            // an empty s array.
            streamArray.put(new JSONObject().put("u", stream.url).put("r", stream.ref).put("a", stream.userAgent));
         }

         // slug is not stored, since the constructor rebuilds it from n.
         return new JSONObject().put("n", this.name).put("k", this.key).put("i", this.tvgId).put("l", this.logo).put("q", this.quality).put("g", new JSONArray(this.groupList)).put("s", streamArray);
      } catch (Throwable t) {
         // JSONObject.put declares JSONException, which is rethrown as is rather than wrapped.
         throw sneakyThrow(t);
      }
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      }

      if(!(other instanceof Channel)) {
         return false;
      }

      Channel channel = (Channel) other;
      if(!Intrinsics.areEqual(this.name, channel.name)) {
         return false;
      }

      if(!Intrinsics.areEqual(this.key, channel.key)) {
         return false;
      }

      if(!Intrinsics.areEqual(this.tvgId, channel.tvgId)) {
         return false;
      }

      if(!Intrinsics.areEqual(this.logo, channel.logo)) {
         return false;
      }

      if(!Intrinsics.areEqual(this.groupList, channel.groupList)) {
         return false;
      }

      if(!Intrinsics.areEqual(this.streams, channel.streams)) {
         return false;
      }

      if(!Intrinsics.areEqual(this.quality, channel.quality)) {
         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Every field used here must be non-null, or hashCode throws NullPointerException.
      int hash = (((this.name.hashCode() * 31 + this.key.hashCode()) * 31 + this.tvgId.hashCode()) * 31 + this.logo.hashCode()) * 31;
      int withGroups = (this.groupList.hashCode() + hash) * 31;
      int withStreams = (this.streams.hashCode() + withGroups) * 31;
      return this.quality.hashCode() + withStreams;
   }

   @Override
   public final String toString() {
      return "Channel(name=" + this.name + ", key=" + this.key + ", tvgId=" + this.tvgId + ", logo=" + this.logo + ", groups=" + this.groupList + ", streams=" + this.streams + ", quality=" + this.quality + ")";
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so callers need no throws clause. The
      // return type only exists so that callers can write throw sneakyThrow(t).
      throw (T) thrown;
   }
}
