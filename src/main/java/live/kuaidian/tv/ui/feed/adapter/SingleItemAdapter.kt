/*
 * Shows one collection per row, leaving all binding to CollectionViewHolder with per-bind track
 * data.
 */
package live.kuaidian.tv.ui.feed.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.ui.feed.holder.CollectionViewHolder
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class SingleItemAdapter : TrackedListAdapter<CollectionWriter, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectionViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CollectionViewHolder
        // Track data is derived from the adapter's trackData on each bind.
        holder.bind(items[position], trackData.copyTrackData())
    }

}
