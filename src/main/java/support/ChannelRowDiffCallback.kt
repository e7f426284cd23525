/*
 * Item callback of the channel grid's AsyncListDiffer: rows stand for the same item when they show
 * the same channel key, and need no redraw when they are equal.
 */
package support

import androidx.recyclerview.widget.DiffUtil
import app.channels.ChannelRow

class ChannelRowDiffCallback : DiffUtil.ItemCallback<ChannelRow>() {
    override fun areItemsTheSame(oldItem: ChannelRow, newItem: ChannelRow) = oldItem.ch.key == newItem.ch.key

    override fun areContentsTheSame(oldItem: ChannelRow, newItem: ChannelRow) = oldItem == newItem
}
