/*
 * Shows the collections a profile's user has published in a three-column grid.
 * PublishedCollectionLoader supplies the pages, and CollectionAdapter draws them at a width
 * computed from the screen. The item width, the span count, the span lookup and the spacing
 * decoration all assume the same three columns, so changing the column count means changing all of
 * them together. An empty feed shows the collection-specific picture and text.
 */
package live.kuaidian.tv.ui.profile.tab.published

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

class ProfilePublishedCollectionFragment :
    BaseProfileFeedFragment<SubscribedCollectionFeed, UserCollectionModel>() {

    private val emptyConfig =
        EmptyConfigData(R.drawable.ic_empty_collection, App.context.getString(R.string.empty_product))

    /**
     * Reads repository.isHostUser, so the repository must be created first. With a 1080-pixel
     * screen and a 42-pixel gap, the width is (1080 - 42 * 4) / 3 = 304; integer division drops
     * any remainder.
     */
    override fun createPageAdapter(): AsyncPageAdapter<UserCollectionModel, *> {
        // item width for three columns separated by four gaps;
        // adapter type: 0 on the host user's own profile, 1 otherwise
        return CollectionAdapter(
            (App.screenWidth - ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) * 4) / 3,
            if (repository.isHostUser) 0
            else 1
        )
    }

    override val emptyConfigData: EmptyConfigData
        get() = emptyConfig

    override fun createRepository(): ProfileFeedRepository<SubscribedCollectionFeed, UserCollectionModel> {
        return PublishedCollectionLoader()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 3).apply {
            // The grid queries this at layout time, after pageAdapter exists. Loading and error
            // rows fill all three spans so each sits alone on a full-width row, and every other
            // view type takes one cell.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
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
