/*
 * Bundles a CollectionWriter with a subscribed-collection update story count that defaults to 0.
 */
package live.kuaidian.tv.model.collection3

import live.kuaidian.tv.model.collection.CollectionWriter

data class UserCollectionModel(
    val collectionComposite: CollectionWriter,
    val subscribeCollectionUpdateStoryCount: Int = 0
)
