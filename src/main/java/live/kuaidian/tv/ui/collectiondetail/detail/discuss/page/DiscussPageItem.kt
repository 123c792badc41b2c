/*
 * Row types for the discussion list: a hot header, a latest header and a discussion entry.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss.page

import live.kuaidian.tv.model.collection.CollectionMember

sealed class DiscussPageItem {
    object HotSectionHeader: DiscussPageItem()

    object LatestSectionHeader: DiscussPageItem()

    data class Discuss(val discussComposite: CollectionMember): DiscussPageItem()

}
