/*
 * Immutable list row that pairs a Channel with its number and its favourite and dead flags. Rows
 * are compared by value, so two rows with the same content are interchangeable.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelRow {
   public final Channel ch;
   public final boolean dead;
   public final boolean fav;
   public final int num;

   public ChannelRow(Channel ch, int num, boolean fav, boolean dead) {
      super();
      this.ch = ch;
      this.num = num;
      this.fav = fav;
      this.dead = dead;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      }

      if(!(other instanceof ChannelRow)) {
         return false;
      }

      ChannelRow row = (ChannelRow) other;
      if(!Intrinsics.areEqual(this.ch, row.ch)) {
         return false;
      }

      if(this.num != row.num) {
         return false;
      }

      if(this.fav != row.fav) {
         return false;
      }

      return this.dead == row.dead;
   }

   @Override
   public final int hashCode() {
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false. ch must be
      // non-null, or this throws NullPointerException.
      return ((this.ch.hashCode() * 31 + this.num) * 31 + (this.fav ? 1231 : 1237)) * 31 + (this.dead ? 1231 : 1237);
   }

   @Override
   public final String toString() {
      return "Row(ch=" + this.ch + ", num=" + this.num + ", fav=" + this.fav + ", dead=" + this.dead + ')';
   }
}
