/*
 * Holds the state of a discussion being written and sends it to the server. The constructor reads
 * a collection uuid, an optional role uuid and a JSON role list from the Bundle. Callers then set
 * content, images and a role before they call addDiscussion. The response to that call is indexed
 * by uuid and assembled into the CollectionMember that is returned.
 */
package live.kuaidian.tv.ui.discuss.editor

import android.os.Bundle
import com.alibaba.fastjson.JSONArray
import io.reactivex.rxjava3.core.Single
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.discussion.Discussion
import live.kuaidian.tv.model.discussion.DiscussionResponse
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.CommentApi

/**
 * Discuss Editor Repository
 * 负责数据处理
 */
class DiscussEditorRepository(bundle: Bundle?) {

    companion object {
        const val BUNDLE_COLLECTION_UUID = "bundle_collection_uuid"
        const val BUNDLE_COLLECTION_ROLE = "bundle_collection_role"
        const val BUNDLE_LIST = "bundle_list"
    }

    /**
     * A null bundle or a missing uuid throws IllegalArgumentException during construction.
     */
    private val collectionUuid: String = bundle?.getString(BUNDLE_COLLECTION_UUID) ?: throw IllegalArgumentException("collectionUuid is NULL")
    var currentCollectionRoleUuid: String? = bundle?.getString(BUNDLE_COLLECTION_ROLE)
    private val bundleList: String? = bundle?.getString(BUNDLE_LIST)
    var content: String? = null
    val images: MutableList<ImageInfo> = ArrayList()
    var collectionRoles: List<CollectionRole> = emptyList()

    init {
        // The role list arrives as a JSON string and is parsed with fastjson; a null or empty
        // string leaves collectionRoles empty.
        if (!bundleList.isNullOrEmpty()) {
            collectionRoles = JSONArray.parseArray(bundleList, CollectionRole::class.java)
        }
    }

    /**
     * 选中 CollectionRole
     */
    fun selectRole(role: CollectionRole?) {
        // Passing null clears the selection, so a null role uuid is sent.
        currentCollectionRoleUuid = role?.uuid
    }

    /**
     * 添加 Discussion
     */
    fun addDiscussion(): Single<CollectionMember> {
        // The role, content and images are read when this method is called, not when the Single is
        // subscribed.
        return CommentApi.createDiscussion(
                collectionUuid = collectionUuid,
                collectionRoleUuid = currentCollectionRoleUuid,
                text = content,
                images = images
        ).map { processResponse(it) }
    }

    /**
     * 处理数据
     */
    private fun processResponse(response: DiscussionResponse): CollectionMember {
        // 处理 User 数据
        val userMap: Map<String, UserProfile> = response.users.toUserMap()

        // 处理 Discuss 数据
        val discussMap: Map<String, Discussion> = response.discusses.associateBy { it.uuid }

        // 处理 Collection Role 数据
        val collectionRoleMap: Map<String, CollectionRole> = response.roles.associateBy { it.uuid }

        // For a repeated uuid, associateBy keeps the last entry. If the assembler returns null,
        // the exception is thrown inside map and reaches the subscriber as an error.
        return ModelAssembler.buildDiscussDetail(
                discussUuid = response.newDiscussUuid,
                discussMap = discussMap,
                userMap = userMap,
                roleMap = collectionRoleMap
        ) ?: throw NullPointerException("找不到 Discuss")
    }
}
