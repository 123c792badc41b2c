/*
 * Reports a leaderboard tab click to UnicornTracker, sending the tapped CollectionTopic's title as
 * tab_name.
 */
package live.kuaidian.tv.tools.track

import com.alibaba.fastjson.JSONObject
import etc.unicorn.UnicornTracker
import live.kuaidian.tv.model.collection4.CollectionTopic

object LeaderBoardTrack {

    @JvmStatic
    fun trackTabClick(leaderBoardBean: CollectionTopic) {
        UnicornTracker.getInstance().track(
            "CollectionLeaderBoardTabClick",
            JSONObject().apply {
                put("tab_name", leaderBoardBean.title)
            }
        )
    }
}
