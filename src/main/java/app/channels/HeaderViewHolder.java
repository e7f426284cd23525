/*
 * Holder whose root view is itself the TextView used as the header label.
 */
package app.channels;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
   public final TextView labelView;

   public HeaderViewHolder(TextView labelView) {
      super(labelView);
      this.labelView = labelView;
   }
}
