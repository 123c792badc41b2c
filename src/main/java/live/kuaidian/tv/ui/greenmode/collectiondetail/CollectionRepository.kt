/*
 * Holds the state of one collection detail screen: the collection uuid, the assembled
 * CollectionWriter, placeholder chapters and last-watched data. The constructor seeds the uuid,
 * and optionally a JSON-serialized composite, from the launching Intent. restoreSavedState
 * registers a saver and then reloads the composite and role from an earlier Bundle. loadCollection
 * defers a blocking API call, and processCollection turns its response into the composite, the
 * series uuids and a chapter list sized to totalStoryCount. switchCollection resets the
 * per-collection state so that a later loadCollection fetches the new uuid.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail

import android.content.Intent
import android.os.Bundle

import androidx.savedstate.SavedStateRegistry

import com.alibaba.fastjson.JSON

import io.reactivex.rxjava3.core.Completable

import java.util.Collections

import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.collection4.CollectionDetail
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.CollectionApi
import live.kuaidian.tv.tools.security.block
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository.Chapter
import live.kuaidian.tv.ui.collectiondetail.detail.error.CollectionException

/**
 * 管理合集缓存仓库，通过Activity/Fragment 结合RepositoryAware完成CollectionComposite获取
 */
class CollectionRepository(intent: Intent) {
    /**
     * Empty when the Intent has no uuid extra; overwritten by the composite's uuid on parse or
     * restore, and by the response's currentCollectionUuid after a load.
     */
    var collectionUuid: String
    /**
     * Reading it before an Intent parse, a restore or a successful load throws, so callers check
     * isCollectionInitialised first.
     */
    lateinit var collectionComposite: CollectionWriter
    /**
     * One entry per story index from 0 up to totalStoryCount minus 1, in index order, rebuilt on
     * every load.
     */
    val chapterList: MutableList<Chapter> = Collections.synchronizedList(mutableListOf<Chapter>())
    var lastWatchStoryUuid: String? = null
    var lastSelectCollectionRole: CollectionRole? = null
    var seriesCollectionUuids: List<String>? = null

    /**
     * 合集下次发布时间，默认为-1
     */
    var collectionNextReleaseTime: Long = -1

    init {
        // When both extras are present, the uuid taken from the composite replaces this one.
        collectionUuid = intent.getStringExtra(BUNDLE_COLLECTION_UUID) ?: ""
        intent.getStringExtra(BUNDLE_COLLECTION_COMPOSITE)?.also {
            collectionComposite = JSON.parseObject(it, CollectionWriter::class.java)
            collectionUuid = collectionComposite.collection.uuid
        }
    }

    /**
     * 仓库是否已经初始化
     * @return 如果仓库中的数据已经被初始化，则返回 `true`，否则返回 `false`。
     */
    fun isCollectionInitialised() = this::collectionComposite.isInitialized

    /**
     * 注册状态保存，并恢复之前保存的合集与角色数据
     */
    fun restoreSavedState(savedStateRegistry: SavedStateRegistry) {
        // The provider runs when state is saved, so it captures the repository's values at that
        // moment rather than at registration.
        savedStateRegistry.registerSavedStateProvider(SAVE_STATE_COLLECTION_DETAIL) {
            saveState(this)
        }
        // Returns null on a fresh start, leaving the Intent-derived values; a restored composite
        // replaces one parsed from the Intent.
        savedStateRegistry.consumeRestoredStateForKey(
            SAVE_STATE_COLLECTION_DETAIL
        )?.also { state ->
            state.getString(BUNDLE_COLLECTION_COMPOSITE)?.also {
                collectionComposite = JSON.parseObject(it, CollectionWriter::class.java)
                collectionUuid = collectionComposite.collection.uuid
            }
            state.getString(BUNDLE_COLLECTION_ROLE)?.also {
                lastSelectCollectionRole = JSON.parseObject(it, CollectionRole::class.java)
            }
        }
    }

    /**
     * 加载合集信息，加载完成后可通过collectionComposite获得合集信息
     */
    fun loadCollection(): Completable = Completable.defer { fetchCollection(this) }

    /**
     * 切换到指定合集uuid，并清空当前的章节与观看状态
     */
    fun switchCollection(uuid: String) {
        collectionUuid = uuid
        lastWatchStoryUuid = null
        lastSelectCollectionRole = null
        chapterList.clear()
    }

