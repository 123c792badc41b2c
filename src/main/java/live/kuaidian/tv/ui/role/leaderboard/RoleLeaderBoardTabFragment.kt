/*
 * Hosts the monthly and total leaderboard tabs, each backed by a child page fragment that is found
 * by its type tag. A tab is added on first use and then detached and re-attached on later
 * switches, so its state is kept. A deep link can pick a tab through a one-shot bundle stored in
 * the companion. That bundle is read when the view first starts and again on each app-link event.
 */
package live.kuaidian.tv.ui.role.leaderboard

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.LeaderBoardBinding
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.tools.feedback.OnceBundle
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.home.HomeViewModel
import live.kuaidian.tv.ui.web.WebViewActivity

class RoleLeaderBoardTabFragment : BaseFragment(R.layout.fragment_role_leader_board_tab) {

    private val viewBinding by viewBinding(LeaderBoardBinding::bind)
    private val viewModel: HomeViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the root by the status-bar height, even when the bar is hidden.
        ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsetsCompat ->
            viewBinding.root.updatePadding(
                top = windowInsetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            )
        }

        // Label order must match tagArray, because a clicked position is used as an index into it.
        viewBinding.tabLayout.setupData(arrayOf(
            "   " + App.context.getString(R.string.role_leaderboard_month_tab) + "   ",
            "   " + App.context.getString(R.string.role_leaderboard_total_tab) + "   "
        ))

        viewBinding.tabLayout.setOnTabClickListener { position ->
            selectTab(RoleLeaderBoardRepository.tagArray[position])
        }

        // Runs after the tab layout is set up, because showTab selects the tab item.
        attachInitialTab()

        // Lets a link that arrives while this screen exists switch the tab.
        viewModel.appLinkPathEvent.observe(viewLifecycleOwner) {
            selectTabFromPath()
        }

        viewBinding.leaderBoardTipsView.setOnClickListener {
            WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_BOOST_LEADERBOARD, false)
        }

        // Handles a link stored before the view started.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            selectTabFromPath()
        }
    }

    /**
     * Starts as monthly and changes only through showTab.
     */
    private var selectedTag = "monthly"
    /**
     * Detaches any restored fragment for a different tag, then attaches the selected one, all in
     * one transaction.
     */
    private fun attachInitialTab() {
        val transaction = childFragmentManager.beginTransaction()
        RoleLeaderBoardRepository.tagArray.forEach { tag ->
            if (tag != selectedTag) {
                childFragmentManager.findFragmentByTag(tag)
                    ?.takeIf { !it.isDetached }
                    ?.let { transaction.detach(it) }
            }
        }
        showTab(selectedTag, transaction)
        transaction.commitNowAllowingStateLoss()
    }

    private fun selectTab(tag: String) {
        // Re-selecting the current tab does nothing.
        if (selectedTag == tag) return
        val transaction = childFragmentManager.beginTransaction()
        showTab(tag, transaction)
        transaction.commitNowAllowingStateLoss()
    }

    private fun showTab(tag: String, transaction: FragmentTransaction): Boolean {
        // During attachInitialTab the tag equals selectedTag, so the same fragment is detached and
        // then re-attached in the same transaction.
        childFragmentManager.findFragmentByTag(selectedTag)?.also { transaction.detach(it) }
        val fragment = childFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            // Created once per tag; afterwards it is reused through attach.
            transaction.add(R.id.child_fragment_container, RoleLeaderBoardPageFragment.newInstance(tag), tag)
        } else {
            transaction.attach(fragment)
        }
        selectedTag = tag
        viewBinding.tabLayout.setCurrentItem(RoleLeaderBoardRepository.tagArray.indexOf(tag))
        // Unknown tags fall back to the monthly description.
        viewBinding.tabDescView.text = when (tag) {
            RoleLeaderBoardRepository.TYPE_MONTH -> App.context.getString(R.string.role_leaderboard_month_desc)
            RoleLeaderBoardRepository.TYPE_TOTAL -> App.context.getString(R.string.role_leaderboard_total_desc)
            else -> App.context.getString(R.string.role_leaderboard_month_desc)
        }
        return true
    }


    private fun selectTabFromPath() {
        // Stops without a pending bundle, URI or first path segment. For a path such as /total/x,
        // the first segment selects the total tab; any other first segment is ignored.
        val bundle = pendingArgs.takeBundle() ?: return
        val uri = bundle.getParcelable<Uri>("bundle_uri") ?: return
        val path = uri.pathSegments.firstOrNull() ?: return
        if (path == RoleLeaderBoardRepository.TYPE_MONTH) {
            selectTab(RoleLeaderBoardRepository.TYPE_MONTH)
        } else if (path == RoleLeaderBoardRepository.TYPE_TOTAL) {
            selectTab(RoleLeaderBoardRepository.TYPE_TOTAL)
        }
    }


    companion object {
        /**
         * Lives in the companion, so it is shared by all instances and can be set before this
         * fragment exists.
         */
        private val pendingArgs = OnceBundle()

        fun setPendingArgs(bundle: Bundle) {
            pendingArgs.onceBundle = bundle
        }
    }

}
