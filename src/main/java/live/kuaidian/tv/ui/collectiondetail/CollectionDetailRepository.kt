/*
 * Keeps the data behind a collection detail screen and loads it from CollectionApi. Its
 * constructor reads Intent extras under the same keys that newArguments writes, and restoreState
 * both registers saving and reapplies saved fields. loadCollection passes the server answer
 * through processCollection, which rebuilds the composite, staff, roles, series and chapter list,
 * then fetches discussion info on a best-effort basis. subscribeCollection and
 * unsubscribeCollection replace only the composite. locateDetailBase hands a one-shot value from
 * newArguments to the next reader through shared companion state.
 */
package live.kuaidian.tv.ui.collectiondetail

import android.content.Intent
import android.os.Bundle
import androidx.savedstate.SavedStateRegistry
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.Collections
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.collection4.CollectionDetail
import live.kuaidian.tv.model.collection.CollectionStaffEntry as StaffComposite
import live.kuaidian.tv.model.collection.CollectionWriter as CollectionComposite
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.like.Label
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.network.api.CollectionApi
import live.kuaidian.tv.tools.security.blockingGet as awaitResult
import live.kuaidian.tv.ui.collectiondetail.detail.error.CollectionException

class CollectionDetailRepository(intent: Intent) {

    /**
     * Comes from the Intent, is replaced by the composite's uuid when one is passed in, by
     * currentCollectionUuid after each load, and directly by resetCollection.
     */
    var collectionUuid: String
        private set
    private var storyUuid: String?
    private var bundleType: Boolean
    @get:JvmName("getCollectionComposite")
    lateinit var collectionComposite: CollectionComposite
    /**
     * Lets callers check before reading the lateinit collectionComposite, which throws
     * UninitializedPropertyAccessException while unset.
     */
    val isCollectionInitialised get() = this::collectionComposite.isInitialized
    @get:JvmName("getOpenStoryBean")
    var openStoryBean: StoryItem? = null
        private set
    var lastWatchStoryUuid: String? = null
    var lastSelectCollectionRole: CollectionRole? = null
    var seriesCollectionUuids: List<String>? = null
    /**
     * Collections.synchronizedList synchronizes each single call such as clear or addAll.
     * Iterating, as lastWatchStory does, is not covered by that lock.
     */
    val staffComposites: MutableList<StaffComposite> =
        Collections.synchronizedList(mutableListOf<StaffComposite>())
    val chapterList: MutableList<Chapter> =
        Collections.synchronizedList(mutableListOf<Chapter>())
    var collectionRoles: List<CollectionRole> = emptyList()
        private set
    var collectionRoleMap: Map<String, CollectionRole> = emptyMap()
        private set
    var discussTabs: List<Label>? = null
    /**
     * -1 means not loaded yet. resetCollection sets it to 0, and a successful discussion request
     * overwrites it.
     */
    var discussionCount = -1
    var collectionNextReleaseTime = -1L

    init {
        collectionUuid = intent.getStringExtra(KEY_COLLECTION_UUID).orEmpty()
        storyUuid = intent.getStringExtra(KEY_STORY_UUID)
        bundleType = true
        // A composite passed in takes precedence: its uuid overwrites the KEY_COLLECTION_UUID
        // extra read above.
        val collectionStr = intent.getStringExtra(KEY_COLLECTION_COMPOSITE)
        if (collectionStr != null) {
            collectionComposite = JSON.parseObject(collectionStr, CollectionComposite::class.java)
            collectionUuid = collectionComposite.collection.uuid
        }
    }

    /**
     * Registering first means later saves go through saveState. consumeRestoredStateForKey returns
     * null when nothing was saved, as on a first launch, so the method returns early and the
     * constructor's values stay.
     */
    fun restoreState(savedStateRegistry: SavedStateRegistry) {
        savedStateRegistry.registerSavedStateProvider(SAVE_STATE_COLLECTION_DETAIL) {
            saveState()
        }
        val bundle = savedStateRegistry.consumeRestoredStateForKey(SAVE_STATE_COLLECTION_DETAIL) ?: return
        bundle.getString(KEY_COLLECTION_COMPOSITE)?.let {
            collectionComposite = JSON.parseObject(it, CollectionComposite::class.java)
            collectionUuid = collectionComposite.collection.uuid
        }
        bundle.getString(KEY_COLLECTION_ROLE)?.let {
            lastSelectCollectionRole = JSON.parseObject(it, CollectionRole::class.java)
        }
        // A missing key reads as false, so a restored repository does not auto-open a story.
        bundle.getBoolean(KEY_BUNDLE_TYPE, false).let { bundleType = it }
    }

