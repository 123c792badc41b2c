package live.kuaidian.tv.ui.collectiondetail.detail.discuss.adapter

import androidx.recyclerview.widget.RecyclerView
import li.etc.skywidget.ExpandableTextView
import live.kuaidian.tv.binding.BaseDiscussPageBinding
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.binder.DiscussBinder

/**
 * Holds one discussion page and hands its expand/collapse events to a DiscussBinder built over the
 * page's discussLayout.
 */
class DiscussViewHolder(viewBinding: BaseDiscussPageBinding) :
    RecyclerView.ViewHolder(viewBinding.root) {

    private val binder: DiscussBinder = DiscussBinder(viewBinding.discussLayout, this)

    companion object {
    }

    fun setOnExpandStateChangeListener(listener: ExpandableTextView.OnExpandStateChangeListener?) {
        binder.setOnExpandStateChangeListener(listener)
    }
}
