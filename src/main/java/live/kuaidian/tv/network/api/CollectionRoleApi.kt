/*
 * Wraps the role-collection endpoints and returns each result as an RxJava Single. Each public
 * method fills FormParams (or a JSON body for adding an image), gets a request from
 * ApiUrls.createRequest for a fixed or role-scoped path, and runs it through HttpExecutor.execute.
 * A private parser maps the okhttp Response to the target model with ResponseParser.parseData, so
 * an error in either the request or the parsing reaches the subscriber as an error of the same
 * Single. Paged calls send the cursor only when it is non-empty. Only the detail, discussion and
 * image queries compose RxSchedulers.withRetry().
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.model.collection.rolepage.CollectionRolePage
import live.kuaidian.tv.model.collection2.BoostRanking
import live.kuaidian.tv.model.collection2.CollectionDetail
import live.kuaidian.tv.model.collection2.ImageUpload
import live.kuaidian.tv.model.collection2.RolePage
import live.kuaidian.tv.model.collection2.UploadQuota
import live.kuaidian.tv.model.collectionrole.CollectionRoleList
import live.kuaidian.tv.model.discussion.DiscussionHome
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

/**
 * 角色合集相关API
 */
object CollectionRoleApi {

    /**
     * 获取助力榜单
     */
    fun getBoostLeaderboard(type: String, cursor: String?): Single<CollectionRolePage> {
        // type is always sent, but cursor only when it has content, so a null cursor and "" both
        // give a request whose only param is type.
        val params = FormParams()
        params.addParam("type", type)
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }

        val request = ApiUrls.createRequest("/v1/collections/roles/boost_leaderboard")
        request.params = params

