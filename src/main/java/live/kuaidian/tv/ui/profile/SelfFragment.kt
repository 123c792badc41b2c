/*
 * Shows the current user's own profile screen: a header, a tabbed pager, a toolbar whose name
 * fades in as the app bar collapses, a one-time battery guide overlay and, in safe mode, a child
 * fragment over the content. A CurrentUserProfileLoader is made in onCreate. onViewCreated first
 * renders whatever the loader already holds. Each onResume reloads it on an IO thread and
 * refreshes tabs and header on the main thread. The user uuid is pushed into an activity-scoped
 * view model, and an EventBus subscription is kept only between onResume and onPause to open
 * collection details.
 */
package live.kuaidian.tv.ui.profile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.plusAssign
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.eventbus.EventBusHelper
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.os.hasViewLifecycleOwner
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.ProfileMainBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.lifecycle.setIfChanged
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.profile.component.ProfileHeaderComponent
import live.kuaidian.tv.ui.profile.editor.ProfileEditorFragment
import live.kuaidian.tv.ui.profile.follows.UserFollowFragment
import live.kuaidian.tv.ui.profile.role.RoleFollowPageFragment
import live.kuaidian.tv.ui.profile.safemode.ProfileSafeModeFragment
import live.kuaidian.tv.ui.profile.viewmodel.ProfileViewModel
import live.kuaidian.tv.ui.setting.SettingFragment
import live.kuaidian.tv.ui.web.WebViewActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelfFragment : BaseFragment(R.layout.fragment_self) {
    private val viewBinding by viewBinding(ProfileMainBinding::bind)
    private val viewModel: ProfileViewModel by activityViewModels()
    /**
     * Created in onCreate, so it exists before any view callback reads it. The header click
     * listeners and both update methods read it at the time they run, not at bind time.
     */
    private lateinit var repository: CurrentUserProfileLoader
    /**
     * Assigned only in onGuideInflated; showGuideAnimation reads it and is only scheduled from
     * there, so it is never read before assignment.
     */
    private lateinit var guideView: View
    /**
     * Survives adapter rebuilds so updateTabs can restore the page; it is reset to 0 when it no
     * longer fits the tab count.
     */
    private var selectedTab: Int = 0
    /**
     * Null until the first updateTabs call; kept across view recreation, while each new ViewPager
     * starts with no adapter.
     */
    private var pagerAdapter: ProfilePagerAdapter? = null
    /**
     * Holds the profile loads started in onResume and is cleared in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    /**
     * Lazy so the callbacks are built once, on first bind. Avatar and name taps open the editor
     * for a logged-in user and the landing screen otherwise.
     */
    private val headerComponent by lazy {
        ProfileHeaderComponent(object : ProfileHeaderComponent.Callbacks() {
            override val avatarClickListener = { _: View, _: String?, _: Int ->
                if (UserSession.getInstance().isLoggedIn()) {
                    ProfileEditorFragment.start(requireActivity())
                } else {
                    LandingActivity.start(this@SelfFragment)
                }
            }

            override val nameClickListener = View.OnClickListener {
                if (UserSession.getInstance().isLoggedIn()) {
                    ProfileEditorFragment.start(requireActivity())
                } else {
                    LandingActivity.start(this@SelfFragment)
                }
            }

            // The count taps pass repository.userUuid as read at click time, so they follow the
            // latest loaded user.
            override val followCountListener = View.OnClickListener {
                UserFollowFragment.startFromLink(requireActivity(), repository.userUuid)
            }

            override val fansCountListener = View.OnClickListener {
                UserFollowFragment.start(requireActivity(), repository.userUuid)
            }

            override val roleFollowCountListener = View.OnClickListener {
                RoleFollowPageFragment.start(requireActivity(), repository.userUuid)
            }
        })
    }
    private val scrollOffsetStart: Int
    private val scrollOffsetEnd: Int

    /**
     * Resources come from App.context because the fragment is not attached during construction,
     * and requireContext would throw there.
     */
    init {
        val context = App.context
        scrollOffsetStart = ViewUtils.getDimensionPixelSizeById(context, R.dimen.profile_header_scroll_offset_start)
        scrollOffsetEnd = ViewUtils.getDimensionPixelSizeById(context, R.dimen.profile_header_scroll_offset_end)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = CurrentUserProfileLoader()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is activity-scoped, so this uuid outlives the fragment's view and is
        // shared with other activityViewModels users in the same activity.
        viewModel.currentUserUuid.setIfChanged(repository.userUuid)

        // The status bar's top inset becomes the top margin of both the coordinator and the
        // toolbar. getInsetsIgnoringVisibility still reports a height while the bar is hidden, so
        // the layout does not jump.
        ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsetsCompat ->
            val topInsets = windowInsetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            viewBinding.coordinatorLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = topInsets
            }
            viewBinding.toolbarLayout.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = topInsets
            }
        }

        with(headerComponent) {
            // Binds to viewLifecycleOwner so header observers stop when the view is destroyed, not
            // when the fragment is.
            bind(this@SelfFragment.viewBinding.profileHeader, viewLifecycleOwner)
        }

        viewBinding.apply {
            toolbarLayout.apply {
                // The !! asserts these toolbar views exist in the inflated layout; a layout
                // without them throws here.
                setting!!.setOnClickListener(::openSettings)
                boostBatteryView!!.setOnClickListener(::openBatteryGuide)
                profileEdit!!.setOnClickListener(::openProfileEditor)
            }
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appbar, verticalOffset ->
                updateToolbarAlpha(appbar, verticalOffset)
            })

            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    selectedTab = position
                }
            })
        }

        // Renders from the loader's current data right away, before the onResume reload finishes.
        updateHeader(repository)
        updateTabs(repository)

        val safeMode = ConstantRepository.constant.safeMode

        viewBinding.appBarLayout.getChildAt(0).run {
            updateLayoutParams<AppBarLayout.LayoutParams> {
                // Outside safe mode the header scrolls away but stops at its collapsed height; in
                // safe mode it does not scroll at all.
                scrollFlags = if (!safeMode) {
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                            AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                } else {
                    AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
                }
            }
        }

        // Safe mode attaches the child fragment with a fast cross-fade; otherwise any attached
        // instance is detached, so a mode change takes effect on view recreation.
        with(childFragmentManager.bindingsFor()) {
            if (safeMode) {
                attach(FragmentNavigator.forClass(R.id.safe_mode_fragment_container, requireContext().classLoader,
                        ProfileSafeModeFragment::class.java).withAnimations(Transitions.FAST_CROSS_FADE))
            } else {
                detachClass(ProfileSafeModeFragment::class.java)
            }
        }

        // The flag is saved before the guide shows, so the guide appears at most once even if the
        // user leaves mid-animation.
        if (!MmkvStore.getBoolean("battery_guide")) {
            MmkvStore.setBoolean("battery_guide", true)
            viewBinding.guideMaskView.visibility = View.VISIBLE
            viewBinding.guideViewStub.apply {
                setOnInflateListener { _, inflated -> onGuideInflated(inflated) }
            }.inflate()

            // Timeline: the guide starts moving at 1400 ms, moves for 600 ms, then fades from 2600
            // ms to 2800 ms. The mask fades from 2400 ms to 2600 ms, then is set GONE only if the
            // view still exists.
            viewBinding.guideMaskView.animate().alpha(0f).setStartDelay(2400).setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (hasViewLifecycleOwner()) {
                            viewBinding.guideMaskView.visibility = View.GONE
                        }
                    }
                })
        }
    }

    private fun onGuideInflated(inflated: View) {
        // Looks the guide up by the stub's inflatedId; the !! throws if the inflated layout lacks
        // that id.
        guideView = inflated.findViewById<View>(viewBinding.guideViewStub.inflatedId)!!

        guideView.findViewById<SimpleDraweeView>(R.id.guide_image_view)!!.apply {
            // Passing the old controller lets Fresco reuse it. Auto-play runs the animated webp
            // from app assets.
            controller = (Fresco.newDraweeControllerBuilder()
                .setOldController(controller) as PipelineDraweeControllerBuilder)
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("asset:///role/ic_boost_battery_guide.webp"))
                .build()
        }

        guideView.postDelayed({ showGuideAnimation() }, 1400)
    }

    private fun showGuideAnimation() {
        // Runs after a delay, so it does nothing once the view is destroyed.
        if (hasViewLifecycleOwner()) {
            TransitionManager.beginDelayedTransition(viewBinding.root, TransitionSet().apply {
                ordering = TransitionSet.ORDERING_SEQUENTIAL
                addTransition(ChangeBounds().apply { duration = 600 })
            })

            // Cloning the root's constraints and pinning all four guide edges to guideTargetView
            // makes the pending ChangeBounds animate the guide onto the target.
            ConstraintSet().apply {
                clone(viewBinding.root)
                connect(guideView.id, ConstraintSet.LEFT, viewBinding.guideTargetView.id, ConstraintSet.LEFT)
                connect(guideView.id, ConstraintSet.RIGHT, viewBinding.guideTargetView.id, ConstraintSet.RIGHT)
                connect(guideView.id, ConstraintSet.TOP, viewBinding.guideTargetView.id, ConstraintSet.TOP)
                connect(guideView.id, ConstraintSet.BOTTOM, viewBinding.guideTargetView.id, ConstraintSet.BOTTOM)
                applyTo(viewBinding.root)
            }

            guideView.animate().setStartDelay(600).alpha(0f).setDuration(200)
                .start()
        }
    }

    private fun openSettings(v: View) {
        FragmentLauncher.startFragment(requireActivity(),
                SettingFragment::class.java.name, BaseActivity.createExtras(1), null)
    }

    private fun openBatteryGuide(v: View) {
        // With no loaded user, the battery page is not opened and the landing screen is shown
        // instead.
        if (repository.targetUser == null) {
            LandingActivity.start(this)
            return
        }

        WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_TV_BATTERY, true)
    }

    private fun openProfileEditor(v: View) {
        ProfileEditorFragment.start(requireActivity())
    }

    private fun updateToolbarAlpha(appbar: AppBarLayout, verticalOffset: Int) {
        if (!hasViewLifecycleOwner()) {
            return
        }

        // Example: scrollOffsetStart 100, scrollOffsetEnd 300, verticalOffset -200: absOffset 200
        // >= 100 and -200 < 300, so alpha = (200 - 100) / 200 = 0.5. An offset below 100 leaves
        // alpha at 0.
        var alpha = 0f
        val absOffset = Math.abs(verticalOffset)

        if (absOffset >= scrollOffsetStart) {
            if (verticalOffset < scrollOffsetEnd) {
                alpha = (absOffset - scrollOffsetStart).toFloat() / (scrollOffsetEnd - scrollOffsetStart)
            } else {
                alpha = 0f
            }
        }

        viewBinding.toolbarLayout.profileNameView.alpha = alpha
    }

    override fun onResume() {
        super.onResume()

        EventBusHelper.registerSafely(this)

        // Re-publishes the uuid when the loader reports a different current user since the last
        // check.
        if (repository.isCurrentUserChanged()) {
            viewModel.currentUserUuid.setIfChanged(repository.userUuid)
        }

        // Loads on an IO thread and delivers on the main thread. Errors become a toast; success
        // refreshes tabs, then header. Each resume adds one more subscription to disposables.
        disposables += repository.loadProfile()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) {
                updateTabs(repository)
                updateHeader(repository)
            }
    }

    override fun onPause() {
        super.onPause()

        // Pairs with the registration in onResume, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes pending loads so their callbacks cannot touch the destroyed binding.
        disposables.clear()
    }

    private fun updateHeader(repository: CurrentUserProfileLoader) {
        // Shows an empty name when no user is loaded.
        viewBinding.toolbarLayout.profileNameView.text = repository.targetUser?.name ?: ""
        headerComponent.bindUser(repository.targetUser, repository.userInviteCode)
        headerComponent.updatePlayCount(repository.hasPgcCollections, repository.totalPlayCount)
    }

    private fun updateTabs(repository: CurrentUserProfileLoader) {
        var adapter = pagerAdapter
        // The tab set depends on whether the user has pgc collections.
        val tabs = when (repository.hasPgcCollections) {
            true -> ProfilePagerAdapter.selfTabWithPgc
            else -> ProfilePagerAdapter.selfTab
        }

        // The adapter is rebuilt only when the tab set changes. Otherwise it is reattached when
        // the ViewPager lacks it, as happens with a new view after onDestroyView.
        if (adapter == null || !adapter.hasSameTabs(tabs)) {
            adapter = ProfilePagerAdapter(tabs, childFragmentManager).also { pagerAdapter = it }
            viewBinding.viewPager.adapter = adapter
            viewBinding.tabLayout.setViewPager(viewBinding.viewPager)
        } else if (viewBinding.viewPager.adapter != adapter) {
            viewBinding.viewPager.adapter = adapter
            viewBinding.tabLayout.setViewPager(viewBinding.viewPager)
        }

        // Example: selectedTab 2 with a new two-tab set gives count 2, so the pager falls back to
        // page 0.
        if (selectedTab >= adapter.count) {
            selectedTab = 0
        }

        viewBinding.viewPager.currentItem = selectedTab
    }

    /**
     * Delivered on the main thread, so starting the activity directly is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCollectionEvent(event: ShowCollectionEvent) {
        CollectionDetailActivity.startActivity(this, event.collectionComposite)
    }
}
