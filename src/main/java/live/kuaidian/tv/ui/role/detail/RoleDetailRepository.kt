/*
 * Holds the state of one role detail screen, keyed by the uuid read from the bundle.
 * loadRoleDetail fetches the role, its collection, actor and counts, and processRoleData stores
 * them in this object. loadImages fetches the first page of role images and records the upload
 * allowance. A one-shot flag lives in the companion, so every instance shares it; it is set
 * through setLocateDetailBase and cleared by the first read.
 */
package live.kuaidian.tv.ui.role.detail

import android.os.Bundle
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection2.CollectionDetail
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.collection2.ImageUpload
import live.kuaidian.tv.model.collection.pair.ImageUserPair
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.CollectionRoleApi
import live.kuaidian.tv.tools.security.block

class RoleDetailRepository(bundle: Bundle) {

    /**
     * Construction fails at once with NullPointerException if the bundle has no "bundle_uuid".
     */
    val roleUuid = bundle.getString("bundle_uuid") ?: throw NullPointerException("roleUuid empty")

    lateinit var role: CollectionRole
        private set

    var collectionBean: Collection2? = null
        private set

    var actorUser: UserProfile? = null
        private set

    /**
     * Stays -1 until processRoleData copies the response value; roleBoostUserCount below works the
     * same way.
     */
    var roleDiscussionCount = -1

    var roleBoostUserCount = -1L

    var allowUploadImageCount: Int? = null

    /**
     * Capped at 9: an allowance of 12 gives 9, 4 gives 4, and a null allowance stays null.
     */
    val restUploadImageCount: Int?
        get() = allowUploadImageCount?.let { minOf(it, 9) }


    /**
     * 获取角色详情基础信息数据
     */
    fun loadRoleDetail(): Completable {
        // defer makes the request and processRoleData run only on subscription. An exception
        // thrown inside the supplier, such as the illegal role error, is delivered as onError.
        return Completable.defer {
            CollectionRoleApi.getCollectionRole(roleUuid).map { processRoleData(it) }.block()
            Completable.complete()
        }
    }

    private fun processRoleData(response: CollectionDetail) {
        val collections = response.collections.associateBy { it.uuid }
        val roles = response.roles.associateBy { it.uuid }
        val users = response.users.toUserMap()
        // Every other field is filled only after role is set, and bindRole depends on this
        // assignment.
        role = roles[response.currentRoleUuid]
                ?: throw IllegalArgumentException("illegal role")
        val collectionUuid = role.collectionUuid
        val actorUuid = role.actorUuid

        // collectionBean stays null when the uuid is empty, the map is empty, or the uuid is not
        // in the map.
        if (!collectionUuid.isNullOrEmpty() && collections.isNotEmpty()) {
            collectionBean = collections[collectionUuid]
        }
        if (!actorUuid.isNullOrEmpty() && users.isNotEmpty()) {
            actorUser = users[actorUuid]
        }

        roleBoostUserCount = response.roleBoostUserCount
        roleDiscussionCount = response.roleDiscussionCount
    }


    /**
     * 获得角色图片列表
     */
    fun loadImages(): Single<PageResult<List<ImageUserPair>>> {
        return CollectionRoleApi.getRoleImages(roleUuid, null)
                .map { mapImagePage(null, it) }
    }

    private fun mapImagePage(
        cursor: String?,
        page: ImageUpload
    ): PageResult<List<ImageUserPair>> {
        // The lambda is invoked only when cursor is null, so only the first page records
        // allowUploadImageCount.
        cursor ?: {
            allowUploadImageCount = page.allowUploadImageCount
        }()
        val users = page.users.toUserMap()
        val imageUsers = page.imageUserMap
        val images = page.images.associateBy { it.uuid }
        return PageResult(
            page.imageUuids.list.map {
                // An image uuid is kept only if it maps to a known user and a known image. For
                // example, with uuids [a, b] where b has no user, only a is returned, and page
                // order is kept.
                imageUsers[it]?.let { u -> users[u] }?.let { user ->
                    images[it]?.let { image -> ImageUserPair(image, user) }
                }
            }.mapNotNull { it }, page.imageUuids.cursor, page.imageUuids.hasMore
        )
    }

    /**
     * Returns the pending value once and clears it.
     */
    val locateDetailBase: Boolean?
        get() = pendingLocateDetailBase.also {
            // Cleared on read, so the first reader gets the stored value and any later read
            // returns null until it is set again.
            pendingLocateDetailBase = null
        }


    companion object {

        private var pendingLocateDetailBase: Boolean? = null

        fun setLocateDetailBase(v: Boolean?) {
            pendingLocateDetailBase = v
        }
    }
}