        // No retry is composed here, unlike getCollectionRole, so a failed call reaches the
        // subscriber as an error.
        return HttpExecutor.execute(request.get())
            .map { response: Response ->
                parseBoostLeaderboard(response)
            }
    }

    /**
     * 解析助力榜单响应
     */
    private fun parseBoostLeaderboard(response: okhttp3.Response): CollectionRolePage {
        return ResponseParser.parseData(response, CollectionRolePage::class.java)
    }

    /**
     * 获取关注的角色合集
     */
    fun getFollowingCollections(userUuid: String, cursor: String?): Single<RolePage> {
        // The user is chosen by putting userUuid into the path, so cursor is the only query param
        // and may be left out.
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }

        // This path is under /v1/users/{userUuid}, while follow and unfollow use /v1/user/ with no
        // id in it.
        val request = ApiUrls.createRequest("/v1/users/$userUuid/following_collection_roles")
        request.params = params

        return HttpExecutor.execute(request.get())
            .map { response: Response ->
                parseFollowingCollections(response)
            }
    }

    /**
     * 解析关注的角色合集响应
     */
    private fun parseFollowingCollections(response: okhttp3.Response): RolePage {
        return ResponseParser.parseData(response, RolePage::class.java)
    }

    /**
     * 取消关注角色
     */
    fun deleteFollowingRole(roleUuid: String): Single<CollectionRoleList> {
        // This is the same URL as followRole, and only the verb differs: DELETE here, PUT there,
        // each with a null JSON body.
        val request = ApiUrls.createRequest("/v1/user/following_collection_roles/$roleUuid")

        return HttpExecutor.execute(request.deleteJson(null))
            .map { response: Response ->
                parseCollectionRole(response)
            }
    }

    /**
     * 解析角色合集响应
     */
    private fun parseCollectionRole(response: okhttp3.Response): CollectionRoleList {
        return ResponseParser.parseData(response, CollectionRoleList::class.java)
    }

    /**
     * 关注角色
     */
    fun followRole(roleUuid: String): Single<CollectionRoleList> {
        // parseFollowingRole and parseCollectionRole both call ResponseParser.parseData with
        // CollectionRoleList, so follow and unfollow give the caller the same model.
        val request = ApiUrls.createRequest("/v1/user/following_collection_roles/$roleUuid")

        return HttpExecutor.execute(request.putJson(null))
            .map { response: Response ->
                parseFollowingRole(response)
            }
    }

    /**
     * 解析关注角色响应
     */
    private fun parseFollowingRole(response: okhttp3.Response): CollectionRoleList {
        return ResponseParser.parseData(response, CollectionRoleList::class.java)
    }

    /**
     * 查看角色合集详细
     */
    fun getCollectionRole(roleUuid: String): Single<CollectionDetail> {
        val request = ApiUrls.createRequest("/v1/collections/roles/$roleUuid")

        // withRetry is composed after map, so the transformer sees parse failures as well as
        // request failures.
        return HttpExecutor.execute(request.get())
            .map { response: Response ->
                parseCollectionRoleDetail(response)
            }
            .compose(RxSchedulers.withRetry())
    }

    /**
     * 解析角色合集详细响应
     */
    private fun parseCollectionRoleDetail(response: okhttp3.Response): CollectionDetail {
        return ResponseParser.parseData(response, CollectionDetail::class.java)
    }

    /**
     * 获取角色的讨论
     */
    fun getRoleDiscussions(roleUuid: String, cursor: String?): Single<DiscussionHome> {
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }

        val request = ApiUrls.createRequest("/v1/collections/roles/$roleUuid/discussions")
        request.params = params

        return HttpExecutor.execute(request.get())
            .map { response: Response ->
                parseRoleDiscussions(response)
            }
            .compose(RxSchedulers.withRetry())
    }

    /**
     * 解析角色讨论响应
     */
    private fun parseRoleDiscussions(response: okhttp3.Response): DiscussionHome {
        return ResponseParser.parseData(response, DiscussionHome::class.java)
    }

    /**
     * 获取角色的图片
     */
    fun getRoleImages(roleUuid: String, cursor: String?): Single<ImageUpload> {
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }

        val request = ApiUrls.createRequest("/v1/collections/roles/$roleUuid/images")
        request.params = params

        return HttpExecutor.execute(request.get())
            .map { response: Response ->
                parseRoleImages(response)
            }
            .compose(RxSchedulers.withRetry())
    }

    /**
     * 解析角色图片响应
     */
    private fun parseRoleImages(response: okhttp3.Response): ImageUpload {
        return ResponseParser.parseData(response, ImageUpload::class.java)
    }

    /**
     * 添加角色图片
     */
    fun addRoleImage(roleUuid: String, imageBean: ImageInfo): Single<UploadQuota> {
        // The body is JSON rather than form params, and its image_uuid, width and height come from
        // an ImageInfo, so the result of ImageUploadApi.uploadImage can be passed straight in.
        val params = JsonRequestParams()
        params["image_uuid"] = imageBean.uuid
        params["width"] = imageBean.width
        params["height"] = imageBean.height

        // getRoleImages uses the same path: POST here adds an image, while GET lists them.
        val request = ApiUrls.createRequest("/v1/collections/roles/$roleUuid/images")

        // The reply is parsed as UploadQuota rather than as the image list, and no retry is
        // composed.
        return HttpExecutor.execute(request.postJson(params.toJSONString()))
            .map { response: Response ->
                parseImageUploadResult(response)
            }
    }

    /**
     * 解析添加图片结果响应
     */
    private fun parseImageUploadResult(response: okhttp3.Response): UploadQuota {
        return ResponseParser.parseData(response, UploadQuota::class.java)
    }

    /**
     * 获取用户助力榜单
     */
    fun getUserBoostLeaderboard(roleUuid: String, type: String, cursor: String?): Single<BoostRanking> {
        // type is always sent and cursor only when non-empty, with the role picked by the path. No
        // retry is applied, as in getBoostLeaderboard.
        val params = FormParams()
        params.addParam("type", type)
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }

        val request = ApiUrls.createRequest("/v1/collections/roles/$roleUuid/user_boost_leaderboard")
        request.params = params

        return HttpExecutor.execute(request.get())
            .map { response: Response ->
                parseUserBoostLeaderboard(response)
            }
    }

    /**
     * 解析用户助力榜单响应
     */
    private fun parseUserBoostLeaderboard(response: okhttp3.Response): BoostRanking {
        return ResponseParser.parseData(response, BoostRanking::class.java)
    }

}
