/*
 * Lists chapter numbers for a collection and highlights the one being watched. Released stories
 * show as selected when their uuid equals watchStoryUuid and as activated otherwise. Unreleased
 * ones show neither. Setting watchStoryUuid redraws the list and scrolls the attached RecyclerView
 * to that story. A click passes a released story to the listener or shows a toast for an
 * unreleased one.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository.Chapter
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class ChapterAdapter(): TrackedListAdapter<Chapter, RecyclerView.ViewHolder>() {

    /**
     * Held only while attached, so that the watchStoryUuid setter has a list to scroll.
     */
    private var recyclerView: RecyclerView? = null
    var releasedStoryClickListener: ((StoryItem) -> Unit)? = null

    /**
     * The setter is synchronized on the adapter, but reads of the field are not.
     */
    @set:Synchronized
    var watchStoryUuid: String? = null
        set(value) {
            field = value
            if (items.isNotEmpty()) {
                notifyDataSetChanged()
                val rv = recyclerView
                if (value != null && rv != null) {
                    // Only ReleasedStory entries are matched. An unknown uuid gives -1, and the
                    // list does not scroll.
                    val index = items.indexOfFirst { item ->
                        item is Chapter.ReleasedStory && item.data.uuid == value
                    }
                    if (index >= 0 && index < items.size) {
                        rv.scrollToPosition(index)
                    }
                }
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ChapterViewHolder
        val item = items[position]
        val watchedStoryUuid = watchStoryUuid
        val textView: TextView = holder.itemView as TextView
        if (item is Chapter.ReleasedStory) {
            // The index is zero-based, so index 0 shows as "1".
            textView.text = (item.index + 1).toString()
            if (item.data.uuid == watchedStoryUuid) {
                textView.isSelected = true
                textView.isActivated = false
            } else {
                textView.isSelected = false
                textView.isActivated = true
            }
        } else if (item is Chapter.UnreleasedStory) {
            textView.text = (item.index + 1).toString()
            textView.isSelected = false
            textView.isActivated = false
        }
        holder.itemView.setOnClickListener {  onItemClicked(this,holder,it) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_chapter, parent, false)
        return ChapterViewHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private fun onItemClicked(adapter: ChapterAdapter, holder: ChapterViewHolder, view: View) {
        val position: Int = holder.adapterPosition
        // getOrNull turns NO_POSITION (-1) or a stale position into null, so the click does
        // nothing. A released story with no listener set does nothing either.
        val item = adapter.items.getOrNull(position)
        if (item != null) if (item is Chapter.ReleasedStory) {
            if (adapter.releasedStoryClickListener != null) {
                adapter.releasedStoryClickListener!!.invoke(item.data)
                return
            }
        } else if (item is Chapter.UnreleasedStory) {
            Toaster.showToast(App.context.getString(R.string.collection_unreleased_story_message))
        }
    }
}
