/*
 * Holds one collection row's view binding and supplies what the adapter calls during bind: the
 * cover pixel size, the count tags, and the tracking and click behaviour. create inflates the
 * binding against the parent. formatCounts turns the play and like counts into zero, one or two
 * tag strings, and bindSubscripts inflates one TextView per string into subscriptView.
 * bindCollection ties the row's TrackData to exposure reporting and to a click that posts
 * ShowCollectionEvent.
 */
package live.kuaidian.tv.ui.profile.tab.collection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ProfileCollectionLinearBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import org.greenrobot.eventbus.EventBus

class CollectionViewHolder2(
    val viewBinding: ProfileCollectionLinearBinding,
    val style: Int
) : RecyclerView.ViewHolder(viewBinding.root) {

    companion object {

        fun create(parent: ViewGroup, style: Int): CollectionViewHolder2 {
            val layoutInflater = LayoutInflater.from(parent.context)

            return CollectionViewHolder2(
                viewBinding = ProfileCollectionLinearBinding.inflate(layoutInflater, parent),
                style = style
            )
        }

        /**
         * The like tag comes first and needs at least 3000 likes, and the play tag needs at least
         * 10000 plays. For playCount 9999 and likeCount 3000, only the like tag is returned. With
         * both counts under their thresholds, the list is empty.
         */
        fun formatCounts(playCount: Long, likeCount: Long): List<String> {
            val list = arrayListOf<String>()
            if (likeCount >= 3000) {
                list.add(
                    App.context.getString(
                        R.string.collection_like_count_format, CountFormat.formatChineseCount(likeCount)
                    )
                )
            }
            if (playCount >= 10000) {
                list.add(
                    App.context.getString(
                        R.string.collection_play_count_format, CountFormat.formatChineseCount(playCount)
                    )
                )
            }
            return list
        }
    }

    val coverSize = ViewUtils.dpToPx(75.0f)

    fun bindSubscripts(collection: Collection2) {
        val subscripts = formatCounts(collection.playCount, collection.likeCount)

        // An empty list only hides the container and does not clear it, so the old tags stay but
        // are not shown.
        if (subscripts.isEmpty()) {
            viewBinding.subscriptView.visibility = View.GONE
        } else {
            viewBinding.subscriptView.visibility = View.VISIBLE
            // The container is cleared before adding because a recycled holder still has the tags
            // of its previous row.
            viewBinding.subscriptView.removeAllViews()
            subscripts.forEach { text ->
                val view = LayoutInflater.from(App.context)
                    .inflate(R.layout.item_collection_sub_script, viewBinding.subscriptView, false) as TextView
                view.text = text
                viewBinding.subscriptView.addView(view)
            }
        }
    }

    fun bindCollection(collectionComposite: CollectionWriter, trackData: TrackData) {
        // bindingAdapterPosition is read at bind time and stored with the collection in trackData.
        // The exposure binding and the click report both use it.
        trackData.putCollection(collectionComposite, bindingAdapterPosition)
        CollectionTrack.bindCollectionExposure(viewBinding.trackEventView, trackData)
        // The listener is replaced on each bind, so a click always refers to the row's current
        // collection. The report is sent before the event is posted on the default EventBus.
        itemView.setOnClickListener {
            CollectionTrack.reportCollection(trackData)
            EventBus.getDefault().post(ShowCollectionEvent(collectionComposite))
        }
    }
}
