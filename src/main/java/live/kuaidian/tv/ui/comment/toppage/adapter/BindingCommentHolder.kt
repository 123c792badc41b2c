package live.kuaidian.tv.ui.comment.toppage.adapter

import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.CommentSectionBinding

/**
 * Thin holder that only exposes the section binding; the empty companion lets factory extensions
 * be attached elsewhere.
 */
class BindingCommentHolder(
    val viewBinding: CommentSectionBinding
) : RecyclerView.ViewHolder(viewBinding.root) {
    companion object
}
