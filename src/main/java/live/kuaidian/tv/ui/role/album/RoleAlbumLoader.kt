/*
 * Reads a role album's starting state from a Bundle: a required role uuid, an optional JSON first
 * page and an optional upload count. loadImages fetches one page per cursor from
 * CollectionRoleApi. It joins the page's image ids with the response's users and images into
 * ImageUserPair items, keeping the server's order. A first-page load also rewrites
 * allowUploadImageCount, which restUploadImageCount then caps.
 */
package live.kuaidian.tv.ui.role.album

import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.collection.pair.ImageUserPair
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.CollectionRoleApi
import kotlin.math.min

class RoleAlbumLoader(bundle: Bundle?) {
    val roleUuid: String
    var preloadPageComposite: PageResult<List<ImageUserPair>>?
    var allowUploadImageCount: Int?

    init {
        // A null bundle or a missing uuid throws here, so nothing can be built without a role
        // uuid.
        roleUuid = bundle?.getString(BUNDLE_UUID) ?: throw NullPointerException("roleUuid empty")

        val json = bundle?.getString(BUNDLE_JSON)
        preloadPageComposite = if (json.isNullOrEmpty()) {
            null
        } else {
            // The preloaded first page lets the screen show images before any request is made.
            JSON.parseObject(json, object : TypeReference<PageResult<List<ImageUserPair>>>() {})
        }

        // -1 means no count was passed
        val count = bundle?.getInt(BUNDLE_COUNT, -1)
        // The bundle must be non-null here, or the uuid check above would already have thrown.
        allowUploadImageCount = if (count != -1) {
            count
        } else {
            null
        }
    }

    fun loadImages(cursor: String?): Single<PageResult<List<ImageUserPair>>> {
        return CollectionRoleApi.getRoleImages(roleUuid, cursor).map { response ->
            // The first page (no cursor) refreshes the upload allowance
            if (cursor == null) {
                allowUploadImageCount = response.allowUploadImageCount
            }

            val userMap = response.users.toUserMap()
            val collectionImageIdToUserIdMap = response.imageUserMap
            val collectionImages = response.images.associateBy { it.uuid }
            val pairs = ArrayList<ImageUserPair>()
            // Only ids that resolve to a user id, then a user, then an image become pairs. For ids
            // [a, b] where b's user is absent, the page holds one pair.
            response.imageUuids.list.forEach { imageId ->
                val pair = collectionImageIdToUserIdMap[imageId]?.let { userId ->
                    userMap[userId]?.let { user ->
                        collectionImages[imageId]?.let { image ->
                            ImageUserPair(image, user)
                        }
                    }
                }

                if (pair != null) {
                    pairs.add(pair)
                }
            }

            // The cursor and hasMore come from the id list, so paging goes on even when some ids
            // were dropped.
            PageResult<List<ImageUserPair>>(pairs, response.imageUuids.cursor, response.imageUuids.hasMore)
        }
    }

    /**
     * For an allowance of 12 this gives 9, for 4 it gives 4, and it stays null until a count is
     * known.
     */
    val restUploadImageCount: Int?
        get() = allowUploadImageCount?.let { min(it, 9) }

    companion object {
        private const val BUNDLE_UUID = "bundle_uuid"
        private const val BUNDLE_JSON = "bundle_json"
        private const val BUNDLE_COUNT = "bundle_count"
    }
}
