/*
 * Builds ShareEntity objects for three kinds of share, each with a fixed shareType: 4 for video, 2
 * for image and 1 for link. Every factory copies its arguments into a fresh entity.
 * manualShareMarkDone stays false unless newLinkShareWithFlag is passed true, and newLinkShare is
 * simply that call with the flag set to false.
 */
package li.etc.share.util

import li.etc.share.model.ShareEntity

object ShareRequests {


  @JvmStatic
  fun newVideoShare(
    shareChannel: String,
    videoPath: String,
    tags: List<String>?,
    shareMarkDoneRequest: String?,
  ) = ShareEntity().let {
    // Only the video factory takes a non-null channel and path and sets tags; title, desc and url
    // are not assigned here.
    it.shareChannel = shareChannel
    it.shareType = 4
    it.videoLocalPath = videoPath
    it.tags = tags
    it.videoLocalPath = videoPath
    it.shareMarkDoneRequest = shareMarkDoneRequest
    it.manualShareMarkDone = false
    return@let it
  }

  @JvmStatic
  fun newImageShare(
    shareChannel: String?,
    desc: String?,
    url: String?,
    imageLocalPath: String?,
    shareMarkDoneRequest: String?,
  ) = ShareEntity().let {
    it.shareChannel = shareChannel
    it.shareType = 2
    it.desc = desc
    it.url = url
    it.imageLocalPath = imageLocalPath
    it.shareMarkDoneRequest = shareMarkDoneRequest
    it.manualShareMarkDone = false
    return@let it
  }

  @JvmStatic
  fun newLinkShare(
    shareChannel: String?,
    title: String?,
    desc: String?,
    url: String?,
    thumbUrl: String?,
    shareMarkDoneRequest: String?,
  ): ShareEntity {
    return newLinkShareWithFlag(
      shareChannel,
      title,
      desc,
      url,
      thumbUrl,
      shareMarkDoneRequest,
      false
    )
  }

  @JvmStatic
  fun newLinkShareWithFlag(
    shareChannel: String?,
    title: String?,
    desc: String?,
    url: String?,
    thumbUrl: String?,
    shareMarkDoneRequest: String?,
    markDoneFlag: Boolean?,
  ) = ShareEntity().let {
    it.shareChannel = shareChannel
    it.shareType = 1
    it.title = title
    it.desc = desc
    it.url = url
    it.thumbUrl = thumbUrl
    it.shareMarkDoneRequest = shareMarkDoneRequest
    // A null flag counts as false, so only an explicit true sets manualShareMarkDone.
    it.manualShareMarkDone = markDoneFlag ?: false
    return@let it
  }
}
