/*
 * Wraps the account endpoints for login, account binding, verification codes, bitmap fetch and
 * logout as RxJava Singles. Each public method builds a request with ApiUrls.createRequest, or a
 * direct QQ graph URL. It attaches a JSON body, an empty form post or a GET, and passes the
 * request to HttpExecutor.execute. It then maps the okhttp Response through a private parse helper
 * to a typed result via ResponseParser. The object holds no state, and the parse step runs only
 * when the Single emits a response. Anything a parser throws inside map reaches subscribers as the
 * Single's error.
 */
package live.kuaidian.tv.network.api

import android.graphics.Bitmap

import io.reactivex.rxjava3.core.Single

import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import li.etc.skyhttpclient.c.HttpRequest

import live.kuaidian.tv.model.union.CaptchaResult
import live.kuaidian.tv.model.union.ContactBinding
import live.kuaidian.tv.model.union.LoginResult
import live.kuaidian.tv.model.union.ThirdPartyAuth
import live.kuaidian.tv.model.union.TokenResult
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser

import okhttp3.Response

object AccountApi {

    /**
     * Posts {"code": code} and parses the reply into LoginResult with ResponseParser.parseData,
     * the same path loginQq, loginPnv and loginMobile use.
     */
    @JvmStatic
    fun loginWeixin(code: String): Single<LoginResult> {
        val request = ApiUrls.createRequest("/v1/account/login/weixin")
        val params = JsonRequestParams()
        params["code"] = code
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parseLoginTicket(response)
        }
    }

    /**
     * Identical to the other LoginResult parsers, but kept per endpoint so one can change without
     * affecting the others.
     */
    private fun parseLoginTicket(response: Response): LoginResult {
        return ResponseParser.parseData(response, LoginResult::class.java)
    }

    /**
     * Sends the three QQ credentials under openid, access_token and unionid, all required and
     * non-null in the signature.
     */
    @JvmStatic
    fun loginQq(openid: String, accessToken: String, unionId: String): Single<LoginResult> {
        val request = ApiUrls.createRequest("/v1/account/login/qq")
        val params = JsonRequestParams()
        params["openid"] = openid
        params["access_token"] = accessToken
        params["unionid"] = unionId
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parseQqLoginTicket(response)
        }
    }

    private fun parseQqLoginTicket(response: Response): LoginResult {
        return ResponseParser.parseData(response, LoginResult::class.java)
    }

    /**
     * This call goes to the QQ graph endpoint built with HttpRequest.create instead of ApiUrls.
     * Its reply is read with ResponseParser.parseUnionBean rather than parseData.
     */
    @JvmStatic
    fun fetchQqUnionData(accessToken: String): Single<ThirdPartyAuth> {
        val formParams: FormParams = FormParams()
        formParams.addParam("access_token", accessToken)
        // Here unionid is the integer 1 as a flag, not an id value like the unionId string passed
        // to loginQq and bindQq.
        formParams.addParam("unionid", 1)
        formParams.addParam("fmt", "json")
        val request: HttpRequest = HttpRequest.create("https://graph.qq.com/oauth2.0/me")
        // The form params are attached before get() builds the GET request from this HttpRequest.
        request.params = formParams
        return HttpExecutor.execute(request.get())
            .map { response -> parseQqUnionData(response) }
    }

    private fun parseQqUnionData(response: Response): ThirdPartyAuth {
        return ResponseParser.parseUnionBean(response)
    }

    /**
     * One-tap phone number login with the given [token].
     */
    @JvmStatic
    fun loginPnv(token: String): Single<LoginResult> {
        val request = ApiUrls.createRequest("/v1/account/login/pnv")
        val params = JsonRequestParams()
        // The token is sent as given, with no empty check, unlike the optional fields in
        // bindMobile and requestMobileCaptcha.
        params["token"] = token
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parsePnvLoginTicket(response)
        }
    }

    private fun parsePnvLoginTicket(response: Response): LoginResult {
        return ResponseParser.parseData(response, LoginResult::class.java)
    }

    /**
     * Login by mobile number and verification code.
     */
    @JvmStatic
    fun loginMobile(mobile: String, code: String): Single<LoginResult> {
        val request = ApiUrls.createRequest("/v1/account/login/mobile")
        val params = JsonRequestParams()
        params["mobile"] = mobile
        params["code"] = code
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parseMobileLoginTicket(response)
        }
    }

    private fun parseMobileLoginTicket(response: Response): LoginResult {
        return ResponseParser.parseData(response, LoginResult::class.java)
    }

    /**
     * Bind mobile. [token] is optional and only sent when not empty.
     */
    @JvmStatic
    fun bindMobile(mobile: String, code: String, token: String?): Single<ApiResponse<Void>> {
        val request = ApiUrls.createRequest("/v1/account/bind/mobile")
        val params = JsonRequestParams()
        params["mobile"] = mobile
        params["code"] = code
        // isNullOrEmpty smart-casts token to non-null inside the block. For example, bindMobile(m,
        // c, "") or bindMobile(m, c, null) posts only mobile and code, while a token "t" adds a
        // third key.
        if (!token.isNullOrEmpty()) {
            params["token"] = token
        }
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parseBindMobileResult(response)
        }
    }

    /**
     * With Void as the type, callers get the ApiResponse wrapper itself rather than a typed data
     * object.
     */
    private fun parseBindMobileResult(response: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(response, Void::class.java)
    }

    /**
     * Verify a mobile number with its verification code.
     */
    @JvmStatic
    fun verifyMobile(mobile: String, code: String): Single<TokenResult> {
        // Uses the same mobile/code body as loginMobile, but hits the verify endpoint and parses
        // into TokenResult instead of LoginResult.
        val request = ApiUrls.createRequest("/v1/account/verify/mobile")
        val params = JsonRequestParams()
        params["mobile"] = mobile
        params["code"] = code
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parseVerifyMobileResult(response)
        }
    }

    private fun parseVerifyMobileResult(response: Response): TokenResult {
        return ResponseParser.parseData(response, TokenResult::class.java)
    }

    /**
     * Request a verification code for [mobile]; [captcha] is only sent when not empty.
     */
    @JvmStatic
    fun requestMobileCaptcha(mobile: String, captcha: String?): Single<CaptchaResult> {
        val request = ApiUrls.createRequest("/v1/account/mobile/request_captcha")
        val params = JsonRequestParams()
        params["mobile"] = mobile
        // For example, captcha null or "" posts {mobile} alone, while captcha "abcd" posts both
        // mobile and captcha.
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parseCaptchaResult(response)
        }
    }

    private fun parseCaptchaResult(response: Response): CaptchaResult {
        return ResponseParser.parseData(response, CaptchaResult::class.java)
    }

    /**
     * GET a bitmap by path.
     */
    @JvmStatic
    fun fetchBitmap(path: String): Single<Bitmap> {
        // The path goes through ApiUrls.createRequest, like the fixed endpoint paths above, and is
        // fetched with a plain GET.
        return HttpExecutor.execute(
            ApiUrls.createRequest(path).get()
        ).map { response ->
            parseBitmap(response)
        }
    }

    private fun parseBitmap(response: Response): Bitmap {
        // decodeBitmap reads the response into a Bitmap instead of a parsed JSON model.
        return ResponseParser.decodeBitmap(response)
    }

    /**
     * Fetch current account details.
     */
    @JvmStatic
    fun fetchAccountDetails(): Single<ContactBinding> {
        // This is a GET with no parameters, and the reply is parsed into ContactBinding.
        return HttpExecutor.execute(
            ApiUrls.createRequest("/v1/account/details").get()
        ).map { response ->
            parseAccountDetails(response)
        }
    }

    private fun parseAccountDetails(response: Response): ContactBinding {
        return ResponseParser.parseData(response, ContactBinding::class.java)
    }

    @JvmStatic
    fun bindWeixin(code: String): Single<ApiResponse<Void>> {
        val request = ApiUrls.createRequest("/v1/account/bind/weixin")
        val params = JsonRequestParams()
        params["code"] = code
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parseBindWeixinResult(response)
        }
    }

    private fun parseBindWeixinResult(response: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(response, Void::class.java)
    }

    @JvmStatic
    fun unbindWeixin(): Single<ApiResponse<Void>> {
        // This is a form POST with no parameters added, unlike the JSON body that bindWeixin
        // sends.
        return HttpExecutor.execute(
            ApiUrls.createRequest("/v1/account/unbind/weixin").buildFormPost()
        ).map { response ->
            parseUnbindWeixinResult(response)
        }
    }

    private fun parseUnbindWeixinResult(response: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(response, Void::class.java)
    }

    /**
     * Sends the same three keys as loginQq, but to the bind endpoint, and returns only the
     * ApiResponse wrapper.
     */
    @JvmStatic
    fun bindQq(openid: String, accessToken: String, unionId: String): Single<ApiResponse<Void>> {
        val request = ApiUrls.createRequest("/v1/account/bind/qq")
        val params = JsonRequestParams()
        params["openid"] = openid
        params["access_token"] = accessToken
        params["unionid"] = unionId
        return HttpExecutor.execute(
            request.postJson(params.toJSONString())
        ).map { response ->
            parseBindQqResult(response)
        }
    }

    private fun parseBindQqResult(response: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(response, Void::class.java)
    }

    @JvmStatic
    fun unbindQq(): Single<ApiResponse<Void>> {
        // Like unbindWeixin, this is a parameterless form POST to its own unbind path.
        return HttpExecutor.execute(
            ApiUrls.createRequest("/v1/account/unbind/qq").buildFormPost()
        ).map { response ->
            parseUnbindQqResult(response)
        }
    }

    private fun parseUnbindQqResult(response: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(response, Void::class.java)
    }

    /**
     * Call the server logout endpoint.
     */
    @JvmStatic
    fun logout(): Single<ApiResponse<Void>> {
        // Only the server endpoint is called; this method changes no local state.
        return HttpExecutor.execute(
            ApiUrls.createRequest("/v1/account/logout").buildFormPost()
        ).map { response ->
            parseLogoutResult(response)
        }
    }

    private fun parseLogoutResult(response: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(response, Void::class.java)
    }
}
