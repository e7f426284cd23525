/*
 * Row holder that looks up its six child views once, in the constructor, so that binding code
 * reuses the stored references.
 */
package app.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
   public final ImageView logoView;
   public final TextView titleView;
   public final TextView subtitleView;
   public final TextView numberView;
   public final TextView groupView;
   public final TextView badgeView;

   public ChannelViewHolder(View itemView) {
      super(itemView);
      // Each cast assumes the layout gives that id the matching widget: an ImageView for the logo
      // and TextViews for the rest. Otherwise construction throws ClassCastException.
      View var2 = itemView.findViewById(2131361966);
      this.logoView = (ImageView)var2;
      var2 = itemView.findViewById(2131361958);
      this.titleView = (TextView)var2;
      var2 = itemView.findViewById(2131361974);
      this.subtitleView = (TextView)var2;
      var2 = itemView.findViewById(2131361970);
      this.numberView = (TextView)var2;
      var2 = itemView.findViewById(2131362025);
      this.groupView = (TextView)var2;
      var2 = itemView.findViewById(2131361981);
      this.badgeView = (TextView)var2;
   }
}
