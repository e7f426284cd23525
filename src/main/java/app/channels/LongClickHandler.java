/*
 * Long-press listener that hands the holder's position to the adapter's setSelectionMode. It
 * consumes the press only when that call returns true.
 */
package app.channels;

import android.view.View;

import j1.j0_2;

public final class LongClickHandler implements View.OnLongClickListener {
   public final ChannelViewHolder holder;
   public final ChannelAdapter adapter;

   public LongClickHandler(ChannelViewHolder holder, ChannelAdapter adapter) {
      super();
      this.holder = holder;
      this.adapter = adapter;
   }

   @Override
   public final boolean onLongClick(View view) {
      j0_2 vh = this.holder;
      ChannelAdapter adapter = this.adapter;
      int pos = vh.b();

      // When b returns -1 there is no position, and the press is not consumed.
      if(pos != -1) {
         Integer position = pos;

         if((Boolean) ((V1.l_2) adapter.setSelectionMode).c(position)) {
            return true;
         }
      }

      return false;
   }
}
