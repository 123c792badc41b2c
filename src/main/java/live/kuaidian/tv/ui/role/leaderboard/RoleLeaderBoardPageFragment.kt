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
import live.kuaidian.tv.databinding.FragmentRoleLeaderBoardPageBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.account.LandingActivity
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.home.HomeViewModel
import live.kuaidian.tv.ui.role.detail.RoleDetailActivity
import live.kuaidian.tv.ui.role.leaderboard.adapter.EndTipAdapter
import live.kuaidian.tv.ui.role.leaderboard.adapter.HeaderAdapter
import live.kuaidian.tv.ui.role.leaderboard.adapter.PageAdapter
import live.kuaidian.tv.ui.role.leaderboard.boost.RoleBoostDialog
import live.kuaidian.tv.view.recyclerview.paging.CollectionPagingAdapter
import live.kuaidian.tv.view.refresh.RefreshController

class RoleLeaderBoardPageFragment : BaseRefreshFragment(R.layout.fragment_role_leader_board_page), PageLoadCallback {
  companion object {
    /**
     * The type is carried in the arguments bundle so it survives the fragment being recreated.
     */
    fun newInstance(type: String): RoleLeaderBoardPageFragment {
      return RoleLeaderBoardPageFragment().apply {
        arguments = Bundle().apply {
          putString("bundle_type", type)
        }
      }
    }
  }

  private val viewBinding: FragmentRoleLeaderBoardPageBinding by viewBinding(FragmentRoleLeaderBoardPageBinding::bind)

  private lateinit var repository: RoleLeaderBoardRepository

  private val pagingAdapter = CollectionPagingAdapter<RoleLeaderBoardRepository.RoleBoostValueModel>()
  private val viewModel by activityViewModels<HomeViewModel>()
  private val headerAdapter by lazy {
    HeaderAdapter(object : HeaderAdapter.ItemClickCallback() {
      override var itemClickListener: (CollectionRole) -> Unit = { role ->
        RoleDetailActivity.startActivity(requireActivity(), role.uuid, null)
      }
      override var boostValueClickListener: (CollectionRole) -> Unit = { role ->
        if (UserSession.instance.isLoggedIn()) {
          DialogUtils.showDialog(
            fragment = RoleBoostDialog.newInstance(role),
            tag = RoleBoostDialog::class.java,
            fragmentManager = parentFragmentManager,
            allowStateLoss = false
          )
        } else {
          LandingActivity.startActivityForResult(requireActivity())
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
            fragment = RoleBoostDialog.newInstance(role),
            tag = RoleBoostDialog::class.java,
            fragmentManager = parentFragmentManager,
            allowStateLoss = false
          )
        } else {
          LandingActivity.startActivityForResult(requireActivity())
        }
      }
    }).apply {
      // The end tip shows only when the list has rows and no further page exists; an empty list
      // keeps it hidden so the empty view stands alone.
      addListener { _, count ->
        footerAdapter.showTip = count > 0 && !pagingAdapter.hasMore
      }
    }
  }

  override fun createStatusView(): RefreshController {
    return RefreshController(
      target = viewBinding.root
    ).apply {
      // Pull-to-refresh restarts paging from the first page.
      refreshListener = { pagingAdapter.refresh() }
    }
  }

  override fun createLoadingHelper(): PagingConfig {
    return PagingConfig({ pagingAdapter.loadMore(this) })
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val bundle = requireArguments()
    // The repository is built from the arguments set in newInstance, so it exists only after the
    // view is created and loadData must not run before this.
    repository = RoleLeaderBoardRepository(bundle)

    viewBinding.recyclerView.run {
      (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
      isVerticalScrollBarEnabled = false
      layoutManager = LinearLayoutManager(requireContext())
      adapter = pagingAdapter.attachAdapter(itemAdapter, null).apply {
        // The header goes in at index 0 so the top entries sit above the paged rows, and the
        // footer is appended after them.
        addAdapter(0, headerAdapter)
        addAdapter(footerAdapter)
      }
    }

    viewBinding.emptyView.Builder()
      .onReconnect { pagingAdapter.refresh() }
      .bindTo(pagingAdapter)

    viewModel.refreshEvent.observe(viewLifecycleOwner, ::onRefreshEvent)
  }

  private fun onRefreshEvent(@IdRes sender: Int?) {
    // A null sender carries no button id, so it never triggers a refresh.
    if (sender == null) return

    // Only a tap on the discovery navigation button refreshes this page, and only while it is
    // resumed and idle, so a hidden page or an in-flight load is left alone.
    if (sender == R.id.home_navigation_discovery_button && isResumed && !pagingAdapter.isLoading()) {
      refreshHelper.refresh()
      viewBinding.recyclerView.scrollToPosition(0)
    }
  }

  override fun loadData(rest: String?) {
    disposables += repository.fetchPage(rest)
      .compose { RxSchedulers.ioToMain(it) }
      .doFinally { resetPage() }
      .doOnEvent { _, _ -> lazyDataHelper.onDataLoaded() }
      .subscribeBy(
        onError = ErrorMessageHandler.create { message -> pagingAdapter.showError(message) },
        onSuccess = { result ->
          if (pagingAdapter.isRest()) {
            // The first page feeds the header as well as the list
            val (header, items) = repository.splitTopThree(result)

            headerAdapter.setHeaderPageComposite(header)
            pagingAdapter.submitPage(items)
          } else {
            pagingAdapter.submitPage(result)
          }
        }
      )
  }

  private fun resetPage() {
    pagingAdapter.reset()
    refreshHelper.refreshLayout.refreshComplete()
  }
}
