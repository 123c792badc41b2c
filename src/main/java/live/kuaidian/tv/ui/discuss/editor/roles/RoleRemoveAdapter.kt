/*
 * Shows the chosen roles as a list of tappable items, each labeled with the role name. A tap
 * reports that role through removeListener. The adapter does not drop the item itself, so whoever
 * handles the listener must update the list. clearRoles empties the list in one submission.
 */
package live.kuaidian.tv.ui.discuss.editor.roles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.common.AsyncListAdapter
import live.kuaidian.tv.binding.DiscussEditorTagChosenBinding
import live.kuaidian.tv.model.collection2.CollectionRole

class RoleRemoveAdapter : AsyncListAdapter<CollectionRole, RoleRemoveAdapter.RoleRemoveViewHolder>() {

    /**
     * Null until set; taps are ignored while it is null.
     */
    var removeListener: ((roleBean: CollectionRole) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RoleRemoveViewHolder.create(parent)

    override fun onBindViewHolder(holder: RoleRemoveViewHolder, position: Int) {
        val roleBean = getItem(position)

        holder.viewBinding.root.text = roleBean.name
        val onClicked: (v: View) -> Unit = {
            removeListener?.invoke(roleBean)
        }
        holder.itemView.setOnClickListener(onClicked)
    }

    /**
     * Skips submitting when the list is already empty, so no redundant list update runs.
     */
    fun clearRoles() {
        if (!isEmpty()) {
            submitList(listOf())
        }
    }

    class RoleRemoveViewHolder(val viewBinding: DiscussEditorTagChosenBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        companion object {
            fun create(parent: ViewGroup): RoleRemoveViewHolder {
                val binding = DiscussEditorTagChosenBinding.inflate(LayoutInflater.from(parent.context), parent)
                return RoleRemoveViewHolder(binding)
            }
        }
    }
}
