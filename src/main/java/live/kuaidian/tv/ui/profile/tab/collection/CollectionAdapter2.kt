/*
 * Binds a paged list of UserCollectionModel rows into CollectionViewHolder2 rows. The viewStyle
 * fixed at construction picks both the tracking label and how the count badge is filled. Each bind
 * fills the cover, title, story-count subtitle and author line from the nested collection, then
 * the style-specific count view. It then hands off to the holder for the count tags and the
 * exposure and click wiring. Every holder is created with the adapter's own viewStyle, so a
 * recycled row always goes through the same branch of the style switch.
 */
package live.kuaidian.tv.ui.profile.tab.collection

import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.recyclerview.widget.ConcatAdapter
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.track.EmptyTrackData
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

/**
 * viewStyle is passed to each created holder and read again on every bind. Values outside 0 to 2
 * get EmptyTrackData, and their bind only clears countView's selected state.
 */
class CollectionAdapter2(private val viewStyle: Int) :
    CoroutineTrackedPagerAdapter<UserCollectionModel, CollectionViewHolder2>() {

    companion object;

    // 0: own liked collections, 1: another user's liked collections, 2: own watch history
    override val trackData: TrackData = when (viewStyle) {
        0 -> TrackData("我的页_点赞")
        1 -> TrackData("个人页_TA的点赞")
        2 -> TrackData("我的页_观看记录")
        else -> EmptyTrackData
    }

    override val concatAdapterConfig: ConcatAdapter.Config = ConcatAdapter.Config.DEFAULT

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CollectionViewHolder2 {
        return CollectionViewHolder2.create(viewGroup, viewStyle)
    }

    override fun onBindViewHolder(holder: CollectionViewHolder2, position: Int) {
        val userCollection = getItem(position)
        // bindCollection writes this row's collection and position into the TrackData it receives
        // through putCollection. Each row is therefore given the result of copyTrackData rather
        // than the adapter-wide trackData.
        val trackData = trackData.copyTrackData()
        val collection = userCollection.collectionComposite.collection
        // coverSize is the holder's 75dp cover size in pixels, so the requested icon URL matches
        // the size it is drawn at.
        holder.viewBinding.coverView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(collection.coverUuid, holder.coverSize))
        holder.viewBinding.titleView.text = collection.name
        // An ongoing collection shows how many stories are released so far, and a finished one
        // shows its total story count.
        holder.viewBinding.subtitleView.text = if (collection.toBeContinued) {
            App.context.getString(
                R.string.collection_released_count_format,
                collection.releasedStoryCount
            )
        } else {
            App.context.getString(R.string.collection_total_count_format, collection.totalStoryCount)
        }
        holder.viewBinding.authorTextView.text = buildSpannedString {
            append(App.context.getString(R.string.collection_author_prefix))
            // Only the author's name takes the v1_text_60 colour, and the prefix keeps the view's
            // own text colour.
            inSpans(ForegroundColorSpan(ContextCompat.getColor(App.context, R.color.v1_text_60))) {
                append(userCollection.collectionComposite.user.name)
            }
        }

        when (viewStyle) {
            0, 1 -> {
                holder.viewBinding.countView.isSelected = false
                // The badge appears only for a positive update count, and zero hides it with GONE.
                // Visibility is set on every bind so that a recycled row never keeps the previous
                // row's state.
                if (userCollection.subscribeCollectionUpdateStoryCount > 0) {
                    holder.viewBinding.countView.text = App.context.getString(
                        R.string.collection_subscribe_count_format,
                        userCollection.subscribeCollectionUpdateStoryCount
                    )
                    holder.viewBinding.countView.visibility = View.VISIBLE
                } else {
                    holder.viewBinding.countView.visibility = View.GONE
                }
            }
            2 -> {
                holder.viewBinding.countView.isSelected = true
                // latestWatchedStoryIndex counts from zero, so adding 1 gives the story number
                // shown: index 0 displays as 1. Visibility is not changed in this branch.
                holder.viewBinding.countView.text = App.context.getString(
                    R.string.collection_watched_count_format,
                    userCollection.collectionComposite.collection.latestWatchedStoryIndex + 1
                )
            }
            else -> {
                holder.viewBinding.countView.isSelected = false
            }
        }

        // The count tags are rebuilt first. bindCollection then records exposure and replaces the
        // row's click listener.
        holder.bindSubscripts(collection)
        holder.bindCollection(userCollection.collectionComposite, trackData)
    }
}
