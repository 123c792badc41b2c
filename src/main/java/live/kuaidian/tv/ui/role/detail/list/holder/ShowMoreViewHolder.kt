/*
 * Wraps the inflated footer layout shown by MoreFooterAdapter. It keeps no binding reference
 * because the adapter binds no data into it.
 */
package live.kuaidian.tv.ui.role.detail.list.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.RoleDetailLeaderBoardFooterBinding

class ShowMoreViewHolder(viewBinding: RoleDetailLeaderBoardFooterBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    companion object {
        fun create(parent: ViewGroup): ShowMoreViewHolder {
            val viewBinding =
                RoleDetailLeaderBoardFooterBinding.inflate(LayoutInflater.from(parent.context), parent)
            return ShowMoreViewHolder(viewBinding)
        }
    }
}