    private fun saveState(): Bundle {
        val bundle = Bundle()
        bundle.putString(KEY_COLLECTION_UUID, collectionUuid)
        // The composite is written only once set, because reading the lateinit property earlier
        // would throw.
        if (isCollectionInitialised) {
            bundle.putString(KEY_COLLECTION_COMPOSITE, JSON.toJSONString(collectionComposite))
        }
        lastSelectCollectionRole?.let {
            bundle.putString(KEY_COLLECTION_ROLE, JSON.toJSONString(it))
        }
        bundle.putBoolean(KEY_BUNDLE_TYPE, bundleType)
        return bundle
    }

    fun loadCollection(): Completable {
        // defer runs the body again on every subscription. An exception from the collection
        // request ends the Completable with that error. The discussion request is in try/catch, so
        // its failure still completes normally and leaves discussTabs and discussionCount
        // unchanged.
        return Completable.defer {
            run {
                CollectionApi.getCollection(collectionUuid)
                        .map {
                            processCollection(it)
                        }.awaitResult()
                try {
                    CollectionApi.getDiscussionInfo(collectionUuid)
                            .map {
                                discussTabs = it.tabs
                                discussionCount = it.discussionCount
                            }.awaitResult()
                } catch (e: Exception) {
                    // failures while loading discussion info are ignored
                }
            }
            Completable.complete()
        }
    }

    /**
     * The composite is built first because the series lookup and the chapter counts read it. If
     * the assembler returns null, the data error is thrown before staff, roles, series and
     * chapters are touched, so those keep the previous load's values.
     */
    private fun processCollection(collection2: CollectionDetail) {
        collectionUuid = collection2.currentCollectionUuid
        val collectionMap = collection2.collections.associateBy { it.uuid }
        val storyMap = collection2.stories.associateBy { it.uuid }
        val userMap = collection2.users.toUserMap()

        collectionComposite = ModelAssembler.buildCollectionDetail(collectionUuid, collectionMap, userMap)
                ?: throw CollectionException.createDataError()
        if (bundleType && !storyUuid.isNullOrEmpty()) {
            bundleType = false
            val storyId = storyUuid
            openStoryBean = storyMap[storyId]
        }

        staffComposites.clear()
        collection2.staffs.forEach { staffs ->
            staffComposites.addAll(
                    staffs.staffs.mapNotNull {
                        // The id joins the role title and that group's size, so a group titled
                        // "Director" with two staff gives "Director 2" for both entries. Staff for
                        // whom buildStaffDetail returns null are dropped by mapNotNull.
                        val roleId = "${staffs.roleTitle} ${staffs.staffs.size}"
                        ModelAssembler.buildStaffDetail(roleId, it, userMap)
                    }
            )
        }

        collectionRoles = collection2.roles
        collectionRoleMap = collection2.roles.associateBy { it.uuid }

        val seriesMap = collection2.series.associateBy { it.uuid }
        // Empty when the composite's seriesUuid matches no series in the response.
        seriesCollectionUuids =
                seriesMap[collectionComposite.collection.seriesUuid]?.seasonCollectionUuids.orEmpty()

        lastWatchStoryUuid = collection2.lastWatchedStoryUuid

        collectionNextReleaseTime = collection2.collectionNextReleaseTime

        chapterList.clear()
        // With totalStoryCount 5 and releasedStoryCount 3, indices 0 to 2 become ReleasedStory
        // when their uuid is found in storyMap, and UnreleasedStory otherwise. Indices 3 and 4 are
        // always UnreleasedStory, so the list always holds totalStoryCount entries.
        val releasedStoryCount = collectionComposite.collection.releasedStoryCount
        with(chapterList) {

            (0 until collectionComposite.collection.totalStoryCount).forEach {
                // only the first releasedStoryCount chapters can be released stories
                val storyItem = if (it < releasedStoryCount) {
                    val storyUuid = collection2.storyUuids.list[it]
                    storyUuid?.let { uuid -> storyMap[uuid] }
                } else {
                    null
                }
                add(
                        when {
                            storyItem != null -> Chapter.ReleasedStory(it, storyItem)
                            else -> Chapter.UnreleasedStory(it)
                        }
                )
            }
        }
    }

    /**
     * Builds the composite for the server's recommendCollectionUuid without changing any field of
     * this repository. A null assembly becomes the Single's error.
     */
    fun loadRecommendation(): Single<CollectionComposite> {
        return CollectionApi.getRecommendedCollections(collectionUuid)
                .map {
                    val collectionId = it.recommendCollectionUuid

                    val collectionMap = it.collections.associateBy { it.uuid }
                    val userMap = it.users.toUserMap()
                    ModelAssembler.buildCollectionDetail(collectionId, collectionMap, userMap)
                            ?: throw CollectionException.createDataError()
                }
    }

    /**
     * Reading consumes the value: the first read returns what the last newArguments call stored,
     * and later reads return null until newArguments runs again. The value lives in the companion,
     * so every instance shares it.
     */
    val locateDetailBase: Boolean?
        get() {
            val detailBase: Boolean? = Companion.locateDetailBase
            Companion.locateDetailBase = null
            return detailBase
        }


