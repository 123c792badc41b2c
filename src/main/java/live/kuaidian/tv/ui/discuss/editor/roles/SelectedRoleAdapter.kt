/*
 * Lists roles with avatar and name, keeping each row's selection in its own mutable RoleModel. A
 * tap reports the role with the inverted state through selectedChangedListener. toggleSelected and
 * selectRoles change the models in place on the adapter's dispatcher. They then notify only the
 * changed positions with a payload, so bound rows just repaint their background.
 */
package live.kuaidian.tv.ui.discuss.editor.roles

import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.withContext
import li.etc.paging.common.AsyncListAdapter
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.api.url.ApiUrls

class SelectedRoleAdapter : AsyncListAdapter<SelectedRoleAdapter.RoleModel, SelectedRoleViewHolder>() {

    var selectedChangedListener: ((roleBean: CollectionRole, selected: Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SelectedRoleViewHolder.create(parent)

    /**
     * Left empty; all binding happens in the payload overload below.
     */
    override fun onBindViewHolder(holder: SelectedRoleViewHolder, position: Int) {}
    override fun onBindViewHolder(holder: SelectedRoleViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val model = getItem(position)
        val selected = model.isSelected
        // An empty payload list means a full bind; a payload means only the selection changed, so
        // the avatar and name are kept.
        if (payloads.isEmpty()) {
            val roleBean = model.roleBean
            holder.viewBinding.avatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(roleBean.avatarUuid, holder.avatarSize))
            holder.viewBinding.nameView.text = roleBean.name ?: ""
            holder.updateBackground(selected)
        } else {
            when (payloads[0]) {
                PAYLOAD_UPDATE_SELECTED -> holder.updateBackground(selected)
            }
        }
        // Reinstalled on every bind, including payload binds, so the captured selected value
        // matches the model after each update.
        val onClicked: (v: View) -> Unit = {
            selectedChangedListener?.invoke(model.roleBean, !selected)
        }
        holder.itemView.setOnClickListener(onClicked)
    }

    // Clears every current selection and applies the new state to the role with the same uuid
    fun toggleSelected(roleBean: CollectionRole, selected: Boolean) = launchTask {
        // Example: with row 0 selected, a target at row 3 and selected true give changeSet {0, 3};
        // if row 0 is the target and selected is false, the set holds just 0.
        val changeSet = mutableSetOf<Int>()
        withContext(dispatcher) {
            currentList.forEachIndexed { index, roleModel ->
                if (roleModel.isSelected) {
                    roleModel.isSelected = false
                    changeSet.add(index)
                }
                if (roleModel.roleBean.uuid == roleBean.uuid) {
                    roleModel.roleBean = roleBean
                    roleModel.isSelected = selected
                    changeSet.add(index)
                }
            }
        }
        "toggleSelected =>${changeSet}"
        if (changeSet.isNotEmpty()) {
            notifyPositionsChanged(changeSet, PAYLOAD_UPDATE_SELECTED)
        }
    }

    fun selectRoles(chosenRoles: List<CollectionRole>) = launchTask {
        // Only sets matches to selected and never clears others; duplicate uuids collapse in the
        // set, and an empty list notifies nothing.
        val changeSet = withContext(dispatcher) {
            val chosenUuidSet = chosenRoles.map { it.uuid }.toSet()
            mutableSetOf<Int>().also {
                currentList.forEachIndexed { index, roleModel ->
                    if (chosenUuidSet.contains(roleModel.roleBean.uuid)) {
                        roleModel.isSelected = true
                        it.add(index)
                    }
                }
            }
        }
        if (changeSet.isNotEmpty()) {
            notifyPositionsChanged(changeSet, PAYLOAD_UPDATE_SELECTED)
        }
    }

    companion object {
        private const val PAYLOAD_UPDATE_SELECTED = 2
    }

    data class RoleModel(
        var isSelected: Boolean,
        var roleBean: CollectionRole
    )
}
