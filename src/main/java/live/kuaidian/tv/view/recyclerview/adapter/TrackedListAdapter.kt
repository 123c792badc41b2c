/*
 * Holds a plain list for a RecyclerView and can start a new tracking session each time the list is
 * replaced. setTrackData decides whether sessions are put and which track data gets them.
 * setItems, appendItems and removeItem each change the list and send the matching change notice
 * under the adapter's lock.
 */
package live.kuaidian.tv.view.recyclerview.adapter

import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.tools.track.EmptyTrackData
import live.kuaidian.tv.tools.track.SessionProvider
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.tools.track.copyTrackData

abstract class TrackedListAdapter<T, VH : RecyclerView.ViewHolder> :
        RecyclerView.Adapter<VH>() {
    protected var trackData: TrackData = EmptyTrackData
        private set
    private val sessionProvider by lazy {
        SessionProvider()
    }
    private var sessionEnabled = true

    /**
     * The field starts true, but this call turns sessions off unless the caller passes
     * sessionEnabled = true. With the empty track data, no session is ever put.
     */
    fun setTrackData(
            trackData: TrackData,
            session: String? = null,
            sessionEnabled: Boolean = false
    ) {
        this.trackData = trackData.copyTrackData(session)
        this.sessionEnabled = sessionEnabled
    }

    @JvmField
    var items: MutableList<T> = ArrayList()
    val size: Int
        get() = items.size

    open val isEmpty: Boolean
        get() = items.isEmpty()

    @Synchronized
    open fun setItems(
        data: Collection<T>?
    ) {
        // Each fresh list starts a new tracking session
        val isEmptyTrack = trackData is EmptyTrackData
        // The session is stored before the items change, so it is in place before the refresh.
        if (!isEmptyTrack && sessionEnabled) {
            (trackData).putSession(sessionProvider.newSession())
        }
        items.clear()
        if (data?.isNotEmpty() == true) {
            items.addAll(data)
        }
        notifyDataSetChanged()
    }

    @Synchronized
    fun appendItems(items: Collection<T>?) {
        val size = this.items.size
        // The notice is sent only if addAll reports a change. The inserted range starts at the old
        // size, so 5 items plus 3 new ones are positions 5 to 7.
        if (items?.isNotEmpty() == true &&
            this.items.addAll(items)
        ) {
            notifyItemRangeInserted(size, items.size)
        }
    }

    @Synchronized
    fun removeItem(item: T) {
        val size = items.size
        // The index is taken before removal, and with duplicates both indexOf and remove act on
        // the first match.
        val index = items.indexOf(item)
        if (items.remove(item)) {
            // Removing the only remaining item redraws the whole list instead of notifying a
            // single removal.
            if (size > 1) {
                notifyItemRemoved(index)
            } else {
                notifyDataSetChanged()
            }
        }
    }

}
