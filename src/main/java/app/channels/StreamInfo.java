/*
 * Value type for one playable source: a URL, a referer and a user agent. The last two are empty
 * strings when unset, which is how fetchResponse reads them.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class StreamInfo {
   public final String ref;
   public final String url;
   public final String userAgent;

   public StreamInfo(String url, String ref, String ua) {
      super();
      this.url = url;
      this.ref = ref;
      this.userAgent = ua;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      }

      if(!(other instanceof StreamInfo)) {
         return false;
      }

      StreamInfo stream = (StreamInfo) other;
      if(!Intrinsics.areEqual(this.url, stream.url)) {
         return false;
      }

      if(!Intrinsics.areEqual(this.ref, stream.ref)) {
         return false;
      }

      if(!Intrinsics.areEqual(this.userAgent, stream.userAgent)) {
         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // All three fields must be non-null here. each hash is added, then the sum is multiplied by
      // 31.
      int hash = (this.url.hashCode() * 31 + this.ref.hashCode()) * 31;
      return this.userAgent.hashCode() + hash;
   }

   @Override
   public final String toString() {
      return "Stream(url=" + this.url + ", ref=" + this.ref + ", ua=" + this.userAgent + ')';
   }
}