    /**
     * 没有观看记录时返回第一个已发布的章节
     */
    fun getLastWatchStory(): StoryItem? {
        // With no uuid, only the first chapter is checked: if it is unreleased the result is null,
        // even when later chapters are released. With a uuid that matches no released chapter, the
        // result is also null.
        return if (lastWatchStoryUuid.isNullOrEmpty()) {
            (chapterList.firstOrNull() as? Chapter.ReleasedStory)?.data
        } else chapterList.asSequence().mapNotNull {
            (it as? Chapter.ReleasedStory)?.data
        }.firstOrNull { it.uuid == lastWatchStoryUuid }
    }

    /**
     * Lets an Activity or Fragment expose the repository it shares with its children.
     */
    interface RepositoryAware {
        var repository: CollectionRepository
    }

    companion object {
        private const val SAVE_STATE_COLLECTION_DETAIL = "save_state_collection_detail"
        private const val BUNDLE_COLLECTION_UUID = "bundle_collection_uuid"
        private const val BUNDLE_COLLECTION_COMPOSITE = "bundle_collection_composite"
        private const val BUNDLE_COLLECTION_ROLE = "bundle_collection_role"

        /**
         * The uuid is always written, but the composite and role only when present. Restore reads
         * back only the composite and role and takes the uuid from the composite.
         */
        private fun saveState(collectionRepository: CollectionRepository): Bundle {
            val bundle = Bundle()
            bundle.putString(BUNDLE_COLLECTION_UUID, collectionRepository.collectionUuid)
            if (collectionRepository.isCollectionInitialised()) {
                bundle.putString(BUNDLE_COLLECTION_COMPOSITE, JSON.toJSONString(collectionRepository.collectionComposite))
            }
            collectionRepository.lastSelectCollectionRole?.also {
                bundle.putString(BUNDLE_COLLECTION_ROLE, JSON.toJSONString(it))
            }
            return bundle
        }

        /**
         * 处理合集接口返回的数据，完成数据预处理过程
         */
        private fun processCollection(repository: CollectionRepository, response: CollectionDetail) {
            // Adopts the uuid the server reports, so assembly and later fetches use it rather than
            // the requested one.
            repository.collectionUuid = response.currentCollectionUuid

            val collectInstances = response.collections.associateBy { it.uuid }
            val storyItems = response.stories.associateBy { it.uuid }
            val userMap = response.users.toUserMap()

            // A null result throws the data error, and the uuid has already been updated when it
            // does.
            repository.collectionComposite =
                ModelAssembler.buildCollectionDetail(
                    repository.collectionUuid,
                    collectInstances,
                    userMap
                )
                    ?: throw CollectionException.createDataError()

            val collectionSeries = response.series.associateBy { it.uuid }
            val currentSeries = collectionSeries[repository.collectionComposite.collection.seriesUuid]
            // Falls back to an empty list when no series matches, so the field is non-null after a
            // successful load.
            repository.seriesCollectionUuids = currentSeries?.seasonCollectionUuids ?: emptyList()

            repository.lastWatchStoryUuid = response.lastWatchedStoryUuid
            repository.collectionNextReleaseTime = response.collectionNextReleaseTime

            // 合集更新部分，方便做占位
            repository.chapterList.clear()
            // Example: with totalStoryCount 5 and releasedStoryCount 3, indices 0 to 2 become
            // released chapters when their story resolves, and indices 3 and 4 are placeholders.
            for (index in 0 until repository.collectionComposite.collection.totalStoryCount) {
                repository.chapterList.add(
                    if (index < repository.collectionComposite.collection.releasedStoryCount) {
                        // A null uuid at this index, or a uuid missing from stories, yields an
                        // UnreleasedStory placeholder for the index.
                        response.storyUuids.list[index]?.let { storyItems[it] }?.let {
                            Chapter.ReleasedStory(index, it)
                        } ?: Chapter.UnreleasedStory(index)
                    } else {
                        Chapter.UnreleasedStory(index)
                    }
                )
            }
        }

        /**
         * 同步请求当前合集的信息并处理结果，会阻塞调用线程
         */
        private fun fetchCollection(repository: CollectionRepository): Completable {
            // processCollection runs inside map as a side effect, and block() waits for it on the
            // calling thread.
            CollectionApi.getCollection(repository.collectionUuid)
                .map { processCollection(repository, it) }
                .block()
            // Returns an already completed Completable: the real work happens when defer's
            // supplier runs, on the thread that subscribes.
            return Completable.complete()
        }
    }
}
