/*
 * Drives one recycler list in one of two modes, fixed by the constructor that is used: the
 * single-callback constructor shows every Category with ALL selected, and the two-callback one
 * shows channel entries held by an AsyncListDiffer. onCreateViewHolder, onBindViewHolder and
 * getItemCount all branch on mode, so mode must not change after construction. In channel mode,
 * new entries arrive only through setItems, and logos load through Coil's shared image loader.
 */
package app.channels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import ar.renvafen.R
import coil.Coil
import coil.dispose
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import recycler.LogoLoadListener
import support.ChannelRowDiffCallback

class ChannelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @JvmField val onSelect: (Any?) -> Unit
    @JvmField var items: List<Category> = emptyList()
    @JvmField var selected: Category? = null
    @JvmField var onLongClick: ((Any?) -> Any?)? = null
    /**
     * Non-null only in channel mode; every channel-mode path dereferences it with !!.
     */
    var displayed: AsyncListDiffer<ChannelRow>? = null

    // 1 shows the category list, 0 shows the channel list.
    var mode = 1

    constructor(
        onSelect: (Any?) -> Unit,
    ) : super() {
        mode = 1
        this.onSelect = onSelect
        val list = java.util.ArrayList<Category>()
        for (category in Category.values()) list.add(category)
        items = list
        selected = Category.ALL
    }

    constructor(
        onSelect: (Any?) -> Unit,
        onLongClick: (Any?) -> Any?,
    ) : super() {
        mode = 0
        // All channel adapters share the config builder's diff executor, which it creates once
        // with two threads.
        displayed = AsyncListDiffer<ChannelRow>(
            AdapterListUpdateCallback(this),
            AsyncDifferConfig.Builder(diffCallback).build(),
        )
        this.onSelect = onSelect
        this.onLongClick = onLongClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (mode) {
        0 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_channel, parent, false)
            val holder = ChannelViewHolder(view)
            view.setOnClickListener(ClickHandler(holder, 0, this))
            view.setOnLongClickListener(LongClickHandler(holder, this))
            view.setOnFocusChangeListener(FocusScaleListener())
            holder
        }
        else -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category, parent, false) as TextView
            val holder = HeaderViewHolder(view)
            view.setOnClickListener(ClickHandler(holder, 1, this))
            holder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val vh = holder as ChannelViewHolder
                // Positions index currentList, the same list getItemCount measures.
                val entry = displayed!!.currentList[position]
                val item = entry.ch

                vh.titleView.text = item.name
                vh.numberView.text = entry.num.toString()
                vh.badgeView.visibility = if (entry.fav) View.VISIBLE else View.GONE
                // Dead entries stay in the list but are drawn at 45% opacity.
                vh.itemView.alpha = if (entry.dead) 0.45f else 1.0f

                val details = ArrayList<String>(2)
                if (item.quality.isNotEmpty()) details.add(item.quality)
                // For example, quality HD with three signals gives the subtitle "HD · 3 señales";
                // one signal adds no count.
                if (item.streams.size > 1) details.add("${item.streams.size} se\u00f1ales")
                vh.subtitleView.text = details.joinToString(" \u00b7 ")

                // Up to three letters or digits of the name stand in for a missing logo.
                val compact = item.name.filter { it.isLetterOrDigit() }.take(3).uppercase()
                // For example, "Canal 7" becomes CAN.
                vh.initialsView.text = compact
                vh.initialsView.visibility = View.VISIBLE

                // Holders are recycled, so the previous channel's logo is cleared before any new
                // load.
                vh.logoView.setImageDrawable(null)
                if (item.logo.isNotEmpty()) {
                    val logoImage = vh.logoView
                    // Coil builds its shared loader once, on first use.
                    val imageLoader = Coil.imageLoader(logoImage.context)
                    val request = ImageRequest.Builder(logoImage.context)
                        .data(item.logo)
                        .target(ImageViewTarget(logoImage))
                        .listener(LogoLoadListener(vh))
                    imageLoader.enqueue(request.build())
                } else {
                    // With no logo, any request still attached to this recycled view is disposed
                    // so that an earlier channel's logo cannot appear later.
                    vh.logoView.dispose()
                }
            }
            else -> {
                val vh = holder as HeaderViewHolder
                val category = items[position]
                vh.labelView.text = category.label
                // Only the current category's view is marked selected; other views are reset when
                // they are rebound.
                vh.labelView.isSelected = category == selected
            }
        }
    }

    override fun getItemCount(): Int = when (mode) {
        0 -> displayed!!.currentList.size
        else -> items.size
    }

    fun setItems(channels: List<ChannelRow>) {
        // The first list is shown at once as an insertion of all rows, with no diff; later lists
        // are diffed on the background executor and applied on the main thread.
        displayed!!.submitList(channels)
    }

    companion object {
        @JvmField
        val diffCallback = ChannelRowDiffCallback()
    }
}