    /**
     * Points the repository at another collection without building a new one. The composite,
     * staff, roles and series stay until the next loadCollection, and bundleType false means no
     * story is auto-opened for the new uuid.
     */
    fun resetCollection(uuid: String) {
        this.collectionUuid = uuid
        this.lastWatchStoryUuid = null
        this.lastSelectCollectionRole = null
        this.storyUuid = null
        this.openStoryBean = null
        this.bundleType = false
        this.chapterList.clear()
        this.discussTabs = null
        this.discussionCount = 0
    }


    /**
     * With no last-watched uuid, falls back to the first chapter only if it is released. Otherwise
     * searches the released chapters by uuid and returns null when none matches.
     */
    val lastWatchStory: StoryItem? get() {
        val uuid = lastWatchStoryUuid
        if (uuid.isNullOrEmpty()) {
            return chapterList.firstOrNull()?.let {
                it as? Chapter.ReleasedStory
            }?.data
        }

        return chapterList.asSequence()
                .filterIsInstance(Chapter.ReleasedStory::class.java)
                .find { it.data.uuid == uuid }
                ?.data
    }


    /**
     * Subscribes, and takes the collection the server answers with. Only collectionComposite is
     * replaced here; collectionUuid and the chapter list stay those of the previous load.
     */
    fun subscribeCollection(): Completable {
        return Completable.defer {
            val response = CollectionApi.subscribeCollection(collectionUuid).awaitResult()
            val uuid = response.targetCollectionUuid
            val map = response.collections.associateBy { it.uuid }
            val userMap = response.users.toUserMap()
            // requireNotNull throws IllegalArgumentException when assembly fails, and defer turns
            // that into the Completable's error, leaving the old composite in place.
            collectionComposite = requireNotNull(ModelAssembler.buildCollectionDetail(uuid, map, userMap))
            Completable.complete()
        }
    }

    fun unsubscribeCollection(): Completable {
        return Completable.defer {
            val response = CollectionApi.unsubscribeCollection(collectionUuid).awaitResult()
            val uuid = response.targetCollectionUuid
            val map = response.collections.associateBy { it.uuid }
            val userMap = response.users.toUserMap()
            collectionComposite = requireNotNull(ModelAssembler.buildCollectionDetail(uuid, map, userMap))
            Completable.complete()
        }
    }


    /**
     * processCollection fills chapterList with one Chapter per index from 0 until totalStoryCount.
     */
    sealed class Chapter {

        class ReleasedStory(
                val index: Int, val data: StoryItem
        ) : Chapter() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ReleasedStory) return false

                if (index != other.index) return false
                if (data != other.data) return false

                return true
            }

            override fun hashCode(): Int {
                // Uses the same two fields as equals, so equal chapters hash alike.
                return index * 31 + data.hashCode()
            }

            override fun toString(): String {
                return "ReleasedStory(index=$index, data=$data)"
            }
        }

        class UnreleasedStory(var index: Int) : Chapter() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is UnreleasedStory) return false

                if (index != other.index) return false

                return true
            }

            override fun hashCode(): Int {
                return index
            }

            override fun toString(): String {
                return "UnreleasedStory(index=$index)"
            }
        }
    }

    companion object {
        private const val KEY_COLLECTION_UUID = "bundle_collection_uuid"
        private const val KEY_STORY_UUID = "bundle_story_uuid"

        private const val SAVE_STATE_COLLECTION_DETAIL = "save_state_collection_detail"

        private const val KEY_COLLECTION_COMPOSITE = "bundle_collection_composite"
        private const val KEY_COLLECTION_ROLE = "bundle_collection_role"
        private const val KEY_BUNDLE_TYPE = "bundle_type"


        private var locateDetailBase: Boolean? = null


        /**
         * The returned Bundle carries only the uuid, an optional JSON composite and a non-empty
         * story uuid. locateDetailBase goes into companion state instead, and passing null clears
         * any value still pending.
         */
        fun newArguments(
                collectionUuid: String,
                collection: CollectionComposite?,
                storyUuid: String?,
                locateDetailBase: Boolean?
        ): Bundle {
            val args = Bundle()
            args.putString(KEY_COLLECTION_UUID, collectionUuid)
            if (collection != null) {
                args.putString(KEY_COLLECTION_COMPOSITE, JSON.toJSONString(collection))
            }
            if (!storyUuid.isNullOrEmpty()) {
                args.putString(KEY_STORY_UUID, storyUuid)
            }
            // this here is the companion, so this assigns the shared field read by the instance
            // property locateDetailBase.
            this.locateDetailBase = locateDetailBase
            return args
        }
    }

    interface RepositoryHolder {
        var repository: CollectionDetailRepository
    }

}
