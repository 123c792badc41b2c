/*
 * Holds one leaderboard row binding together with the avatar size, fonts and colors that
 * RankListAdapter applies to it. These values are resolved from the application context once per
 * holder at creation, so each bind only reuses them.
 */
package live.kuaidian.tv.ui.role.detail.list.holder

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RoleDetailLeaderBoardBinding

class RankViewHolder(val binding: RoleDetailLeaderBoardBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun create(parent: ViewGroup): RankViewHolder {
            val viewBinding =
                RoleDetailLeaderBoardBinding.inflate(LayoutInflater.from(parent.context), parent)
            return RankViewHolder(viewBinding)
        }
    }

    val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_50)

    /**
     * Nullable because ResourcesCompat.getFont can return null.
     */
    val numberFont: Typeface? = ResourcesCompat.getFont(App.context, R.font.number_black_italic)

    val boldFont: Typeface? = ResourcesCompat.getFont(App.context, R.font.number_bold)

    /**
     * The three top colors are used only for rank numbers 1 to 3. fadeWhiteColor covers all other
     * ranks.
     */
    val topOneColor: Int = ContextCompat.getColor(App.context, R.color.common_leader_board_top_1)

    val topTwoColor: Int = ContextCompat.getColor(App.context, R.color.common_leader_board_top_2)

    val topThreeColor: Int = ContextCompat.getColor(App.context, R.color.common_leader_board_top_3)

    val fadeWhiteColor: Int = ContextCompat.getColor(App.context, R.color.fade_white_40)
}
