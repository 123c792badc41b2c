/*
 * Shows a stack of recommended collections, with a detail panel for the item on top. A
 * StackLayoutManager drives the stacked RecyclerView and reports the front index through
 * itemChangedListener. bindStory feeds the adapter, restores currentIndex (resetting it to 0 when
 * it falls outside the new list) and binds the panel for that index. bindCollection fills in
 * author, title, description, exposure tracking and play/like subscripts, each time using a
 * TrackData made by copyTrackData.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import li.etc.unicorn.widget.UniExView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FeedCollectionRecommendBinding
import live.kuaidian.tv.event.ShowProfileEvent
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.section.Section.RecommendCollection as RecommendCollectionSection
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.ui.feed.adapter.SingleItemAdapter
import live.kuaidian.tv.ui.profile.tab.collection.CollectionViewHolder2
import live.kuaidian.tv.view.recyclerview.layoutmanager.StackLayoutManager
import org.greenrobot.eventbus.EventBus

class RecommendStoryViewHolder(viewBinding: FeedCollectionRecommendBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

    companion object {

        fun create(parent: ViewGroup) = RecommendStoryViewHolder(
                FeedCollectionRecommendBinding.inflate(LayoutInflater.from(parent.context), parent)
        )
    }

    private val binding = viewBinding
    /**
     * Kept across binds so a recycled holder tries to reopen at the same stack position; bindStory
     * clamps it against the new list.
     */
    private var currentIndex = 0

    /**
     * The constructor receives the v1_space_10 dimension in pixels.
     */
    private val layoutManager = StackLayoutManager(ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_10))

    private val adapter: SingleItemAdapter by lazy { SingleItemAdapter() }

    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_24)

    init {
        viewBinding.recyclerView.apply {
            layoutManager = this@RecommendStoryViewHolder.layoutManager
            adapter = this@RecommendStoryViewHolder.adapter
            isNestedScrollingEnabled = false
        }
    }

    fun bindStory(recommendStory: RecommendCollectionSection, trackData: TrackData) {
        val cbCollection = recommendStory.collectionList
        val count = cbCollection.size
        // Rebinds only when the front item really changes, so repeated callbacks for the same
        // index do not redo the panel or the tracking. The reported index must lie within
        // cbCollection, because it is used to index that list directly.
        layoutManager.itemChangedListener = { index ->
            if (currentIndex != index) {
                currentIndex = index
                bindCollection(cbCollection[currentIndex], trackData.copyTrackData())
                binding.countView.text = App.context.getString(R.string.collection_recommend_index_format, currentIndex + 1, count)
            }
        }

        adapter.setTrackData(trackData)
        adapter.setItems(cbCollection)
        // For example, if a previous list left currentIndex at 4, a new list of 3 resets it to 0,
        // while a list of 6 keeps 4.
        currentIndex = if (currentIndex >= count) 0 else currentIndex
        binding.recyclerView.scrollToPosition(currentIndex)
        // The counter is 1-based: index 2 in a list of 5 is formatted with 3 and 5.
        binding.countView.text = App.context.getString(R.string.collection_recommend_index_format, currentIndex + 1, count)
        // Skipped on an empty list, since index 0 does not exist.
        cbCollection.getOrNull(currentIndex)?.let { bindCollection(it, trackData.copyTrackData()) }
    }

    private fun bindCollection(collectionComposite: CollectionWriter, trackData: TrackData) {
        val collection = collectionComposite.collection
        val user = collectionComposite.user
        binding.authorListLayout.setOnClickListener { onAuthorClick(user, it) }
        binding.avatarView.setImageURI(ImageUrls.buildIconUrl(user.avatarUuid, avatarSize))
        // Null values become empty text so a reused panel never shows the previous collection's
        // strings.
        binding.nameView.text = user.name ?: ""
        binding.title.text = collection.name ?: ""
        binding.descView.text = collection.desc ?: ""

        // Tracks the stack position currently shown, taken from currentIndex.
        bindTrackEvent(collectionComposite, currentIndex, trackData)

        bindSubscripts(collection)
    }

    private fun onAuthorClick(author: UserProfile, view: View) {
        EventBus.getDefault().post(ShowProfileEvent(author.uuid))
    }

    private fun bindTrackEvent(collectionComposite: CollectionWriter, index: Int, trackData: TrackData) {
        // Calls endTracking on the tracker view before it is rebound to the new collection. This
        // step is skipped when the view is detached or its window is not visible.
        if (ViewCompat.isAttachedToWindow(binding.trackEventView) && binding.trackEventView.windowVisibility == View.VISIBLE) {
            UniExView.endTracking(binding.trackEventView)
        }
        trackData.putCollection(collectionComposite, index)
        CollectionTrack.bindCollectionExposure(binding.trackEventView, trackData)
    }

    private fun bindSubscripts(collection: Collection2) {
        // The strings come from formatCounts using the play and like counts; an empty result hides
        // the whole subscript row.
        val scriptTxvs = CollectionViewHolder2.formatCounts(collection.playCount, collection.likeCount)
        binding.subscriptView.apply {
            if (scriptTxvs.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                // Old subscript views are removed before new ones are added, so rebinding does not
                // pile them up.
                removeAllViews()
                scriptTxvs.forEach { txv ->
                    addView((LayoutInflater.from(App.context).inflate(R.layout.item_collection_sub_script, this@apply, false) as TextView).also {
                        it.text = txv
                    })
                }
            }
        }
    }
}
