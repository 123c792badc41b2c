/*
 * Sets up the profile tab that lists watched collections by supplying the base feed fragment with
 * an adapter, layout manager, item spacing, empty-state content and data source. Each override
 * only builds one piece; fetching and parsing pages happen in the repository it returns.
 */
package live.kuaidian.tv.ui.profile.tab.watched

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

class ProfileWatchedCollectionFragment : BaseProfileFeedFragment<SubscribedCollectionFeed, UserCollectionModel>() {

    /**
     * Resolved once from the application context when the fragment is constructed, so the
     * empty-state text follows the locale at that moment.
     */
    override val emptyConfigData = EmptyConfigData(R.drawable.ic_empty_watched,
            App.context.getString(R.string.empty_watched_log))

    override fun createPageAdapter(): AsyncPageAdapter<UserCollectionModel, *> {
        return CollectionAdapter2(2)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // The default LinearLayoutManager orientation gives a vertical list.
        return LinearLayoutManager(context)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        // The dimension resource is converted to pixels before being handed to the decoration.
        return SpaceItemDecoration(ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14))
    }

    override fun createRepository(): ProfileFeedRepository<SubscribedCollectionFeed, UserCollectionModel> {
        // Each call builds a new data source, so no paging state is shared between repositories.
        return WatchedCollectionDataSource()
    }
}
