/*
 * Builds share requests and returns their results as Singles. getShareInfo fetches share data for
 * one platform and turns it into a ShareContent variant. reportShareDone posts a JSON body built
 * by the caller and returns the raw ApiResponse. Parsing runs inside map, so a parse error or an
 * unsupported platform fails the Single instead of throwing to the caller.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import live.kuaidian.tv.model.share2.ShareContent
import live.kuaidian.tv.model.share2.ShareInfo
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object ShareApi {
    @JvmStatic
    fun getShareInfo(source: String, target: String, targetUuid: String, platform: String): Single<ShareContent> {
        val request = ApiUrls.createRequest("/v2/share/info")
        val params = FormParams()
        params.addParam("source", source)
        params.addParam("target", target)
        params.addParam("target_uuid", targetUuid)
        params.addParam("platform", platform)
        request.params = params
        // The platform string is sent as a query parameter and also passed to the parser, so the
        // returned variant matches the platform that was requested.
        return HttpExecutor.execute(request.get()).map { response -> parseShareInfo(platform, response) }
    }

    @JvmStatic
    fun reportShareDone(requestJson: String): Single<ApiResponse<Void>> {
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/share/done").postJson(requestJson)).map { response -> parseVoidResponse(response) }
    }

    private fun parseShareInfo(targetPlatform: String, response: Response): ShareContent {
        val shareInfo = ResponseParser.parseData(response, ShareInfo::class.java)
        // Matching is exact and case-sensitive. "douyin" yields a Video with videoUrl and tags,
        // and "weibo" yields a Webpage. An unlisted value such as "Weibo" reaches error, and its
        // IllegalStateException becomes the Single's error.
        return when (targetPlatform) {
            "kuaishou", "douyin" -> ShareContent.Video(targetPlatform, shareInfo.videoUrl, shareInfo.tags)
            "qq", "qzone", "weixin", "pengyouquan", "weibo" ->
                ShareContent.Webpage(targetPlatform, shareInfo.title, shareInfo.desc, shareInfo.thumbImageUrl, shareInfo.linkUrl)
            "universal" -> ShareContent.Universal(targetPlatform, shareInfo.videoUrl, shareInfo.linkUrl)
            else -> error("不支持的分享渠道 $targetPlatform")
        }
    }

    private fun parseVoidResponse(response: Response) = ResponseParser.parseResponse(response, Void::class.java)
}
