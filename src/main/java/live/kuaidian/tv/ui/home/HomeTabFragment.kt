/*
 * Shows the home tab's category pager, first from the repository's local tab list and then from
 * the network list, which is requested only after the first list succeeds. showTabs is the single
 * place tabList changes. The page-change listener records the selected category uuid so that a
 * rebuilt pager can return to it. A fragment-scoped toolbar view model carries the banner colour
 * and toolbar alpha from the child pages. EventBus registration spans onResume to onPause, and all
 * Rx subscriptions are cleared in onDestroyView.
 */
package live.kuaidian.tv.ui.home

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.eventbus.EventBusHelper
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.HomeLayoutBinding
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.event.AppLinkEvent
import live.kuaidian.tv.event.LeaderBoardEvent
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.event.ShowLandingEvent
import live.kuaidian.tv.event.ShowProfileEvent
import live.kuaidian.tv.model.category.Category
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.feed.FeedToolbarViewModel
import live.kuaidian.tv.ui.home.tabs.TabPagerAdapter
import live.kuaidian.tv.ui.leaderboard.LeaderboardFragment
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.search.SearchActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home tab: a search entry and one [live.kuaidian.tv.ui.feed.FeedCollectionFragment] per
 * category. The cached (or built-in) tab list shows first, then the server's list replaces it.
 * The feed pages post their taps as events, which are handled here while the tab is resumed.
 */
class HomeTabFragment : BaseFragment(R.layout.fragment_home_tab) {

    private val viewBinding by viewBinding(HomeLayoutBinding::bind)

    /**
     * Scoped to this fragment; every feed page reads it through requireParentFragment().
     */
    private val toolbarViewModel: FeedToolbarViewModel by viewModels()

    private val repository = HomeTabRepository()
    /**
     * Holds both tab loads so onDestroyView can drop them. clear, unlike dispose, leaves the
     * composite usable, so a recreated view can add new loads while this field lives on with the
     * fragment.
     */
    private val disposables = CompositeDisposable()

    /**
     * Categories in pager order. It is empty until the first successful load, which forces the
     * next showTabs to rebuild the pager.
     */
    private var tabList: List<Category> = emptyList()
    /**
     * Uuid of the page the user last selected. It stays null until a page change, so the first
     * build falls back to the entrance index.
     */
    private var selectedUuid: String? = null
    /**
     * Login state when the last tab request was made; onResume compares the current state against
     * it.
     */
    private var loggedIn = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScreenUtils.setStatusBarContentPadding(viewBinding.toolbarLayout)
        viewBinding.tabLayout.setCustomTabView(R.layout.item_home_tab, R.id.text_view)
        viewBinding.searchView.setOnClickListener {
            SearchActivity.startActivity(requireActivity(), null)
        }
        viewBinding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // getOrNull returns null instead of throwing when the position is outside the
                // list.
                selectedUuid = tabList.getOrNull(position)?.uuid
            }
        })
        // Child feed pages write these values. Observing with viewLifecycleOwner stops the updates
        // once this view is gone.
        toolbarViewModel.bannerBackgroundColorChanged.observe(viewLifecycleOwner) {
            viewBinding.bannerToolbarBackgroundView.setBackgroundColor(it)
        }
        toolbarViewModel.floatToolbarAlpha.observe(viewLifecycleOwner) {
            viewBinding.toolbarBackgroundView.alpha = it
        }

        // Reset because a recreated view starts with a pager that has no adapter. The first
        // showTabs must rebuild it even though the fragment kept the old list.
        tabList = emptyList()
        loggedIn = UserSession.instance.isLoggedIn()
        // Errors are ignored, which leaves the pager empty. The network fetch starts only after
        // the first list is shown, so its result always arrives second and replaces it.
        disposables.add(
            repository.loadHomeTabs()
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(onError = {}, onSuccess = {
                    showTabs(it)
                    loadNetworkTabs()
                })
        )
    }

    /**
     * Also called from onResume after a login change. A failure keeps whatever tabs are already
     * shown.
     */
    private fun loadNetworkTabs() {
        disposables.add(
            repository.loadNetworkTabs()
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(onError = {}, onSuccess = ::showTabs)
        )
    }

    /**
     * The same categories in the same order keep the pages and only update the count badges; any
     * other list rebuilds the pager, staying on the selected category when it is still there.
     */
    private fun showTabs(data: HomeTabRepository.HomeTabData) {
        val newList = data.tabList
        // Only the uuids are compared, in order. For example, [a,b,c] against [a,b,c] takes this
        // path even if titles or counts changed, while [a,c,b] rebuilds the pager.
        if (tabList.isNotEmpty() && newList.map { it.uuid } == tabList.map { it.uuid }) {
            // Receives both the new list and the previous one, before tabList is replaced.
            viewBinding.tabLayout.updateCountVisibility(newList, tabList)
            tabList = newList
            return
        }
        // Example: a selected uuid b and a new list [x,b,y] give index 1. If b is gone, or nothing
        // was selected, indexOfFirst returns -1 and the repository's entranceIndex is used.
        val index = newList.indexOfFirst { it.uuid == selectedUuid }.takeIf { it >= 0 } ?: data.entranceIndex
        // Assigned before setCurrentItem, because that call can fire onPageSelected, which reads
        // tabList to record the selected uuid.
        tabList = newList
        // A new adapter replaces every page. childFragmentManager keeps the pages owned by this
        // fragment.
        viewBinding.viewPager.adapter = TabPagerAdapter(childFragmentManager, newList)
        viewBinding.viewPager.setCurrentItem(index, false)
        // Bound only after the new adapter is in place, so the strip builds its tabs from the new
        // list.
        viewBinding.tabLayout.setViewPager(viewBinding.viewPager)
        // After a rebuild there is no earlier list to compare against, so the new list is passed
        // for both arguments.
        viewBinding.tabLayout.updateCountVisibility(newList, newList)
    }

    override fun onResume() {
        super.onResume()
        EventBusHelper.registerSafely(this)
        // The subscription tab's count depends on the account, so the tabs are fetched again
        // after a login or logout.
        val nowLoggedIn = UserSession.instance.isLoggedIn()
        if (loggedIn != nowLoggedIn) {
            // Updated before fetching, so later resumes in the same state do not fetch again.
            loggedIn = nowLoggedIn
            loadNetworkTabs()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume. Events posted while another screen is in front
        // are not handled by this fragment.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        // Cleared before super, so a pending tab load cannot reach showTabs after the binding's
        // view is gone.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Every handler runs on the main thread, because each one starts a screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCollectionEvent(event: ShowCollectionEvent) {
        CollectionDetailActivity.startActivity(this, event.collectionComposite)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCollectionLeaderBoardEvent(event: LeaderBoardEvent) {
        LeaderboardFragment.start(requireActivity(), event.uuid)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showProfileEvent(event: ShowProfileEvent) {
        ProfileFragment.launch(requireActivity(), event.uuid)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showLandingEvent(event: ShowLandingEvent) {
        LandingActivity.start(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun appLinkEvent(event: AppLinkEvent) {
        // The event's action string is parsed as a URI and handed to DeepLinkRouter.
        DeepLinkRouter.handle(requireActivity(), Uri.parse(event.action))
    }
}
