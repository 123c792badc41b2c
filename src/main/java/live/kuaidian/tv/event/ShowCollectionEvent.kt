package live.kuaidian.tv.event

import live.kuaidian.tv.model.collection.CollectionWriter

/**
 * @description About 显示合集
 */
data class ShowCollectionEvent(val collectionComposite: CollectionWriter)
