/*
 * Hosts a pull-to-refresh list of discussion items and hands all loading to a presenter, which
 * drives the screen back through the View2 callbacks. The repository is built from the fragment
 * arguments and passed to the presenter in onCreate, before any view exists. The presenter then
 * supplies the adapter and scroll listener, toggles the empty and loading states, and ends
 * refreshes. A posted discussion comes back as a JSON extra in onActivityResult, is parsed into a
 * DiscussComposite and passed to the presenter.
 */
package live.kuaidian.tv.ui.discuss.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import li.etc.skycommons.resource.ResourceUtil
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.account.AccountManager
import live.kuaidian.tv.model.entity.discuss.DiscussComposite
import live.kuaidian.tv.tools.toast.Toaster
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.discuss.DiscussEditorFragment
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.view.EmptyView
import live.kuaidian.tv.view.recyclerview.decoration.SpaceItemDecoration
import live.kuaidian.tv.view.refreshlayout.RefreshHelper
import me.dkzwm.widget.srl.SmoothRefreshLayout

class DiscussPageFragment : BaseFragment(R.layout.fragment_discuss_page), DiscussPageContract.View2 {
    companion object

    private lateinit var refreshHelper: RefreshHelper
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: EmptyView

    private lateinit var presenter: DiscussPageContract.Presenter
    private lateinit var repository: DiscussRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both objects are created once per fragment instance, so they outlive view recreation,
        // and repository.collectionUuid is ready for the new-discussion click handler.
        repository = DiscussRepository(arguments)
        presenter = DiscussPagePresenter(this, repository)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener {
                    requireActivity().onBackPressed()

                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }

        view.findViewById<View>(R.id.new_discuss_view)
                .setOnClickListener {
                    // Logged-out users are sent to the landing screen instead of the editor.
                    if (AccountManager.getInstance().isLoggedIn) {
                        DiscussEditorFragment.launch(this, repository.collectionUuid)
                    } else {
                        LandingActivity.start(this)
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }

        refreshHelper = RefreshHelper(view.findViewById<SmoothRefreshLayout>(R.id.refresh_layout))
        // A pull gesture and the empty view's retry button both end up in presenter.refresh().
        refreshHelper.setRefreshListener { presenter.refresh() }

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
                .apply {
                    layoutManager = LinearLayoutManager(requireContext())
                    // Adds item spacing of the v1_space_14 dimension, converted to pixels.
                    addItemDecoration(SpaceItemDecoration(
                            ResourceUtil.getDimensionPixelSize(App.context, R.dimen.v1_space_14),
                            true, true, false, 2))
                }

        emptyView = view.findViewById(R.id.empty_view)
        emptyView.setEmptyLayout(R.layout.layout_empty_default)
                .setRetryListener {
                    presenter.refresh()
                }

        // Called only after every lateinit view field is assigned, because the View2 callbacks
        // below read those fields and the presenter may call them during load.
        presenter.load()
    }

    override fun setEmptyLoading(loading: Boolean) {
        emptyView.showEmptyState(loading)
    }

    override fun showMessage(show: Boolean, message: String) {
        // When show is true the error fills the empty view as a full-page state; otherwise it only
        // appears as a toast over whatever is already shown.
        if (show) {
            emptyView.showNetworkError(message)
        } else {
            Toaster.show(message)
        }
    }

    override fun stopRefreshing() {
        refreshHelper.layout.c()
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        recyclerView.adapter = adapter
    }

    override fun addScrollListener(listener: RecyclerView.OnScrollListener) {
        recyclerView.addOnScrollListener(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, a cancelled result, a missing intent or an empty bundle_json
        // extra is ignored and leaves the list unchanged.
        if (requestCode == 62
                && resultCode == Activity.RESULT_OK
                && data != null) {
            val composite = data.getStringExtra("bundle_json")
            if (!composite.isNullOrEmpty()) {
                val discuss = JSON.parseObject(composite, DiscussComposite::class.java)
                // The list is scrolled to the top before the presenter receives the new item.
                recyclerView.scrollToPosition(0)
                presenter.onDiscussSubmitted(discuss)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is released together with the view, whose fields its callbacks write to.
        presenter.destroy()
    }
}
