/*
 * Drives one recycler list in one of two modes, fixed by the constructor that is used: the
 * single-callback constructor shows every Category with ALL selected, and the two-callback one
 * shows channel entries held by a ListDiffer. onCreateViewHolder, onBindViewHolder and
 * getItemCount all branch on mode, so mode must not change after construction. In channel mode,
 * new entries arrive only through setItems, and logos load through a shared image loader that is
 * created lazily.
 */
package app.channels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ar.renvafen.R
import config.DifferConfig
import disposal.ViewRequests
import factory.LoaderFactory
import images.ImageLoaders
import recycler.DiffExecutors
import recycler.DiffTask
import recycler.DifferListener
import recycler.ItemAdapter
import recycler.ItemHolder
import recycler.ListDiffer
import recycler.LogoLoadListener
import requests.RequestBuilder
import support.ModeCallback
import targets.ImageTarget
import updates.AdapterUpdates
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ChannelAdapter : ItemAdapter {
    val onSelect: (Any?) -> Unit
    var items: List<Category> = emptyList()
    var selectedCategory: Category? = null
    var onPlay: ((Any?) -> Unit)? = null
    /**
     * Non-null only in channel mode; every channel-mode path dereferences it with !!.
     */
    var displayed: ListDiffer<ChannelEntry>? = null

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
        selectedCategory = Category.ALL
    }

    constructor(
        onSelect: (Any?) -> Unit,
        onPlay: (Any?) -> Unit,
    ) : super() {
        mode = 0
        // All channel adapters share one diff executor, which is created once under the lock with
        // two threads.
        synchronized(DiffExecutors.lock) {
            if (DiffExecutors.executor == null) {
                DiffExecutors.executor = Executors.newFixedThreadPool(2)
            }
        }
        displayed = ListDiffer<ChannelEntry>(
            AdapterUpdates(28, this),
            DifferConfig(DiffExecutors.executor),
        ).also { d -> d.listeners.add(DifferListener(this)) }
        this.onSelect = onSelect
        this.onPlay = onPlay
    }

    override fun onCreateViewHolder(parent: ViewGroup): ItemHolder = when (mode) {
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
            val holder = CategoryViewHolder(view)
            view.setOnClickListener(ClickHandler(holder, 1, this))
            holder
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        when (mode) {
            0 -> {
                val vh = holder as ChannelViewHolder
                // Positions index readOnlyList, the same list getItemCount measures.
                val entry = displayed!!.readOnlyList[position] as ChannelEntry
                val item = entry.channel

                vh.titleView.text = item.name
                vh.numberView.text = entry.num.toString()
                vh.favMarker.visibility = if (entry.fav) View.VISIBLE else View.GONE
                // Dead entries stay in the list but are drawn at 45% opacity.
                vh.itemView.alpha = if (entry.dead) 0.45f else 1.0f

                val details = ArrayList<String>(2)
                if (item.quality.isNotEmpty()) details.add(item.quality)
                // For example, quality HD with three signals gives the subtitle "HD · 3 señales";
                // one signal adds no count.
                if (item.signals.size > 1) details.add("${item.signals.size} se\u00f1ales")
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
                    val source = item.logo
                    val context = logoImage.context
                    // The loader is built once; it is checked again inside the lock so that two
                    // threads cannot both create it.
                    val imageLoader = ImageLoaders.instance ?: synchronized(ImageLoaders.lock) {
                        ImageLoaders.instance ?: run {
                            context.applicationContext
                            LoaderFactory.create(context).also { ImageLoaders.instance = it }
                        }
                    }
                    val request = RequestBuilder(logoImage.context)
                    request.data = source
                    request.target = ImageTarget(logoImage)
                    request.resolvedLifecycle = null
                    request.resolvedSizeResolver = null
                    request.resolvedScale = null
                    request.listener = LogoLoadListener(vh)
                    imageLoader.enqueue(request.build())
                } else {
                    // With no logo, any request still attached to this recycled view is disposed
                    // so that an earlier channel's logo cannot appear later.
                    ViewRequests.forView(vh.logoView).dispose()
                }
            }
            else -> {
                val vh = holder as CategoryViewHolder
                val label = (items as java.util.List<Category>).get(position)
                vh.nameView.text = label.label
                // Only the current category's view is marked selected; other views are reset when
                // they are rebound.
                vh.nameView.isSelected = label == selectedCategory
            }
        }
    }

    override fun getItemCount(): Int = when (mode) {
        0 -> displayed!!.readOnlyList.size
        else -> (items as java.util.List<Category>).size
    }

    fun setItems(channels: List<ChannelEntry>) {
        val d = displayed!!
        // Every call bumps generation, even when the same list is passed again. After the first
        // list, new lists are diffed on the background executor by a DiffTask that receives the
        // generation current when it is submitted.
        d.generation++
        if (channels !== d.list) {
            val previous = d.list
            // The first list is shown at once as an insertion of all rows, with no diff.
            if (previous == null) {
                d.list = channels
                d.readOnlyList = Collections.unmodifiableList(channels)
                d.updateCallback.onInserted(0, channels.size)
                d.onCurrentListChanged(null)
            } else {
                (d.config.backgroundExecutor as Executor).execute(DiffTask(d, previous, channels, d.generation))
            }
        }
    }

    companion object {
        @JvmField
        val executorFactory = ModeCallback(6)
    }
}
