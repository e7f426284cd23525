/*
 * Posted after the grid scrolls: gives focus to the row at position, once it is laid out.
 */
package runnables;

import androidx.recyclerview.widget.RecyclerView;

import ar.renvafen.MainActivity;

public final class FocusItemRunnable implements Runnable {

    public final int position;
    public final MainActivity activity;

    public FocusItemRunnable(int position, MainActivity activity) {
        this.position = position;
        this.activity = activity;
    }

    @Override
    public final void run() {
        RecyclerView.ViewHolder holder = activity.grid.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }
}
