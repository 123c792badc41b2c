/*
 * Enumerates the section kinds a list can be built from, each a data class carrying its own
 * payload, so callers can branch over the sealed type exhaustively.
 */
package live.kuaidian.tv.model.section

import live.kuaidian.tv.model.ad.FeedAdComposite
import live.kuaidian.tv.model.collection.CollectionPage
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.share.ShareInfo

sealed class Section {
    data class Collection(
        val collectionComposite: CollectionWriter,
        val subscribeCollectionUpdateStoryCount: Int = 0
    ) : Section()
    data class Banner(val bannerList: List<ShareInfo>) : Section()
    data class RecommendCollection(val collectionList: List<CollectionWriter>) : Section()
    data class HotCollection(
        val title: String,
        val collectionList: List<CollectionWriter>
    ) : Section()

    data class HotCollectionVertical(
        val title: String,
        val collectionList: List<CollectionWriter>
    ) : Section()

    data class LeaderBoard(val leaderBoards: List<CollectionPage>) : Section()
    /**
     * Both ad variants wrap the same FeedAdComposite type, so orientation is carried only by which
     * variant is chosen.
     */
    data class AdPortrait(val feedAdComposite: FeedAdComposite) : Section()
    data class AdLandscape(val feedAdComposite: FeedAdComposite) : Section()
}
