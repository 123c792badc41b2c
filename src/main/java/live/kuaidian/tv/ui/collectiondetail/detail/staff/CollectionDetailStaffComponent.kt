/*
 * Shows staff entries in a horizontal list next to a button, and forwards both kinds of click to
 * the StaffCallback. bind attaches moreClickListener to the button and gives the recycler view the
 * lazily created StaffAdapter, whose item clicks go to staffClickListener. getCountViewCenterPoint
 * reports the button's centre in screen coordinates for callers that need an on-screen origin
 * point.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.staff

import android.graphics.PointF
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ButtonRecyclerBinding
import live.kuaidian.tv.model.collection.CollectionStaffEntry
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.StaffAdapter
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration

class CollectionDetailStaffComponent(private val callback: StaffCallback) : BaseContract.ComponentBinding<ButtonRecyclerBinding>() {
    interface StaffCallback {
        val staffClickListener: (CollectionStaffEntry) -> Unit
        val moreClickListener: View.OnClickListener
    }

    val staffAdapter by lazy { StaffAdapter().apply {
        // callback.staffClickListener is read on every click rather than once, so whatever that
        // property returns at click time receives the entry.
        itemClickListener = { staff ->
            callback.staffClickListener(staff)
        }
    } }

    override fun bind(viewBinding: ButtonRecyclerBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)

        viewBinding.button.setOnClickListener(callback.moreClickListener)
        viewBinding.recyclerView.also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = staffAdapter
            recyclerView.addItemDecoration(SpaceItemDecoration(
                ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_10)
            ))
        }
    }

    /**
     * Reads viewBinding, so it needs bind first. For example, a button at left 100, top 200, 80
     * wide and 40 high gives PointF(140, 220).
     */
    fun getCountViewCenterPoint(): PointF {
        return viewBinding.button.let { v ->
            val rect = ViewAnimations.getScreenRect(v)
            PointF(rect.left + rect.width() / 2f, rect.top + rect.height() / 2f)
        }
    }
}
