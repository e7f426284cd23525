/*
 * Value type for one playable source: a URL, a referer and a user agent. The last two are empty
 * strings when unset, which is how fetchResponse reads them.
 */
package app.channels;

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
      if(!W1.g_2.a(this.url, stream.url)) {
         return false;
      }

      if(!W1.g_2.a(this.ref, stream.ref)) {
         return false;
      }

      if(!W1.g_2.a(this.userAgent, stream.userAgent)) {
         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // All three fields must be non-null here. ref goes through A1.j_2.j, while url and userAgent
      // call hashCode directly.
      int hash = A1.j_2.j(this.url.hashCode() * 31, 31, this.ref);
      return this.userAgent.hashCode() + hash;
   }

   @Override
   public final String toString() {
      return "Stream(url=" + this.url + ", ref=" + this.ref + ", ua=" + this.userAgent + ')';
   }
}
