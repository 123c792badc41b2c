/*
 * Holder for the empty-comment row, built only through create because the constructor is private;
 * it can tint the section header background from a color resource.
 */
package live.kuaidian.tv.ui.comment.toppage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.CommentEmptyBinding

class EmptyCommentHolder private constructor(
    val viewBinding: CommentEmptyBinding,
    @ColorRes sessionBackgroundRes: Int
) : RecyclerView.ViewHolder(viewBinding.root) {
    companion object {
        fun create(parent: ViewGroup, @ColorRes sessionBackgroundRes: Int): EmptyCommentHolder {
            return EmptyCommentHolder(
                CommentEmptyBinding.inflate(LayoutInflater.from(parent.context), parent),
                sessionBackgroundRes
            )
        }
    }
    
    init {
        // Zero is the adapter's default and means no color, so the layout's own background is
        // kept; any other value is resolved as a color resource.
        if (sessionBackgroundRes != 0) {
            viewBinding.section.root.setBackgroundColor(
                ContextCompat.getColor(
                    viewBinding.section.root.context,
                    sessionBackgroundRes
                )
            )
        }
    }
}
