/*
 * Shows the collections a profile's user has liked as a single-column list. The base fragment gets
 * its data source from createRepository, which returns LikedCollectionLoader here.
 * CollectionAdapter2 draws the rows, and a vertical LinearLayoutManager lays them out with fixed
 * spacing between them. When the feed is empty, the fragment shows the like-specific picture and
 * text.
 */
package live.kuaidian.tv.ui.profile.tab.liked

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.pageloader3.adapter.AsyncPageAdapter
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.ui.profile.tab.base.BaseProfileFeedFragment
import live.kuaidian.tv.ui.profile.tab.base.ProfileFeedRepository
import live.kuaidian.tv.ui.profile.tab.collection.CollectionAdapter2
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration

class ProfileLikedCollectionFragment :
    BaseProfileFeedFragment<SubscribedCollectionFeed, UserCollectionModel>() {

    /**
     * Built once per fragment instance, so the text is read from App.context at construction and
     * every emptyConfigData read returns this same object.
     */
    private val emptyConfig =
        EmptyConfigData(R.drawable.ic_empty_like, App.context.getString(R.string.empty_like))

    /**
     * Reads repository.isHostUser, so the repository must already exist when the base fragment
     * calls this.
     */
    override fun createPageAdapter(): AsyncPageAdapter<UserCollectionModel, *> {
        // adapter type: 0 on the host user's own profile, 1 otherwise
        return CollectionAdapter2(
            if (repository.isHostUser) 0
            else 1
        )
    }

    override val emptyConfigData: EmptyConfigData
        get() = emptyConfig

    override fun createRepository(): ProfileFeedRepository<SubscribedCollectionFeed, UserCollectionModel> {
        return LikedCollectionLoader()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return SpaceItemDecoration(
            ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14),
            orientation = 2
        )
    }
}
