/*
 * Sets up a two-page pager whose tab badges follow the shared count view model: position 0 shows
 * commentCount and position 1 shows systemCount. A link arrives through the companion's
 * OnceBundle, which setSharedBundle fills. selectTabFromPath reads it both when the home view
 * model posts an app link event and when the view starts.
 */
package live.kuaidian.tv.ui.notify

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.TabPagerBinding
import live.kuaidian.tv.tools.feedback.OnceBundle
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.home.HomeViewModel
import live.kuaidian.tv.ui.home.tabs.TabPagerAdapter2

/**
 * The notification tab: the comment and system boxes, each tab with a badge while its box has
 * unread notifications. A `cruciotv://notification/<comment|system>` link picks the box.
 */
class NotifyTabFragment : BaseFragment(R.layout.fragment_notify_tab) {

    private val viewBinding by viewBinding(TabPagerBinding::bind)
    /**
     * Activity-scoped, so these are the same instances the home screen uses.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val notifyViewModel: NotifyCountViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScreenUtils.setStatusBarContentPadding(viewBinding.container)
        val pagerAdapter = TabPagerAdapter2(childFragmentManager)
        viewBinding.viewPager.adapter = pagerAdapter
        viewBinding.tabLayout.setCustomTabView(R.layout.item_home_tab, R.id.text_view)
        viewBinding.tabLayout.setViewPager(viewBinding.viewPager)

        // Positions 0 and 1 must match the adapter's page order and the path mapping in
        // selectTabFromPath.
        notifyViewModel.commentCount.observe(viewLifecycleOwner) { updateNotifyCount(pagerAdapter, 0, it) }
        notifyViewModel.systemCount.observe(viewLifecycleOwner) { updateNotifyCount(pagerAdapter, 1, it) }

        homeViewModel.appLinkPathEvent.observe(viewLifecycleOwner) {
            selectTabFromPath()
        }
        // Also checked on start, for a link that came before this view existed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            selectTabFromPath()
        }
    }

    private fun updateNotifyCount(pagerAdapter: TabPagerAdapter2, position: Int, count: Int?) {
        // The tab's info entry is updated in place and then passed to the tab layout to redraw
        // that tab's badge. A null count shows as 0.
        val tabInfo = pagerAdapter.infoList[position]
        tabInfo.notifyCount = count ?: 0
        viewBinding.tabLayout.updateNotifyCount(position, tabInfo)
    }

    private fun selectTabFromPath() {
        // Taken once, so a link switches the box at most one time.
        val bundle = sharedBundle.takeBundle() ?: return
        // A bundle without a bundle_uri Uri has already been taken, so it is used up and ignored.
        val uri = bundle.getParcelable<Uri>("bundle_uri") ?: return
        // Only the first path segment is checked. Any other value leaves the current page
        // unchanged.
        when (uri.pathSegments.firstOrNull()) {
            "comment" -> viewBinding.viewPager.currentItem = 0
            "system" -> viewBinding.viewPager.currentItem = 1
        }
    }

    companion object {
        /**
         * Shared through the companion, so a link handled before this fragment exists is still
         * seen when it is shown.
         */
        private val sharedBundle = OnceBundle()

        fun setSharedBundle(bundle: Bundle) {
            sharedBundle.onceBundle = bundle
        }
    }
}
