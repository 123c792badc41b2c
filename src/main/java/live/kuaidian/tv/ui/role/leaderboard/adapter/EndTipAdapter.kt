/*
 * Shows one end-of-list tip item, or nothing, depending on showTip. The setter sends RecyclerView
 * the matching insert or remove notification, so the item count and the notifications stay in
 * step.
 */
package live.kuaidian.tv.ui.role.leaderboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RoleLeaderBoardEndBinding

class EndTipAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only true shows the tip; null and false both hide it. An assignment that does not change
     * visibility leaves the field as it is and sends no notification, so setting true twice
     * inserts the item only once.
     */
    var showTip: Boolean? = null
        set(value) {
            when {
                value == true && field != true -> {
                    field = value
                    notifyItemInserted(0)
                }

                (value == null || value == false) && field == true -> {
                    field = value
                    notifyItemRemoved(0)
                }
            }
        }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_role_leader_board_end
    }

    override fun getItemCount(): Int {
        return if (showTip == true) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewBinding = RoleLeaderBoardEndBinding.inflate(LayoutInflater.from(parent.context), parent)
        return EndTipViewHolder(viewBinding)
    }

    class EndTipViewHolder(viewBinding: RoleLeaderBoardEndBinding) : RecyclerView.ViewHolder(viewBinding.root)
}
