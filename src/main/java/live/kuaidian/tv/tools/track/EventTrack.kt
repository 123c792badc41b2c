/*
 * Tracks an arbitrary event whose properties arrive as a JSON string; malformed JSON is printed as
 * a stack trace and the event is not sent.
 */
package live.kuaidian.tv.tools.track

import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import etc.unicorn.UnicornTracker

object EventTrack {

  @JvmStatic
  fun reportEvent(event: String, propertiesJson: String) {
    try {
      val data = JSONObject.parseObject(propertiesJson)
      UnicornTracker.getInstance().track(event, data)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }
}
