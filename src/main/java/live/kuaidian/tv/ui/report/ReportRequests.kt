/*
 * Builds and amends JSON request parameters for reports. The create functions nest the reported
 * item under "object" with its type and uuid. The with functions write into the instance they are
 * given and return it, so calls can be chained.
 */
package live.kuaidian.tv.ui.report

import live.kuaidian.tv.network.request.JsonRequestParams

object ReportRequests {
  /**
   * Six reason keys; each one has a label and icon in ReportDialog's bind and a title in
   * ReportArguments.
   */
  val TYPE_COMMON =
    arrayOf("advertisement", "violence", "warfare", "porn", "flooding", "others")

  @JvmStatic
  fun createObjectParams(uuid: String, objectType: String): JsonRequestParams {
    val requestParams = JsonRequestParams()
    val objectParams = JsonRequestParams()
    objectParams["type"] = objectType
    objectParams["uuid"] = uuid
    requestParams["object"] = objectParams
    return requestParams
  }

  @JvmStatic
  fun createImageParams(
    roleUuid: String,
    imageUuid: String,
    objectType: String
  ): JsonRequestParams {
    val requestParams = JsonRequestParams()
    val objectParams = JsonRequestParams()
    objectParams["type"] = objectType
    objectParams["collection_role_uuid"] = roleUuid
    objectParams["uuid"] = imageUuid
    requestParams["object"] = objectParams
    return requestParams
  }


  @JvmStatic
  fun withReason(requestParams: JsonRequestParams, reason: String?): JsonRequestParams {
    requestParams["reason"] = reason
    return requestParams
  }

  @JvmStatic
  fun withTextAndImages(
    requestParams: JsonRequestParams, text: String?, images: List<String>?
  ): JsonRequestParams {
    // Empty or null text and image lists are left out, so those keys are absent rather than empty.
    if (!text.isNullOrEmpty()) {
      requestParams["text"] = text
    }
    if (!images.isNullOrEmpty()) {
      requestParams["image_uuids"] = images
    }
    return requestParams
  }
}
