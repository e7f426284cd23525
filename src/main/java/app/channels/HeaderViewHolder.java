/*
 * Holder whose root view is itself the TextView used as the header label.
 */
package app.channels;

import android.widget.TextView;

import j1.j0_2;

public final class HeaderViewHolder extends j0_2 {
   public final TextView labelView;

   public HeaderViewHolder(TextView labelView) {
      super(labelView);
      this.labelView = labelView;
   }
}
