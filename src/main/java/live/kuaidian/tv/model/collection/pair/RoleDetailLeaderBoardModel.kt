/*
 * Pairs a user profile with a leaderboard rank index and boost count.
 */
package live.kuaidian.tv.model.collection.pair

import live.kuaidian.tv.model.config2.UserProfile

data class RoleDetailLeaderBoardModel(
    val user: UserProfile,
    val rankIndex: Int,
    val boostCount: Long
)
