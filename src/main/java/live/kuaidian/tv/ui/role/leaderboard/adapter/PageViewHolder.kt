/*
 * Binds one leaderboard row below the header: the avatar, the name, the model's diffCount in the
 * tips format, the rank derived from the adapter position, and either the monthly or the total
 * boost value depending on the model's type. Taps on the row and on the monthly value are
 * forwarded to the adapter's PageClickCallback.
 */
package live.kuaidian.tv.ui.role.leaderboard.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ItemRoleLeaderBoardPageBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.ui.role.leaderboard.RoleLeaderBoardRepository.RoleBoostValueModel

class PageViewHolder(val viewBinding: ItemRoleLeaderBoardPageBinding) : RecyclerView.ViewHolder(viewBinding.root) {

    /**
     * The avatar size is read once per holder from a dimension resource, in pixels, and passed to
     * buildIconUrl.
     */
    private val avatarSize = (ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_60))
    fun bind(
        model: RoleBoostValueModel,
        position: Int,
        callback: PageAdapter.PageClickCallback
    ) {

        val role = model.role
        val type = model.type

        viewBinding.avatar.setImageURI(ApiUrls.ImageUrls.buildIconUrl(role.avatarUuid, avatarSize))
        viewBinding.name.text = role.name
        viewBinding.desc.text = App.context.getString(
            R.string.role_leaderboard_tips_format,
            CountFormat.formatCompactCount(model.diffCount)
        )
        // The top three ranks are shown in the header, so page items start at rank 4
        viewBinding.rank.text = "${position + 4}"
        // For the monthly type the boost value is clickable; for any other type the total is shown
        // and no new boost listener is attached. Because holders are recycled, both branches set
        // the visibility of both views.
        if (type == "monthly") {
            viewBinding.monthBooster.visibility = View.VISIBLE
            viewBinding.totalBooster.visibility = View.GONE
            viewBinding.monthBoosterText.text = CountFormat.formatCompactCount(role.monthlyBoostValue)
            viewBinding.monthBooster.setOnClickListener { onBoostValueClick(callback, role, it) }
        } else {
            viewBinding.totalBooster.visibility = View.VISIBLE
            viewBinding.monthBooster.visibility = View.GONE
            viewBinding.totalBooster.text = CountFormat.formatCompactCount(role.totalBoostValue)
        }
        // The listener is replaced on every bind, so a tap always reports the role that is
        // currently bound.
        itemView.setOnClickListener { onItemClick(callback, role, it) }
    }

    private fun onBoostValueClick(callback: PageAdapter.PageClickCallback, role: CollectionRole, it: View) {
        callback.boostValueClickListener.invoke(role)
    }

    private fun onItemClick(callback: PageAdapter.PageClickCallback, role: CollectionRole, it: View) {
        callback.itemClickListener.invoke(role)
    }
}
