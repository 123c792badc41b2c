/*
 * Shows roles as a grid in a RecyclerView and passes each selection change from the adapter to the
 * callback given to the constructor. The grid's column count and gap depend on the recycler's real
 * width, so bind either sets up the layout manager, spacing decoration and adapter at once or
 * waits for the first layout and does the same steps there. Portrait always uses 4 columns. Other
 * orientations start at 12 columns and drop one at a time until the gap is wider than 30dp or only
 * 6 are left.
 */
package live.kuaidian.tv.ui.collectiondetail.component

import android.content.res.Configuration
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FrameRecyclerViewBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.ui.collectiondetail.component.adapter.RoleAdapter
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class StoryPlayRoleComponent(private val callback: RoleSelectCallback) :
    BaseContract.ComponentBinding<FrameRecyclerViewBinding>() {

    /**
     * Implemented by the owner of this component; the role may be null and is handed on exactly as
     * the adapter reports it.
     */
    interface RoleSelectCallback {
        fun onRoleSelected(role: CollectionRole?)
    }

    /**
     * Lazy, so both setup paths and later binds attach the same adapter, with the callback wired
     * only once when it is created.
     */
    val roleAdapter by lazy {
        RoleAdapter().apply {
            onSelectChangeListener = { role ->
                callback.onRoleSelected(role)
            }
        }
    }

    override fun bind(
        viewBinding: FrameRecyclerViewBinding,
        lifecycleOwner: LifecycleOwner
    ) {
        super.bind(viewBinding, lifecycleOwner)
        val recyclerView = viewBinding.recyclerView
        // The width is only final once the view has been laid out and no new layout is pending;
        // reading it earlier could give 0 or a stale value.
        if (ViewCompat.isLaidOut(recyclerView) && !recyclerView.isLayoutRequested) {
            // Usable width is the recycler width minus mtrl_space_24 of padding on each side.
            val width = recyclerView.width -
                    ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_24) * 2
            val itemSizePx = ViewUtils.dpToPx(50f)
            val gridCount = if (viewBinding.root.resources.configuration.orientation !=
                Configuration.ORIENTATION_PORTRAIT
            ) {
                val minGapPx = ViewUtils.dpToPx(30f)
                var gridCount = 12
                // 间距不足时减少列数，最少 6 列
                while ((width - itemSizePx * gridCount) / (gridCount - 1) <= minGapPx && gridCount > 6) {
                    gridCount--
                }
                gridCount
            } else {
                4
            }

            // The gap spreads the leftover width over the gridCount-1 spaces between columns, so
            // the first and last items sit on the padded edges.
            val gap = (width - itemSizePx * gridCount) / (gridCount - 1)
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, gridCount)
            // The row spacing comes from the v1_space_30 dimension, separate from the computed
            // column gap.
            recyclerView.addItemDecoration(
                GridSpacingDecoration.SpacingDecorationBuilder().custom(
                    gridCount, gap,
                    ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_30)
                ).decoration
            )
            recyclerView.adapter = roleAdapter
        } else {
            // Not laid out yet, so the same setup is deferred to the first layout change, when the
            // width is known.
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the setup runs once; otherwise every later layout would add
                    // another decoration and replace the layout manager again.
                    v.removeOnLayoutChangeListener(this)
                    val width = recyclerView.width -
                            ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_24) * 2
                    val itemSizePx = ViewUtils.dpToPx(50f)
                    val gridCount = if (viewBinding.root.resources.configuration.orientation !=
                        Configuration.ORIENTATION_PORTRAIT
                    ) {
                        val minGapPx = ViewUtils.dpToPx(30f)
                        var gridCount = 12
                        // 间距不足时减少列数，最少 6 列
                        while ((width - itemSizePx * gridCount) / (gridCount - 1) <= minGapPx && gridCount > 6) {
                            gridCount--
                        }
                        gridCount
                    } else {
                        4
                    }

                    val gap = (width - itemSizePx * gridCount) / (gridCount - 1)
                    recyclerView.layoutManager = GridLayoutManager(recyclerView.context, gridCount)
                    recyclerView.addItemDecoration(
                        GridSpacingDecoration.SpacingDecorationBuilder().custom(
                            gridCount, gap,
                            ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_30)
                        ).decoration
                    )
                    recyclerView.adapter = roleAdapter
                }

            })
        }
    }
}
