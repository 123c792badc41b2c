/*
 * Opens the role leaderboard on a chosen list. It builds a leaderboard link from the type's key
 * and routes it through DeepLinkRouter. BoostType.of maps a key string back to its type; for
 * example, "total" gives TOTAL and any other string gives MONTHLY.
 */
package live.kuaidian.tv.manager

import android.app.Activity
import live.kuaidian.tv.connectivity.DeepLinkRouter

/**
 * Opens the role boost leaderboard (the Home discovery tab) on the monthly or total list, through
 * the same `role_leaderboard/<type>` link that a pushed or shared link takes.
 */
object BoostManager {

    fun boost(activity: Activity, type: BoostType) {
        DeepLinkRouter.handle(activity, DeepLinkRouter.LinkBuilder.buildRoleLeaderboardUri(type.key))
    }

    enum class BoostType(val key: String) {
        MONTHLY("monthly"),
        TOTAL("total");

        companion object {
            /**
             * An unknown key gives the monthly list, the tab the leaderboard starts on.
             */
            fun of(key: String): BoostType = values().firstOrNull { it.key == key } ?: MONTHLY
        }
    }
}
