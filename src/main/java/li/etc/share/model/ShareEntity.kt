/*
 * A mutable bean that fastjson fills and writes through its getters and setters. Every field
 * except videoLocalPath may be null, and shareType stays 0 until a type is set.
 */
package li.etc.share.model

import android.net.Uri
import com.alibaba.fastjson.annotation.JSONField

/**
 * One share request for ShareActivity, which gets it as a fastjson string under the "JSON" extra.
 * shareChannel: douyin, weixin, pengyouquan, qq, qzone, weibo, kuaishou; shareType: 1 link,
 * 2 image, 3 mini program, 4 video.
 */
class ShareEntity {
    var shareChannel: String? = null
    var shareType: Int = 0
    var title: String? = null
    var desc: String? = null
    var url: String? = null
    var thumbUrl: String? = null
    var imageLocalPath: String? = null
    /**
     * The only non-null text field; an entity without a video carries an empty string here.
     */
    var videoLocalPath: String = ""
    var tags: List<String>? = null
    var miniProgramPath: String? = null
    var miniProgramThumbLocalPath: String? = null
    var shareMarkDoneRequest: String? = null
    var manualShareMarkDone: Boolean = false

    /** thumbUrl as a Uri; not part of the JSON. */
    @get:JSONField(serialize = false)
    val thumbUri: Uri?
        get() = thumbUrl?.let { Uri.parse(it) }
}
