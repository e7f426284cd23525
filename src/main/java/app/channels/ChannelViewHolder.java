/*
 * Row holder that looks up its six child views once, in the constructor, so that binding code
 * reuses the stored references.
 */
package app.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ar.renvafen.R;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
   public final ImageView logoView;
   public final TextView titleView;
   public final TextView subtitleView;
   public final TextView numberView;
   public final TextView initialsView;
   public final TextView badgeView;

   public ChannelViewHolder(View itemView) {
      super(itemView);
      // Each lookup assumes the layout gives that id the matching widget: an ImageView for the logo
      // and TextViews for the rest. Otherwise construction throws ClassCastException.
      this.logoView = itemView.findViewById(R.id.logo);
      this.titleView = itemView.findViewById(R.id.title);
      this.subtitleView = itemView.findViewById(R.id.subtitle);
      this.numberView = itemView.findViewById(R.id.number);
      this.initialsView = itemView.findViewById(R.id.initials);
      this.badgeView = itemView.findViewById(R.id.badge);
   }
}
