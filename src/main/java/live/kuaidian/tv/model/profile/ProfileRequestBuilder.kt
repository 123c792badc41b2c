/*
 * Turns one or two profile fields into JSON request body strings. Each builder fills a fresh
 * JsonRequestParams under a fixed snake_case key and serializes it with fastjson. The builders
 * share no state and can be called in any order.
 */
package live.kuaidian.tv.model.profile

import com.alibaba.fastjson.JSON

import live.kuaidian.tv.network.request.JsonRequestParams

object ProfileRequestBuilder {

    @JvmStatic
    fun buildAvatarUuidJson(avatarUuid: String?): String {
        val params = JsonRequestParams()
        // The avatar_uuid key is the same one buildAvatarUuidAndNameJson writes, so both bodies
        // name the field identically.
        params["avatar_uuid"] = avatarUuid
        return JSON.toJSONString(params)
    }

    @JvmStatic
    fun buildGenderJson(gender: String?): String {
        val params = JsonRequestParams()
        params["gender"] = gender
        return JSON.toJSONString(params)
    }

    @JvmStatic
    fun buildNameJson(name: String?): String {
        val params = JsonRequestParams()
        params["name"] = name
        return JSON.toJSONString(params)
    }

    @JvmStatic
    fun buildSignatureJson(signature: String?): String {
        val params = JsonRequestParams()
        params["signature"] = signature
        return JSON.toJSONString(params)
    }

    @JvmStatic
    fun buildLocationJson(location: String?): String {
        val params = JsonRequestParams()
        params["location"] = location
        return JSON.toJSONString(params)
    }

    /**
     * Both keys go into one object, so a single body carries avatar and name together instead of
     * needing two separate single-field bodies.
     */
    @JvmStatic
    fun buildAvatarUuidAndNameJson(avatarUuid: String?, name: String?): String {
        val params = JsonRequestParams()
        params["avatar_uuid"] = avatarUuid
        params["name"] = name
        return JSON.toJSONString(params)
    }
}
