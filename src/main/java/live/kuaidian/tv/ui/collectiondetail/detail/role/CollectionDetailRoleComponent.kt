/*
 * Shows collection roles as a horizontal list. bind gives the recycler view a horizontal
 * LinearLayoutManager, a ChapterItemAnimator, the RoleAdapter and a fixed gap between items.
 * Clicked roles reach the listener passed to the constructor through the adapter's
 * itemClickListener.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.role

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RecyclerListBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.RoleAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration

class CollectionDetailRoleComponent(private val roleClickListener: (CollectionRole) -> Unit) :
    BaseContract.ComponentBinding<RecyclerListBinding>() {

    /**
     * Lazy, so the adapter is created and given its click listener on first access. That access
     * can come from bind or from a caller filling it with roles.
     */
    val roleAdapter by lazy { RoleAdapter().apply {
        this.itemClickListener = roleClickListener
    } }

    override fun bind(viewBinding: RecyclerListBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)

        this.viewBinding.recyclerView.also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context,
                LinearLayoutManager.HORIZONTAL, false
            )
            recyclerView.itemAnimator = ChapterItemAnimator()
            recyclerView.adapter = roleAdapter

            // The v1_space_10 dimension is resolved in pixels from the recycler view's context and
            // used as the spacing between items.
            val space = ViewUtils.getDimensionPixelSizeById(recyclerView.context, R.dimen.v1_space_10)
            recyclerView.addItemDecoration(SpaceItemDecoration(space))
        }
    }
}
