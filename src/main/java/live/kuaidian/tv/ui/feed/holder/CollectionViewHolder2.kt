/*
 * Binds one collection entry in a feed: its cover, name, description, unread badge, a
 * progress-or-play-count label and a story count. It also wires exposure and click tracking. The
 * FeedDisplayOptions are fixed for the life of the holder and switch the badge and the progress
 * label. With null options the badge still shows, but the progress label never does. bind ends in
 * bindTracking, which records the item position and installs a click handler that reports the
 * click and posts a ShowCollectionEvent on the EventBus.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import li.etc.skycommons.view.ViewUtils
import li.etc.skywidget.button.SkyButton

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FeedCollectionBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.ui.feed.FeedDisplayOptions

import org.greenrobot.eventbus.EventBus

/**
 * Feed item of [Section.CollectionSection]
 */
class CollectionViewHolder2(
    private val viewBinding: FeedCollectionBinding,
    private val feedOptions: FeedDisplayOptions?
) :
    RecyclerView.ViewHolder(viewBinding.root) {
    companion object Factory {
        fun create(parent: ViewGroup, feedOptions: FeedDisplayOptions?): CollectionViewHolder2 {
            val binding =
                FeedCollectionBinding.inflate(LayoutInflater.from(parent.context), parent)
            return CollectionViewHolder2(binding, feedOptions)
        }
    }

    // half of the screen width left after the horizontal margins
    private val coverSize = (App.screenWidth -
            ViewUtils.dpToPx(42f)) / 2

    fun bind(feedModel: Section.Collection, trackData: TrackData) {
        // The cover is requested at coverSize. For example, a 1080px screen at density 3 gives
        // (1080 - 126) / 2 = 477px.
        val collectionComposite = feedModel.collectionComposite
        val collection = collectionComposite.collection
        // cover
        viewBinding.imageView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(collection.coverUuid, coverSize))
        // name
        viewBinding.titleView.text = collection.name ?: ""
        // desc
        if (collection.desc.isNullOrEmpty()) {
            // A null or empty description is still written, so a recycled view drops the previous
            // item's text before it is hidden.
            viewBinding.descView.text = collection.desc
            viewBinding.descView.isGone = true
        } else {
            viewBinding.descView.text = collection.desc
            viewBinding.descView.isVisible = true
        }
        // unread type
        val unreadCount = feedModel.subscribeCollectionUpdateStoryCount
        // The options test passes when the options are null or showUnReadCount is true, so the
        // badge is on by default. For example, a count of 3 with null options shows the badge,
        // while a count of 0 never does.
        if (unreadCount > 0 && feedOptions?.showUnReadCount != false) {
            viewBinding.typeView.isVisible = true
            viewBinding.typeView.text =
                App.context.getString(R.string.collection_subscribe_count_format, unreadCount)
        } else {
            // Hiding the badge explicitly matters because a recycled view may still be showing one
            // from an earlier item.
            viewBinding.typeView.isGone = true
        }
        // latest watched story index or play count
        if (collection.isSubscribed &&
            feedOptions != null && feedOptions.showLatestProgress &&
            collection.latestWatchedStoryIndex >= 0
        ) {
            // Progress appears only for subscribed collections whose options ask for it. The index
            // is zero-based, so index 4 shows as 5, and any negative index falls back to the play
            // count.
            viewBinding.countView.text =
                App.context.getString(
                    R.string.collection_watched_count_format,
                    collection.latestWatchedStoryIndex + 1
                )
            // The icon is cleared here because the play icon may remain from a previous bind of
            // this view.
            SkyButton.applyIconDrawable(viewBinding.countView, null)
        } else {
            viewBinding.countView.text = CountFormat.formatCompactCount(collection.playCount)
            // The play icon is set again on every bind, so this branch holds up after the progress
            // branch has removed it.
            SkyButton.applyIconResource(viewBinding.countView, R.drawable.ic_feed_play)
        }
        // story count
        viewBinding.subtitleView.text =
            if (collection.toBeContinued) {
                // Collections still marked toBeContinued show the released count, and finished
                // ones show the total count.
                App.context.getString(
                    R.string.collection_released_count_format,
                    collection.releasedStoryCount
                )
            } else {
                App.context.getString(
                    R.string.collection_total_count_format,
                    collection.totalStoryCount
                )
            }
        // tracking
        bindTracking(collectionComposite, trackData)
    }

    private fun bindTracking(collectionComposite: CollectionWriter, data: TrackData) {
        // The position is read when bind runs, so the tracked index is the one the holder had at
        // that moment.
        data.putCollection(collectionComposite, bindingAdapterPosition)
        CollectionTrack.bindCollectionExposure(viewBinding.trackEventView, data)
        // The listener is replaced on each bind and captures the current composite and data, so a
        // click always refers to the item bound last.
        itemView.setOnClickListener {
            // The click is reported first, and only then is the show event posted.
            CollectionTrack.reportCollection(data)
            EventBus.getDefault().post(ShowCollectionEvent(collectionComposite))
        }
    }
}
