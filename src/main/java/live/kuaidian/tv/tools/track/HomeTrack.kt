/*
 * Builds fastjson property objects for two home-screen click events and passes each one to
 * UnicornTracker.track. Both methods put their fixed keys first and then merge the optional extra
 * object.
 */
package live.kuaidian.tv.tools.track

import com.alibaba.fastjson.JSONObject
import etc.unicorn.UnicornTracker

object HomeTrack {

    @JvmStatic
    fun reportHomeOpSlotClick(
        position: Int,
        title: String,
        action: String,
        desc: String,
        imageUuid: String,
        feedType: String,
        extra: JSONObject?
    ) {
        val params = JSONObject().apply {
            put("position", position)
            put("title", title)
            put("action", action)
            put("desc", desc)
            put("image_uuid", imageUuid)
            put("feed_type", feedType)
            // putAll runs last, so an extra key such as "title" overwrites the fixed value; a null
            // extra adds nothing.
            extra?.let(this::putAll)
        }

        UnicornTracker.getInstance().track("HomeOpSlotClick", params)
    }

    @JvmStatic
    fun reportLeaderBoardClick(
        position: Int,
        title: String,
        feedType: String,
        extra: JSONObject?
    ) {
        val properties = JSONObject().apply {
            put("position", position)
            put("feed_type", feedType)
            put("title", title)
            // Same merge order as above: entries in extra win over position, feed_type and title.
            extra?.let(this::putAll)
        }

        UnicornTracker.getInstance().track("HomeCollectionLeaderBoardClick", properties)
    }
}
