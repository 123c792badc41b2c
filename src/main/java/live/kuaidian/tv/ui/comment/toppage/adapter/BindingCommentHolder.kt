/*
 * ViewHolder wrapping an inflated CommentSectionBinding; the empty companion object lets create be
 * declared as an extension and called as BindingCommentHolder.create(parent).
 */
package live.kuaidian.tv.ui.comment.toppage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.CommentSectionBinding

class BindingCommentHolder(
    val viewBinding: CommentSectionBinding
) : RecyclerView.ViewHolder(viewBinding.root) {
    companion object
}

fun BindingCommentHolder.Companion.create(parent: ViewGroup): BindingCommentHolder =
    BindingCommentHolder(CommentSectionBinding.inflate(LayoutInflater.from(parent.context), parent))
