/*
 * Fetches a user, that user's collections, liked collections, followings and followers, and turns
 * a coordinate pair into the string read by ResponseParser.parseAdcode. Every call returns a
 * Single whose map step parses the response with ResponseParser. The four list calls share one
 * shape: an optional cursor becomes a form parameter, the request is built from a user path with
 * ApiUrls, and one page of results comes back. reverseGeocode is the only call that goes to an
 * outside geocoding service instead of the configured API domain.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import li.etc.skyhttpclient.c.HttpRequest
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.config2.UserAccount
import live.kuaidian.tv.model.config2.UserPage
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response
import java.util.Locale

object UserApi2 {
    @JvmStatic
    fun getUser(userUuid: String): Single<UserAccount> = HttpExecutor.execute(ApiUrls.createRequest("/v1/users/$userUuid").get()).map { response -> parseUser(response) }

    /**
     * A response that cannot be parsed into UserAccount throws here, and the Single from getUser
     * signals that error.
     */
    @Throws(Exception::class)
    private fun parseUser(okHttpResponse: Response): UserAccount = ResponseParser.parseData(okHttpResponse, UserAccount::class.java)

    @JvmStatic
    fun getCollections(userUuid: String, cursor: String?): Single<SubscribedCollectionFeed> {
        // A null or empty cursor adds no parameter, so the request asks for the first page. Any
        // other cursor is sent as "cursor".
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }
        val create: HttpRequest = ApiUrls.createRequest("/v1/users/$userUuid/collections")
        // The params must be set on the request before get() builds the call that HttpExecutor
        // runs.
        create.params = params
        return HttpExecutor.execute(create.get()).map { response ->
            parseCollections(
                response
            )
        }
    }

    @Throws(Exception::class)
    private fun parseCollections(okHttpResponse: Response): SubscribedCollectionFeed = ResponseParser.parseData(okHttpResponse, SubscribedCollectionFeed::class.java)

    @JvmStatic
    fun getLikedCollections(userUuid: String, cursor: String?): Single<SubscribedCollectionFeed> {
        // Uses the same cursor rule as getCollections: only a non-empty cursor is sent.
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }
        val create: HttpRequest = ApiUrls.createRequest("/v1/users/$userUuid/liked_collections")
        create.params = params
        return HttpExecutor.execute(create.get()).map { response ->
            parseLikedCollections(
                response
            )
        }
    }

    @Throws(Exception::class)
    private fun parseLikedCollections(okHttpResponse: Response): SubscribedCollectionFeed = ResponseParser.parseData(okHttpResponse, SubscribedCollectionFeed::class.java)

    @JvmStatic
    fun getFollowings(userUuid: String, cursor: String?): Single<UserPage> {
        // Uses the same cursor rule as the collection calls. Only the path and the parsed type,
        // UserPage, differ.
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }
        val create: HttpRequest = ApiUrls.createRequest("/v1/users/$userUuid/followings")
        create.params = params
        return HttpExecutor.execute(create.get()).map { response ->
            parseFollowings(
                response
            )
        }
    }

    @Throws(Exception::class)
    private fun parseFollowings(okHttpResponse: Response): UserPage = ResponseParser.parseData(okHttpResponse, UserPage::class.java)

    @JvmStatic
    fun getFollowers(userUuid: String, cursor: String?): Single<UserPage> {
        // Uses the same cursor rule as getFollowings, but against the followers path.
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }
        val create: HttpRequest = ApiUrls.createRequest("/v1/users/$userUuid/followers")
        create.params = params
        return HttpExecutor.execute(create.get()).map { response ->
            parseFollowers(
                response
            )
        }
    }

    @Throws(Exception::class)
    private fun parseFollowers(okHttpResponse: Response): UserPage = ResponseParser.parseData(okHttpResponse, UserPage::class.java)

    @JvmStatic
    fun reverseGeocode(lat: Double, lng: Double): Single<String> {
        // Six decimals gives roughly 0.1 m precision, e.g. 39.9042 becomes "39.904200". With the
        // root locale, the decimal separator is always a dot in every region.
        val latStr = String.format(Locale.ROOT, "%.6f", lat)
        // The location parameter takes longitude first, then latitude. For example, lat 39.9042
        // and lng 116.4074 give location=116.407400,39.904200.
        val lngStr = String.format(Locale.ROOT, "%.6f", lng)
        return HttpExecutor.execute(
            HttpRequest.create(
                "https://restapi.amap.com/v3/geocode/regeo?key=YOUR_AMAP_KEY&location=$lngStr,$latStr"
            ).get()
        ).map { response -> parseRegeocode(response) }
    }

    /**
     * Unlike the other parsers in this object, this one returns a plain string from
     * ResponseParser.parseAdcode instead of a data model.
     */
    @Throws(Exception::class)
    private fun parseRegeocode(okHttpResponse: Response): String = ResponseParser.parseAdcode(okHttpResponse)
}
