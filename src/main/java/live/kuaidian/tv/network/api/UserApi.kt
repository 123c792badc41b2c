/*
 * Wraps the user endpoints as Singles. Each method builds a request through ApiUrls, runs it with
 * HttpExecutor and passes the okhttp Response to a private parser, which returns a model or an
 * ApiResponse<Void>. Reads use GET, and the collection lists take an optional cursor. Profile,
 * settings and follow changes send JSON with PATCH, PUT or DELETE. Nothing is cached here, so
 * every call issues a new request.
 */
package live.kuaidian.tv.network.api

import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.config2.UserAccountDetail
import live.kuaidian.tv.model.config2.UserGroup
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.config2.UserResponse
import live.kuaidian.tv.model.config2.UserSettings
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object UserApi {
    @JvmStatic
    fun getUser(): Single<UserAccountDetail> {
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/user").get())
                .map { response -> parseUser(response) }
    }

    @JvmStatic
    fun getSubscribedCollections(cursor: String?): Single<SubscribedCollectionFeed> {
        val params = FormParams()
        // A null or empty cursor adds no parameter, so the request goes out with an empty query.
        // Any other value is sent as is.
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }
        val request = ApiUrls.createRequest("/v1/user/subscribed_collections")
        request.params = params
        return HttpExecutor.execute(request.get())
                .map { response -> parseSubscribedCollections(response) }
    }

    @JvmStatic
    fun getWatchedCollections(cursor: String?): Single<SubscribedCollectionFeed> {
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }
        // Paging works the same way as in the subscribed list. Only the path and parser differ,
        // and both parse into SubscribedCollectionFeed.
        val request = ApiUrls.createRequest("/v1/user/watched_collections")
        request.params = params
        return HttpExecutor.execute(request.get())
                .map { response -> parseWatchedCollections(response) }
    }

    @JvmStatic
    fun getPersonalInfo(personalInfoRequest: String): Single<UserProfile> {
        // The caller's JSON is sent unchanged as a PATCH. The second map takes the user out of the
        // parsed UserResponse, so callers receive only the UserProfile.
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/user/personal_info").patchJson(personalInfoRequest))
                .map { response -> parsePersonalInfo(response) }
                .map { userResponse -> extractUser(userResponse) }
    }

    @JvmStatic
    fun updateSettings(settingInfo: UserSettings): Single<ApiResponse<Void>> {
        // The settings object is serialized with fastjson and sent as the PATCH body.
        // updateRecommendationSetting uses the same path with a body that holds a single key.
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/user/settings").patchJson(JSON.toJSONString(settingInfo)))
                .map { response -> parseSettingsResponse(response) }
    }

    @JvmStatic
    fun updateRecommendationSetting(personalizeRecommendation: Boolean): Single<ApiResponse<Void>> {
        // The body holds only the personalize_recommendation key, for example false to turn
        // personalization off.
        val requestParams = JsonRequestParams().apply {
            put("personalize_recommendation", personalizeRecommendation)
        }
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/user/settings").patchJson(requestParams.toJSONString()))
                .map { response -> parseRecommendationResponse(response) }
    }

    @JvmStatic
    fun getFollowingUser(userUuid: String, relationState: String): Single<UserProfile> {
        // Already followed or friends: remove the following, otherwise add it.
        val request = if (relationState == "followed" || relationState == "friend") {
            // Neither branch sends a body, so the HTTP verb alone chooses between unfollow
            // (DELETE) and follow (PUT). Any other relation state, including an unknown string,
            // follows the user.
            ApiUrls.createRequest("/v1/user/followings/$userUuid").deleteJson(null)
        } else {
            ApiUrls.createRequest("/v1/user/followings/$userUuid").putJson(null)
        }
        return HttpExecutor.execute(request)
                .map { response -> parseFollowingUser(response) }
    }

    private fun parseUser(response: Response) = ResponseParser.parseData(response, UserAccountDetail::class.java)

    private fun parseSubscribedCollections(response: Response) = ResponseParser.parseData(response, SubscribedCollectionFeed::class.java)

    private fun parseWatchedCollections(response: Response) = ResponseParser.parseData(response, SubscribedCollectionFeed::class.java)

    private fun parsePersonalInfo(response: Response) = ResponseParser.parseData(response, UserResponse::class.java)

    private fun extractUser(userResponse: UserResponse) = userResponse.user

    private fun parseSettingsResponse(response: Response) = ResponseParser.parseResponse(response, Void::class.java)

    private fun parseRecommendationResponse(response: Response) = ResponseParser.parseResponse(response, Void::class.java)

    /**
     * Inside with, users and userUuid are members of the parsed UserGroup, not the uuid passed to
     * getFollowingUser. The group's users are turned into a map by toUserMap, and the entry for
     * that uuid is returned. If the entry is missing, requireNotNull throws
     * IllegalArgumentException and the Single fails.
     */
    private fun parseFollowingUser(response: Response) = with(ResponseParser.parseData(response, UserGroup::class.java)) {
        val userMap = users.toUserMap()
        requireNotNull(userMap[userUuid])
    }
}
