/*
 * One click listener class serves three uses, chosen by kind. Kind 0 reports a channel row's
 * position and kind 1 reports the clicked header's item. Any other value opens a subscription page
 * from a dialog. primary and secondary hold different types for each kind and are cast inside
 * onClick.
 */
package app.channels;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ar.renvafen.MainActivity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;

public final class ClickHandler implements View.OnClickListener {
   private final int kind;
   public final Object primary;
   public final Object secondary;

   public ClickHandler(Object primary, int kind, Object secondary) {
      super();
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
   }

   @Override
   public final void onClick(View v) {
      Object secondary = this.secondary;
      Object primary = this.primary;
      switch(this.kind) {
      case 0: {
         RecyclerView.ViewHolder vh = (ChannelViewHolder) primary;
         ChannelAdapter adapter = (ChannelAdapter) secondary;
         int pos = vh.getBindingAdapterPosition();
         // The position is -1 when the holder has none, and such clicks are dropped. Kind 0
         // passes an Integer to onSelect, while kind 1 passes the list item itself.
         if(pos != -1) {
            Integer position = pos;
            adapter.onSelect.invoke(position);
         }
         return;
      }
      case 1: {
         RecyclerView.ViewHolder vh = (HeaderViewHolder) primary;
         ChannelAdapter adapter = (ChannelAdapter) secondary;
         int pos = vh.getBindingAdapterPosition();
         if(pos != -1) {
            Object item = adapter.items.get(pos);
            adapter.onSelect.invoke(item);
         }
         return;
      }
      default: {
         MainActivity activity = (MainActivity) primary;
         Dialog dialog = (Dialog) secondary;
         Uri uri = Uri.parse("https://www.youtube.com/@ExampleChannel?sub_confirmation=1");
         // Try each known app package first, then any handler.
         Iterator iterator = MainActivity.playerPackages.iterator();
         while(true) {
            if(!iterator.hasNext()) {
               try {
                  activity.startActivity(new Intent("android.intent.action.VIEW", uri));
               } catch (ActivityNotFoundException e) {
                  activity.showToast("No se pudo abrir el enlace");
               }
               break;
            }

            String packageName = (String) iterator.next();
            try {
               activity.startActivity(new Intent("android.intent.action.VIEW", uri).setPackage(packageName));
            } catch (ActivityNotFoundException e) {
               continue;
            }
            break;
         }

         // The dialog is dismissed whether or not any app opened the link.
         dialog.dismiss();
         return;
      }
      }
   }
}
