/*
 * Shows a paged leaderboard of users ranked by boost count for one role, plus a card with the
 * logged-in user's own rank. The paging library calls loadPage with a cursor. The response is
 * mapped into numbered models, and on the first page it also fills selfBoost. After the result is
 * submitted, updateSelfBoost shows or hides the own-rank card. A RefreshEvent received while the
 * fragment is resumed scrolls the list back to the top.
 */
package live.kuaidian.tv.ui.role.detail.leaderboard

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.async.PageResult
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.paging.pageloader3.PageLoader
import li.etc.skycommons.eventbus.EventBusHelper
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.UserCenterBinding
import live.kuaidian.tv.event.RefreshEvent
import live.kuaidian.tv.model.collection.pair.RoleDetailLeaderBoardModel
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.CollectionRoleApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.role.detail.list.MoreFooterAdapter
import live.kuaidian.tv.ui.role.detail.list.RankListAdapter
import live.kuaidian.tv.view.recyclerview.b.FadeItemAnimator
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.refresh.RefreshController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Provides the page source for the paging helper through PageLoadCallback.loadPage, and gets
 * refresh and lazy-load hooks from the base class.
 */
class RoleDetailLeaderBoardFragment : BaseRefreshFragment(R.layout.fragment_role_detail_leader_board), PageLoadCallback {
    private val viewBinding: UserCenterBinding by viewBinding(UserCenterBinding::bind)
    private lateinit var roleUuid: String

    private val userAdapter by lazy {
        RankListAdapter().apply {
            itemClickListener = {
                ProfileFragment.launch(requireActivity(), it)
            }
            // The footer adapter is shown only once at least 100 rows are listed and the list
            // adapter reports nothing skipped.
            updateListener = { count, hasSkipped ->
                rankAdapter.show = (count >= 100 && !hasSkipped)
            }
        }
    }
    private val rankAdapter by lazy { MoreFooterAdapter() }
    private val pagingHelper = CollectionPagingAdapter<RoleDetailLeaderBoardModel>()

    /**
     * Set only while loading the first page; stays null when logged out or when the response has
     * no rank data for the user.
     */
    private var selfBoost: RoleDetailLeaderBoardModel? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The argument is required; newInstance stores it under this key.
        val uuid = requireArguments().getString("bundle_uuid")
            ?: throw NullPointerException("roleUuid is empty")
        roleUuid = uuid
        // keep the own-rank card and the list clear of the navigation bar
        ViewAnimations.setInsetsListener(viewBinding.root) { _, insets ->
            val navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            viewBinding.selfBoostLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) + navBarInsets.bottom
            }
            // The list padding is the card's bottom margin plus a further 44dp, so the last rows
            // can scroll clear of the card.
            viewBinding.recyclerView.updatePadding(
                bottom = navBarInsets.bottom + ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) + ViewUtils.dpToPx(44f)
            )
        }
        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The footer adapter is appended after the ranked rows in the same list.
            adapter = pagingHelper.createAdapter(userAdapter, null)
                .apply {
                    addAdapter(rankAdapter)
                }
            itemAnimator = FadeItemAnimator()
        }
        viewBinding.emptyView.EmptyStatusDelegate()
            .setReconnectListener { PageLoader.refresh(pagingHelper) }
            .reconnectWith(pagingHelper)
    }

    override fun createRefreshHelper(): RefreshController = RefreshController(viewBinding.refreshLayout)
        .apply {
            refreshListener = { PageLoader.refresh(pagingHelper) }
        }

    override fun createLazyDataHelper(): PagingConfig = PagingConfig({
        PageLoader.load(pagingHelper, this)
    })

    override fun loadPage(cursor: String?) {
        // Later pages continue numbering from the rows already shown. With 20 rows loaded, the
        // third entry of the next page gets rank 20 + 2 + 1 = 23.
        val offset = if (cursor.isNullOrEmpty()) {
            0
        } else {
            userAdapter.itemCount
        }
        val subscribe = CollectionRoleApi.getUserBoostLeaderboard(roleUuid, "total", cursor)
            .map { response ->
                val userMap = response.users.toUserMap()
                val userBoostMap = response.userBoostMap
                // the first page also carries the logged-in user's own rank
                if (cursor == null) {
                    selfBoost = null
                    if (UserSession.getInstance().isLoggedIn()) {
                        val rankIndex = response.currentUserBoostRank
                        val user = UserSession.getInstance().user
                        userMap[user?.uuid]?.let { profile ->
                            userBoostMap[profile.uuid]?.let {
                                selfBoost = RoleDetailLeaderBoardModel(
                                    profile,
                                    if (rankIndex != -1) rankIndex + 1 else rankIndex, it
                                )
                            }
                        }
                    }
                }
                // Users missing from either map are dropped, but the index still counts them, so
                // the remaining rows keep their page positions.
                val data = response.page.list.mapIndexedNotNull { index, uuid ->
                    userMap[uuid]?.let { profile ->
                        userBoostMap[profile.uuid]?.let {
                            RoleDetailLeaderBoardModel(
                                profile,
                                index + offset + 1,
                                it
                            )
                        }
                    }
                }
                PageResult(data, response.page.cursor, response.page.hasMore)
            }
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doFinally {
                pagingHelper.loadCompleted()
                refreshHelper.refreshLayout.refreshComplete()
            }
            .doOnEvent { _, _ ->
                lazyDataHelper.fetchCompleted()
            }
            .subscribeBy(
                onError = ErrorMessageHandler.wrapCallback { message -> PageLoader.showError(pagingHelper, message) },
                onSuccess = {
                    PageLoader.submitResult(pagingHelper, it)
                    if (pagingHelper.isRest()) {
                        updateSelfBoost()
                    }
                }
            )
        // Adding the request to disposables ties it to the base fragment's subscription lifecycle.
        disposables.add(subscribe)
    }

    /**
     * Either fills the own-rank card from selfBoost or hides the card when selfBoost is null.
     */
    private fun updateSelfBoost() {
        selfBoost?.also { item->
            viewBinding.selfBoostLayout.isVisible = true
            viewBinding.rankView.text = if (item.rankIndex == -1) {
                "-"
            } else {
                item.rankIndex.toString()
            }
            viewBinding.avatarView.setImageURI(
                ApiUrls.ImageUrls.buildIconUrl(
                    item.user.avatarUuid,
                    avatarSize
                )
            )
            // The boost count is narrowed to Int before it is formatted as a badge.
            viewBinding.countView.text = CountFormat.formatBadgeCount(item.boostCount.toInt())
        } ?: run {
            viewBinding.selfBoostLayout.isVisible = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Events are received only between onResume and onPause, so the list does not scroll in
        // response while it is in the background.
        EventBusHelper.registerSafely(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: RefreshEvent) {
        // Skipped during a refresh or a page load, so the list does not jump while new rows are
        // arriving.
        if (!refreshHelper.isRefreshing && !pagingHelper.isLoading()) {
            refreshHelper.scrollToTop()
            viewBinding.recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Read when the fragment is constructed, so App.context must already be available at that
     * point.
     */
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_20)

    companion object {
        // Puts the role uuid in the arguments under the same key that onViewCreated reads.
        fun newInstance(roleUuid: String): RoleDetailLeaderBoardFragment {
            return RoleDetailLeaderBoardFragment().apply {
                arguments = Bundle().apply { putString("bundle_uuid", roleUuid) }
            }
        }
    }
}
