/*
 * Shows a paged, pull-to-refresh list of roles a user follows and opens a role's detail screen on
 * tap. The launcher's arguments build a RolePageRepository in onViewCreated. The paging adapter
 * asks for pages through loadPage, which fetches through the repository and hands results or
 * errors back to the adapter. The refresh controller, the lazy data helper and the empty view's
 * reconnect action all start loading through the same paging adapter, and each load ends by
 * clearing both the adapter's loading state and the refresh spinner.
 */
package live.kuaidian.tv.ui.profile.role

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ToolbarRefreshBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.profile.role.adapter.RoleAdapter
import live.kuaidian.tv.ui.role.detail.RoleDetailActivity
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.refresh.RefreshController

class RoleFollowPageFragment : BaseRefreshFragment(R.layout.fragment_role_follow_page), PageLoadCallback {

    private val viewBinding by viewBinding(ToolbarRefreshBinding::bind)

    /**
     * This is set in onViewCreated, and a loadPage call before then would throw because the
     * lateinit is still unset.
     */
    private lateinit var repository: RolePageRepository

    private val pageAdapter = CollectionPagingAdapter<CollectionRole>()
    private val adapter by lazy {
        RoleAdapter().apply {
            itemClickListener = { roleItem ->
                RoleDetailActivity.startActivity(requireActivity(), roleItem.uuid, null)
            }
        }
    }

    override fun createRefreshHelper(): RefreshController {
        return RefreshController(viewBinding.refreshLayout).apply {
            refreshListener = { pageAdapter.refresh() }
        }
    }

    override fun createLazyDataHelper(): PagingConfig {
        // Passes this fragment as the PageLoadCallback, so the adapter calls back into loadPage
        // with the cursor.
        return PagingConfig({ pageAdapter.load(this@RoleFollowPageFragment) })
    }

    override fun loadPage(cursor: String?) {
        repository.fetchRolePage(cursor)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .doFinally {
                    pageAdapter.loadCompleted()
                    refreshHelper.refreshLayout.refreshComplete()
                }
                .doOnEvent { _, _ -> lazyDataHelper.fetchCompleted() }
                .subscribeBy(
                        onError = ErrorMessageHandler.wrapCallback(pageAdapter::showError),
                        onSuccess = pageAdapter::submitResult
                ).let(disposables::add)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()

        repository = RolePageRepository(args)

        WindowStyler.setSystemBars(requireActivity().window)
        ViewAnimations.setInsetsListener(viewBinding.root) { _, insets ->
            val stInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
            viewBinding.root.setPadding(viewBinding.root.paddingLeft, stInsets.top,
                    viewBinding.root.paddingRight, viewBinding.root.paddingBottom)

            // Only the list gets the bottom inset, so its last row can be scrolled clear of the
            // navigation bar.
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            viewBinding.recyclerView.setPadding(viewBinding.recyclerView.paddingLeft,
                    viewBinding.recyclerView.paddingTop, viewBinding.recyclerView.paddingRight,
                    navInsets.bottom)

            WindowStyler.adjustNavigationBarColor(requireActivity().window, insets,
                    R.color.v1_navigation_bar_translucent)
        }

        viewBinding.toolbar.setNavigationOnClickListener { requireActivity().finish() }

        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = ChapterItemAnimator()
            // The qualifier is needed because plain adapter inside apply names the RecyclerView's
            // own property, and the lazy RoleAdapter is wrapped by the paging adapter here.
            adapter = pageAdapter.createAdapter(this@RoleFollowPageFragment.adapter, null)
        }

        val emptyStatus = viewBinding.emptyView.EmptyStatusDelegate()
                .showErrorCode(R.drawable.ic_empty_error, App.context.getString(R.string.empty_role_follow))
                .setReconnectListener { pageAdapter.refresh() }
        emptyStatus.reconnectWith(pageAdapter)
    }

    companion object RoleFollowPageLauncher {
        fun start(activity: Activity, userUuid: String) {
            FragmentLauncher.startFragment(activity, RoleFollowPageFragment::class.java.name,
                    BaseActivity.createExtras(1), RolePageRepository.RolePageArgs.createArguments(userUuid))
        }
    }

}
