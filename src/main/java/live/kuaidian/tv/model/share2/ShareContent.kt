/*
 * Models shareable content as three variants, each with a platform string plus either a video URL
 * or a webpage's title, description, thumbnail and link.
 */
package live.kuaidian.tv.model.share2

sealed class ShareContent {
    /**
     * The companion is empty, so that extension functions can be declared on
     * ShareContent.Companion.
     */
    companion object {}

    data class Universal(
        val platform: String,
        val videoUrl: String, // 视频地址
        val linkUrl: String?, // 分享时的链接地址
    ): ShareContent()

    data class Video(
        val platform: String,
        val videoUrl: String, // 视频地址
        val tags: List<String>? = null
    ): ShareContent()

    data class Webpage(
        val platform: String,
        val title: String, // 分享时的标题
        val desc: String?, // 分享时的描述
        val thumbImageUrl: String, // 分享时的封面
        val linkUrl: String // 分享时的链接地址
    ): ShareContent()
}
