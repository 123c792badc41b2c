/*
 * Shows one paged role leaderboard, picked by the fragment arguments, that puts the first page's
 * top three in a header and the rest in the list. Pull-to-refresh and the empty view's reconnect
 * button both call pagingAdapter.refresh. Lazy loading passes this fragment, as PageLoadCallback,
 * to pagingAdapter.loadMore. loadPage fetches each page through the repository and always ends by
 * marking the load and the pull-to-refresh complete. Role clicks open the detail screen, and boost
 * clicks open a boost dialog, or the landing screen when logged out.
 */
package live.kuaidian.tv.ui.role.leaderboard

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.rxjava3.kotlin.plusAssign
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.RefreshListBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.home.HomeViewModel
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.role.detail.RoleDetailActivity
import live.kuaidian.tv.ui.role.leaderboard.adapter.EndTipAdapter
import live.kuaidian.tv.ui.role.leaderboard.adapter.HeaderAdapter
import live.kuaidian.tv.ui.role.leaderboard.adapter.PageAdapter
import live.kuaidian.tv.ui.role.leaderboard.boost.RoleBoostDialog
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.refresh.RefreshController

class RoleLeaderBoardPageFragment : BaseRefreshFragment(R.layout.fragment_role_leader_board_page), PageLoadCallback {
  companion object {
    fun newInstance(type: String): RoleLeaderBoardPageFragment {
      return RoleLeaderBoardPageFragment().apply {
        arguments = Bundle().apply {
          // The whole arguments bundle is handed to RoleLeaderBoardRepository in onViewCreated, so
          // this key travels to it unchanged.
          putString("bundle_type", type)
        }
      }
    }
  }

  private val viewBinding: RefreshListBinding by viewBinding(RefreshListBinding::bind)

  /**
   * Assigned in onViewCreated, so any loadPage call before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var repository: RoleLeaderBoardRepository

  private val pagingAdapter = CollectionPagingAdapter<RoleLeaderBoardRepository.RoleBoostValueModel>()
  private val viewModel by activityViewModels<HomeViewModel>()
  /**
   * Built on first use and placed at position 0 of the combined adapter, above the paged items.
   */
  private val headerAdapter by lazy {
    HeaderAdapter(object : HeaderAdapter.ItemClickCallback() {
      override var itemClickListener: (CollectionRole) -> Unit = { role ->
        RoleDetailActivity.startActivity(requireActivity(), role.uuid, null)
      }
      // Boosting needs a session: logged-in users get the dialog on the parent fragment manager,
      // and everyone else is sent to LandingActivity.
      override var boostValueClickListener: (CollectionRole) -> Unit = { role ->
        if (UserSession.instance.isLoggedIn()) {
          DialogUtils.showDialog(
            dialogFragment = RoleBoostDialog.newInstance(role),
            tag = RoleBoostDialog::class.java,
            manager = parentFragmentManager,
            showWithNow = false
          )
        } else {
          LandingActivity.start(this@RoleLeaderBoardPageFragment)
        }
      }
    })
  }
  private val footerAdapter by lazy { EndTipAdapter() }
  private val itemAdapter by lazy {
    PageAdapter(object : PageAdapter.PageClickCallback() {
      override var itemClickListener: (CollectionRole) -> Unit = { role ->
        RoleDetailActivity.startActivity(requireActivity(), role.uuid, null)
      }
      override var boostValueClickListener: (CollectionRole) -> Unit = { role ->
        if (UserSession.instance.isLoggedIn()) {
          DialogUtils.showDialog(
            dialogFragment = RoleBoostDialog.newInstance(role),
            tag = RoleBoostDialog::class.java,
            manager = parentFragmentManager,
            showWithNow = false
          )
        } else {
          LandingActivity.start(this@RoleLeaderBoardPageFragment)
        }
      }
    }).apply {
      // The end tip shows only when the list holds rows and no page is left. For example, count 0
      // keeps it hidden even after the last page.
      addListener { _, count ->
        footerAdapter.showTip = count > 0 && !pagingAdapter.hasMore
      }
    }
  }

  override fun createRefreshHelper(): RefreshController {
    return RefreshController(
      viewBinding.root
    ).apply {
      refreshListener = { pagingAdapter.refresh() }
    }
  }

  override fun createLazyDataHelper(): PagingConfig {
    return PagingConfig({ pagingAdapter.loadMore(this) })
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val bundle = requireArguments()
    repository = RoleLeaderBoardRepository(bundle)

    viewBinding.recyclerView.run {
      (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
      isVerticalScrollBarEnabled = false
      layoutManager = LinearLayoutManager(requireContext())
      // The combined adapter runs header, paged items, then footer, because the header is inserted
      // at index 0 and the footer is appended.
      adapter = pagingAdapter.createAdapter(itemAdapter, null).apply {
        addAdapter(0, headerAdapter)
        addAdapter(footerAdapter)
      }
    }

    // The empty view follows pagingAdapter's state, and its reconnect action reloads from the
    // first page.
    viewBinding.emptyView.EmptyStatusDelegate()
      .setReconnectListener { pagingAdapter.refresh() }
      .reconnectWith(pagingAdapter)

    viewModel.refreshEvent.observe(viewLifecycleOwner, ::onRefreshEvent)
  }

  private fun onRefreshEvent(@IdRes sender: Int?) {
    // A null sender carries no source, so the event is ignored.
    if (sender == null) return

    // Only the visible page that is not mid-load reacts to the discovery button, so a tap never
    // jumps the list during a fetch.
    if (sender == R.id.home_navigation_discovery_button && isResumed && !pagingAdapter.isLoading()) {
      refreshHelper.scrollToTop()
      viewBinding.recyclerView.scrollToPosition(0)
    }
  }

  override fun loadPage(rest: String?) {
    // doOnEvent signals the lazy-data helper on success or error. doFinally also runs on disposal,
    // so the paging and refresh indicators are always reset.
    disposables += repository.fetchPage(rest)
      .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
      .doFinally { resetPage() }
      .doOnEvent { _, _ -> lazyDataHelper.fetchCompleted() }
      .subscribeBy(
        onError = ErrorMessageHandler.wrapCallback { message -> pagingAdapter.showError(message) },
        onSuccess = { result ->
          if (pagingAdapter.isRest()) {
            // The first page feeds the header as well as the list
            val (header, items) = RoleLeaderBoardRepository.splitTopThree(result)

            // The header is set before the remaining items are submitted, so both come from the
            // same first-page result.
            headerAdapter.headerPageComposite = header
            pagingAdapter.submitResult(items)
          } else {
            // Later pages hold no header rows and are appended as fetched.
            pagingAdapter.submitResult(result)
          }
        }
      )
  }

  /**
   * Clears the adapter's loading state and stops the pull-to-refresh spinner. It is called once
   * per fetch, from doFinally.
   */
  private fun resetPage() {
    pagingAdapter.loadCompleted()
    refreshHelper.refreshLayout.refreshComplete()
  }
}
