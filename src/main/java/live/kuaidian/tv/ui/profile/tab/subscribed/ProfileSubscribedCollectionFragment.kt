/*
 * Shows subscribed collections in a three-column grid. SubscribedCollectionLoader supplies the
 * pages, and CollectionAdapter draws them at a width derived from the screen. The layout manager's
 * span lookup and the spacing decoration both assume the same three columns. An empty feed shows
 * the subscription-specific picture and text.
 */
package live.kuaidian.tv.ui.profile.tab.subscribed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.pageloader3.adapter.AsyncPageAdapter
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.ui.profile.tab.base.BaseProfileFeedFragment
import live.kuaidian.tv.ui.profile.tab.base.ProfileFeedRepository
import live.kuaidian.tv.ui.profile.tab.collection.CollectionAdapter
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class ProfileSubscribedCollectionFragment :
    BaseProfileFeedFragment<SubscribedCollectionFeed, UserCollectionModel>() {

    private val emptyConfig =
        EmptyConfigData(R.drawable.ic_empty_subscribe, App.context.getString(R.string.empty_subscribe))

    /**
     * Unlike the published tab, this always passes adapter type 2, whether or not the profile
     * belongs to the host user. For example, a 720-pixel screen with a 30-pixel gap gives (720 -
     * 120) / 3 = 200 pixels per item.
     */
    override fun createPageAdapter(): AsyncPageAdapter<UserCollectionModel, *> {
        // item width for three columns separated by four gaps
        return CollectionAdapter(
            (App.screenWidth - ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) * 4) / 3,
            2
        )
    }

    override val emptyConfigData: EmptyConfigData
        get() = emptyConfig

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Called during layout, once pageAdapter is available. Loading and error rows take
                // all three spans so they stretch across the grid, and any other view type takes a
                // single cell.
                override fun getSpanSize(position: Int): Int {
                    return when (pageAdapter.getItemViewType(position)) {
                        R.layout.item_loadstate_loading_view -> 3
                        R.layout.item_loadstate_error_view -> 3
                        else -> 1
                    }
                }
            }
        }
    }

    override fun createRepository(): ProfileFeedRepository<SubscribedCollectionFeed, UserCollectionModel> {
        return SubscribedCollectionLoader()
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return GridSpacingDecoration.SpacingDecorationBuilder()
            .custom(
                3,
                ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14),
                ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_20)
            )
            .decoration
    }
}
