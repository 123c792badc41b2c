/*
 * Adapts paged UserCollectionModel items to fixed-width grid cells in one of three styles. The
 * constructor's style picks the tracking label and is passed into each CollectionViewHolder, so
 * all holders of one adapter share it. onBindViewHolder sets the cover and title, then the badge
 * views, then the subtitle. Last, it hands the composite and tracking data to the holder for
 * exposure and click handling.
 */
package live.kuaidian.tv.ui.profile.tab.collection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ProfileCollectionGridBinding
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.track.EmptyTrackData
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

class CollectionAdapter(
    private val itemWidth: Int,
    private val viewStyle: Int
) : CoroutineTrackedPagerAdapter<UserCollectionModel, RecyclerView.ViewHolder>() {

    /**
     * Each known style maps to its own tracking label. Any other value gets EmptyTrackData.
     */
    override val trackData: TrackData = when (viewStyle) {
        STYLE_MINE_COLLECTION -> TrackData("我的页_作品")
        STYLE_OTHER_USER -> TrackData("个人页_TA的作品")
        STYLE_MINE_FOLLOW -> TrackData("我的页_追剧")
        else -> EmptyTrackData
    }

    override val concatAdapterConfig: ConcatAdapter.Config = ConcatAdapter.Config.DEFAULT

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectionViewHolder(
            binding = ProfileCollectionGridBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup),
            itemWidth = itemWidth,
            viewStyle = viewStyle
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = getItem(position) as UserCollectionModel
        // bindCollection calls putCollection on the object it receives. Each bind therefore passes
        // the result of copyTrackData rather than the shared trackData field.
        val data = trackData.copyTrackData()
        val composite = model.collectionComposite
        val binding = (holder as CollectionViewHolder).binding

        // itemWidth doubles as the requested image size for the cover.
        binding.coverView.setImageURI(ImageUrls.buildIconUrl(composite.collection.coverUuid, holder.itemWidth))
        binding.titleView.text = composite.collection.name

        // Every branch sets all three badge views. Otherwise a recycled holder would keep the
        // visibility its previous item left.
        when (holder.viewStyle) {
            STYLE_MINE_COLLECTION, STYLE_OTHER_USER -> {
                binding.unreadCountView.isVisible = false
                binding.shadowView.isVisible = true
                binding.releasedCountView.isVisible = true
                // Collections still continuing show the released story count, and finished ones
                // show the total. For example, toBeContinued false with totalStoryCount 12 formats
                // 12.
                binding.releasedCountView.text = if (composite.collection.toBeContinued) {
                    App.context.getString(R.string.collection_released_count_format, composite.collection.releasedStoryCount)
                } else {
                    App.context.getString(R.string.collection_total_count_format, composite.collection.totalStoryCount)
                }
            }
            STYLE_MINE_FOLLOW -> {
                // Only a positive count shows the unread badge: 3 shows it with the formatted
                // count, while 0 hides it.
                if (model.subscribeCollectionUpdateStoryCount > 0) {
                    binding.unreadCountView.isVisible = true
                    binding.unreadCountView.text = App.context.getString(
                        R.string.collection_subscribe_count_format,
                        model.subscribeCollectionUpdateStoryCount
                    )
                } else {
                    binding.unreadCountView.isVisible = false
                }
                binding.releasedCountView.isVisible = false
                binding.shadowView.isVisible = false
            }
            else -> {
                binding.unreadCountView.isVisible = false
                binding.shadowView.isVisible = false
                binding.releasedCountView.isVisible = false
            }
        }

        // Icon and text are set in every branch, so a recycled cell never keeps the play icon from
        // an earlier bind.
        when (holder.viewStyle) {
            STYLE_MINE_COLLECTION -> {
                binding.subtitleView.setIcon1(R.drawable.ic_feed_play)
                binding.subtitleView.text = CountFormat.formatCompactCount(composite.collection.playCount)
            }
            STYLE_MINE_FOLLOW -> {
                binding.subtitleView.setIcon1(null)
                // A null user name becomes an empty subtitle.
                binding.subtitleView.text = composite.user.name ?: ""
            }
            else -> {
                binding.subtitleView.setIcon1(null)
                binding.subtitleView.text = ""
            }
        }

        holder.bindCollection(composite, data)
    }

    companion object CollectionAdapterCompanion {

        /**
         * These values are passed as viewStyle. They drive trackData, the badge branches and the
         * subtitle branches.
         */
        const val STYLE_MINE_COLLECTION = 0
        const val STYLE_OTHER_USER = 1
        const val STYLE_MINE_FOLLOW = 2
    }
}
