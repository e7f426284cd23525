/*
 * Long-press listener that hands the holder's position to the adapter's onLongClick. It
 * consumes the press only when that call returns true.
 */
package app.channels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
      RecyclerView.ViewHolder vh = this.holder;
      ChannelAdapter adapter = this.adapter;
      int pos = vh.getBindingAdapterPosition();

      // When the position is -1 there is none, and the press is not consumed.
      if(pos != -1) {
         Integer position = pos;

         if((Boolean) adapter.onLongClick.invoke(position)) {
            return true;
         }
      }

      return false;
   }
}
