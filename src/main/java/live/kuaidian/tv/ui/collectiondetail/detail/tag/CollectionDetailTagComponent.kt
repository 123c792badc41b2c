/*
 * Sets up a horizontal list of tag texts for a collection detail screen. When bound, it wires the
 * bound RecyclerView to one shared adapter, a chapter item animator and spacing between items.
 * Callers fill the list through the public adapter.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.tag

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RecyclerViewBinding
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.TextAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration

class CollectionDetailTagComponent : BaseContract.ComponentBinding<RecyclerViewBinding>() {

    /**
     * Created on first access and kept for the component's lifetime, so the adapter and its items
     * outlive a re-bind. Code outside this component can reach it to supply items.
     */
    val tagAdapter: TextAdapter by lazy {
        TextAdapter()
    }

    override fun bind(viewBinding: RecyclerViewBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)

        viewBinding.root.run {
            itemAnimator = ChapterItemAnimator()
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = tagAdapter

            // The gap between tags comes from a dimension resource converted to pixels for this
            // view's context.
            addItemDecoration(SpaceItemDecoration(ViewUtils.getDimensionPixelSizeById(context, R.dimen.v1_space_10)))
        }
    }
}
