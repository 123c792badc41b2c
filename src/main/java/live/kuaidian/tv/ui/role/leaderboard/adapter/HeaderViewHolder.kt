/*
 * Binds the three slots of the leaderboard header. The first slot uses a larger avatar and has no
 * rank or diffCount text. The other two share bindSecondLayout, which also shows the model's
 * diffCount through a format string, writes the rank, and tints the avatar border and rank text by
 * rank. Each slot shows either the monthly or the total boost value, depending on the model's
 * type, and forwards taps to the adapter's ItemClickCallback.
 */
package live.kuaidian.tv.ui.role.leaderboard.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RankBoosterItemBinding
import live.kuaidian.tv.binding.RoleLeaderBoardHeaderBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.ui.role.leaderboard.RoleLeaderBoardRepository.RoleBoostValueModel

class HeaderViewHolder(internal val viewBinding: RoleLeaderBoardHeaderBinding) :
    RecyclerView.ViewHolder(viewBinding.root) {

    /**
     * The first place gets the larger avatar size. Both sizes are converted from dp to pixels once
     * per holder.
     */
    private val firstAvatarSize = ViewUtils.dpToPx(105f)
    private val secondAvatarSize = ViewUtils.dpToPx(90f)

    internal fun bindFirstLayout(
        layoutBinding: RankBoosterItemBinding,
        model: RoleBoostValueModel?,
        callback: HeaderAdapter.ItemClickCallback
    ) {
        // An empty slot is set to INVISIBLE rather than GONE, so it still takes its space in the
        // header.
        if (model == null) {
            layoutBinding.root.visibility = View.INVISIBLE
            return
        }
        layoutBinding.root.visibility = View.VISIBLE

        val role = model.role
        val type = model.type

        layoutBinding.avatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(role.avatarUuid, firstAvatarSize))
        layoutBinding.nameView.text = role.name
        // Only the monthly type shows a clickable boost value. Any other type shows the total, and
        // this branch sets no boost-value listener.
        if (type == "monthly") {
            layoutBinding.monthBoosterView.visibility = View.VISIBLE
            layoutBinding.totalBoosterView.visibility = View.GONE
            layoutBinding.monthBoosterTextView.text = CountFormat.formatCompactCount(role.monthlyBoostValue)
            layoutBinding.monthBoosterView.setOnClickListener { onFirstBoostValueClick(callback, role, it) }
        } else {
            layoutBinding.totalBoosterView.visibility = View.VISIBLE
            layoutBinding.monthBoosterView.visibility = View.GONE
            layoutBinding.totalBoosterView.text = CountFormat.formatCompactCount(role.totalBoostValue)
        }
        layoutBinding.root.setOnClickListener { onFirstItemClick(callback, role, it) }
    }

    private fun onFirstBoostValueClick(callback: HeaderAdapter.ItemClickCallback, role: CollectionRole, it: View) {
        callback.boostValueClickListener.invoke(role)
    }

    private fun onFirstItemClick(callback: HeaderAdapter.ItemClickCallback, role: CollectionRole, it: View) {
        callback.itemClickListener.invoke(role)
    }

    /**
     * Unlike bindFirstLayout, this method does not return early on a null model, so the rank text
     * and colors below are applied even to an invisible slot.
     */
    internal fun bindSecondLayout(
        layoutBinding: RankBoosterItemBinding,
        rank: Int,
        model: RoleBoostValueModel?,
        callback: HeaderAdapter.ItemClickCallback
    ) {
        if (model == null) {
            layoutBinding.root.visibility = View.INVISIBLE
        } else {
            layoutBinding.root.visibility = View.VISIBLE

            val role = model.role
            val type = model.type

            layoutBinding.avatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(role.avatarUuid, secondAvatarSize))
            layoutBinding.descView.text = App.context.getString(
                R.string.role_leaderboard_tips_format,
                CountFormat.formatCompactCount(model.diffCount)
            )
            layoutBinding.nameView.text = role.name
            if (type == "monthly") {
                layoutBinding.monthBoosterView.visibility = View.VISIBLE
                layoutBinding.totalBoosterView.visibility = View.GONE
                layoutBinding.monthBoosterTextView.text = CountFormat.formatCompactCount(role.monthlyBoostValue)
                layoutBinding.monthBoosterView.setOnClickListener { onSecondBoostValueClick(callback, role, it) }
            } else {
                layoutBinding.totalBoosterView.visibility = View.VISIBLE
                layoutBinding.monthBoosterView.visibility = View.GONE
                layoutBinding.totalBoosterView.text = CountFormat.formatCompactCount(role.totalBoostValue)
            }
            layoutBinding.root.setOnClickListener { onSecondItemClick(callback, role, it) }
        }

        layoutBinding.rankView.text = "$rank "

        // roundingParams is null when the avatar has no rounding configured; in that case only the
        // rank text color changes. Otherwise the params object is modified and assigned back, so
        // the hierarchy applies the new border color.
        val avatarHierarchy = layoutBinding.avatarView.hierarchy as GenericDraweeHierarchy
        val roundingParams = avatarHierarchy.roundingParams
        // Only ranks 2 and 3 are styled here. For any other rank, the border and rank text colors
        // are left as they are.
        when (rank) {
            2 -> {
                if (roundingParams != null) {
                    val hierarchy = layoutBinding.avatarView.hierarchy as GenericDraweeHierarchy
                    with(roundingParams) {
                        borderColor = 0xFFF37B40.toInt()
                    }
                    hierarchy.roundingParams = roundingParams
                }
                layoutBinding.rankView.setTextColor(0xFFF37B40.toInt())
            }

            3 -> {
                if (roundingParams != null) {
                    val hierarchy = layoutBinding.avatarView.hierarchy as GenericDraweeHierarchy
                    with(roundingParams) {
                        borderColor = 0xFFFFC03D.toInt()
                    }
                    hierarchy.roundingParams = roundingParams
                }
                layoutBinding.rankView.setTextColor(0xFFFFC03D.toInt())
            }
        }
    }

    /**
     * The View argument of these click helpers is never read. Each helper only forwards the role
     * to the callback.
     */
    private fun onSecondBoostValueClick(callback: HeaderAdapter.ItemClickCallback, role: CollectionRole, it: View) {
        callback.boostValueClickListener.invoke(role)
    }

    private fun onSecondItemClick(callback: HeaderAdapter.ItemClickCallback, role: CollectionRole, it: View) {
        callback.itemClickListener.invoke(role)
    }
}
