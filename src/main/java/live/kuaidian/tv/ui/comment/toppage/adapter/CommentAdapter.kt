/*
 * Adapter that shows at most one placeholder row: none while itemViewType is null, otherwise a
 * single row of that view type, where the empty-comment layout gets a titled EmptyCommentHolder
 * and any other type a DefaultViewHolder.
 */
package live.kuaidian.tv.ui.comment.toppage.adapter

import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.view.recyclerview.d.DefaultViewHolder

/**
 * 评论面板 Adapter
 */
class CommentAdapter(
    val enableEmpty: Boolean = true,
    @StringRes private val emptyTitleRes: Int = R.string.comment_latest_title,
    @ColorRes private val sessionBackgroundRes: Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Setting this switches getItemCount between 0 and 1; the setter does not notify the adapter
     * of the change.
     */
    var itemViewType: Int? = null

    override fun getItemViewType(position: Int) = itemViewType ?: R.layout.item_unsupported

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == R.layout.item_comment_empty) {
            return EmptyCommentHolder.create(
                parent,
                sessionBackgroundRes
            )
        }
        return DefaultViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the empty row is bound; its section title comes from emptyTitleRes, while
        // DefaultViewHolder rows get no data.
        if (holder.itemViewType == R.layout.item_comment_empty) {
            val emptyHolder = holder as EmptyCommentHolder
            emptyHolder.viewBinding.section.root.text =
                App.context.getString(emptyTitleRes)
        }
    }

    override fun getItemCount(): Int = if (itemViewType == null) 0 else 1
}
