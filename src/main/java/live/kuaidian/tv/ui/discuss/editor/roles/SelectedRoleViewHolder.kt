/*
 * Holds one role chip's views and recolors its card background between a selected and a normal
 * color resource.
 */
package live.kuaidian.tv.ui.discuss.editor.roles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import li.etc.skywidget.cardlayout.CardLinearLayout
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.DiscussEditorTagBinding

class SelectedRoleViewHolder(val viewBinding: DiscussEditorTagBinding) : RecyclerView.ViewHolder(viewBinding.root) {

    /**
     * Pixel size read once per holder from the app context; the adapter uses it to size the
     * requested avatar icon URL.
     */
    val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_20)

    /**
     * Called on full and payload binds alike, so it sets both states explicitly.
     */
    fun updateBackground(selected: Boolean) {
        CardLinearLayout.applyColor(viewBinding.root, if (selected) {
            R.color.discuss_editor_tag_background_color_selected
        } else {
            R.color.discuss_editor_tag_background_color_normal
        })
    }

    companion object {
        fun create(parent: ViewGroup): SelectedRoleViewHolder {
            val binding = DiscussEditorTagBinding.inflate(LayoutInflater.from(parent.context), parent)
            return SelectedRoleViewHolder(binding)
        }
    }
}
