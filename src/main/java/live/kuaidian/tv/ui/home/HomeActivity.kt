package live.kuaidian.tv.ui.home

import android.content.Context
import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.Uri
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.push.PushManager
import li.etc.skycommons.eventbus.EventBusHelper
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivityHomeBinding
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.event.NotifyCountUpdateEvent
import live.kuaidian.tv.network.api.NotifyApi
import live.kuaidian.tv.tools.feedback.OnceBundle
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.greenmode.page.GreenModePageFragment
import live.kuaidian.tv.ui.greenmode.password.dialog.GreenModeOpenDialog
import live.kuaidian.tv.ui.notify.NotifyCountViewModel
import live.kuaidian.tv.ui.notify.NotifyTabFragment
import live.kuaidian.tv.ui.profile.SelfFragment
import live.kuaidian.tv.ui.role.leaderboard.RoleLeaderBoardTabFragment
import live.kuaidian.tv.ui.setting.dialog.PushRemindDialog
import live.kuaidian.tv.ui.update.AppUpdateHelper
import live.kuaidian.tv.view.tablayout.HomeFragmentTabHost
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {

    private val homeViewModel by viewModels<HomeViewModel>()
    private val notifyViewModel by viewModels<NotifyCountViewModel>()
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityHomeBinding.inflate(layoutInflater)
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        private var lastBackPressTime = 0L

        override fun handleOnBackPressed() {
            // A first press, or one more than 2000 ms after the last, only shows a toast and
            // records the time; a second press within 2000 ms finishes the activity.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                Toaster.showToast(R.string.finish_toaster)
                lastBackPressTime = System.currentTimeMillis()
                return
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        WindowStyler.setSystemBars(
            window,
            navBarColor = ContextCompat.getColor(this, R.color.v1_window_background)
        )
        // Only the bottom padding follows the navigation bar inset; the other sides keep their
        // current padding.
        ViewAnimations.setInsetsListener(binding.root) { v, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(
                /* left = */ v.paddingLeft,
                /* top = */ v.paddingTop,
                /* right = */ v.paddingRight,
                /* bottom = */ navInsets.bottom
            )
        }
        notifyViewModel.notifyCountChanged.observe(this, ::updateNotifyBadge)
        // In green mode the tabs, app links, push reminder and guide are all skipped; only the
        // update prompts run, the release-candidate one only when no stable update was shown.
        if (UserSession.getInstance().isGreenMode()) {
            updateGreenMode(true)
            if (!AppUpdateHelper.tryShowStableUpdate(this)) {
                AppUpdateHelper.tryShowRcUpdate(this)
            }
            return
        }
        setupTabs()
        handleAppLink()

        if (!AppUpdateHelper.tryShowStableUpdate(this)) {
            // Push reminder: skipped if the dialog is already showing or push is allowed;
            // otherwise shown at most 5 times, at least 3 days apart (3 * 24 * 60 * 60 * 1000 =
            // 259,200,000 ms).
            val shown = when {
                DialogUtils.isDialogShowing(
                    PushRemindDialog::class.java,
                    supportFragmentManager
                ) -> true
                else -> {
                    val push = PushManager.getInstance(App.context)
                    when {
                        push.isAllowPush -> false
                        else -> {
                            val lastRemindTime = MmkvStore.getLong(
                                "setting_push_remind_timestamp"
                            )
                            val maxRemindCount = MmkvStore.getInt(
                                "setting_push_remind_count"
                            )
                            // An unset timestamp reads as a small value, so on a first launch the
                            // interval check passes and the count starts from the stored default.
                            if (maxRemindCount < 5 && System.currentTimeMillis() - lastRemindTime > 3 * 24 * 60 * 60 * 1000L) {
                                DialogUtils.showDialog(
                                    PushRemindDialog(),
                                    PushRemindDialog::class.java,
                                    supportFragmentManager,
                                    false
                                )
                                // Count and timestamp are written right after the dialog is shown,
                                // so the limits hold even if the user dismisses it at once.
                                MmkvStore.setInt(
                                    "setting_push_remind_count",
                                    maxRemindCount + 1
                                )
                                MmkvStore.setLong(
                                    "setting_push_remind_timestamp",
                                    System.currentTimeMillis()
                                )
                                true
                            } else {
                                false
                            }
                        }
                    }
                }
            }

            // Evaluation short-circuits: the green mode guide is considered only when the push
            // reminder was not shown, so at most one of the two appears per launch.
            val anyDialogShown = shown || DialogUtils.isDialogShowing(
                GreenModeOpenDialog::class.java,
                supportFragmentManager
            ) || run {
                val now = System.currentTimeMillis()
                val lastShownTime = MmkvStore.getLong(
                    "green_mode_guide_shown_time"
                )
                // Guide interval is five days: 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms since the
                // last stored show time.
                val shouldShow =
                    now - lastShownTime > 5L * 24 * 60 * 60 * 1000L
                if (shouldShow) {
                    DialogUtils.showDialog(
                        GreenModeOpenDialog(),
                        GreenModeOpenDialog::class.java,
                        supportFragmentManager,
                        false
                    )
                    MmkvStore.setLong(
                        "green_mode_guide_shown_time",
                        now
                    )
                    true
                } else {
                    false
                }
            }
            // The second update prompt only appears when no other dialog was shown
            if (!anyDialogShown) {
                AppUpdateHelper.tryShowRcUpdate(this)
            }
        }

    }

    /**
     * Logged-out users get zero counts without a network call, so the badge is hidden.
     */
    private fun refreshUnreadCounts() {
        if (!UserSession.getInstance().isLoggedIn()) {
            notifyViewModel.commentCount.value = 0
            notifyViewModel.systemCount.value = 0
            return
        }
        // Any request still in flight is disposed first, so an older response cannot overwrite a
        // newer one when resume and events overlap.
        unreadDisposable?.dispose()
        val disposable = NotifyApi.getUnreadCounts()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(
                onError = {},
                onSuccess = {
                    notifyViewModel.commentCount.value = it.commentCount
                    notifyViewModel.systemCount.value = it.systemCount
                }
            )
        unreadDisposable = disposable
        // Also kept in the composite so onDestroy disposes it.
        disposables.add(disposable)
    }

    private var unreadDisposable: Disposable? = null
    private val disposables = CompositeDisposable()

    private fun setupTabs() {
        // Vertical gradient from top to bottom: fully transparent at 0, half alpha at 35%, opaque
        // at the bottom, all on the same base color.
        binding.tabLayout.root.background = PaintDrawable().apply {
            shape = RectShape()
            shaderFactory = object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader {
                    return LinearGradient(
                        /* x0 = */ 0f,
                        /* y0 = */ 0f,
                        /* x1 = */ 0f,
                        /* y1 = */ height.toFloat(),
                        /* colors = */ intArrayOf(
                            0x101010,
                            0x80101010.toInt(),
                            0xFF101010.toInt(),
                        ),
                        /* positions = */ floatArrayOf(.0f, .35f, 1f),
                        /* tile = */ Shader.TileMode.CLAMP
                    )
                }
            }
        }
        binding.tabLayout.root.setup(
            supportFragmentManager, binding.fragmentContainer.id
        ).apply {
            addTab(
                HomeFragmentTabHost.TabInfo(
                    R.id.home_navigation_home_button,
                    HomeTabFragment::class.java,
                    null,
                )
            )
            addTab(
                HomeFragmentTabHost.TabInfo(
                    R.id.home_navigation_discovery_button,
                    RoleLeaderBoardTabFragment::class.java,
                    null,
                )
            )
            addTab(
                HomeFragmentTabHost.TabInfo(
                    R.id.home_navigation_notification_button,
                    NotifyTabFragment::class.java,
                    null,
                )
            )
            addTab(
                HomeFragmentTabHost.TabInfo(
                    R.id.home_navigation_self_button,
                    SelfFragment::class.java,
                    null,
                )
            )
            // Tabs for the profile and notifications require a login; the tab change is refused
            // and the landing screen is opened instead.
            allowTabChangedListener = setAllowTabChangedListener@{
                when (it) {
                    R.id.home_navigation_self_button,
                    R.id.home_navigation_notification_button -> {
                        if (!UserSession.getInstance().isLoggedIn()) {
                            startActivity(LandingActivity.createIntent(this@HomeActivity))
                            return@setAllowTabChangedListener false
                        }
                    }
                }
                return@setAllowTabChangedListener true
            }
            tabChangeListener = {
                animateTabIndicator(it)
            }
            // Tapping the already selected home, discovery or notification tab posts its id as a
            // refresh request; the profile tab has no refresh.
            sameTabClickedListener = {
                when (it) {
                    R.id.home_navigation_discovery_button,
                    R.id.home_navigation_home_button,
                    R.id.home_navigation_notification_button -> {
                        homeViewModel.refreshEvent.setValue(it)
                    }
                }
            }
        }
        // Home is selected last, after every tab and listener is registered, so the listeners also
        // see this first selection.
        binding.tabLayout.root.setCurrentTab(R.id.home_navigation_home_button)
    }

    private fun handleAppLink() {
        // The launch bundle is taken once, so the same link is not handled again on a later
        // onCreate or onNewIntent.
        val bundle = launchData.takeBundle() ?: return
        val uri = bundle.getParcelable<Uri>("bundle_uri") ?: return

        // Unknown hosts are ignored and the current tab is kept.
        when (uri.host) {
            "home" -> {
                binding.tabLayout.root.setCurrentTab(R.id.home_navigation_home_button)
            }

            "notification" -> {
                // Arguments are stored before the tab switch so the target fragment can read them
                // when it is shown or already visible.
                NotifyTabFragment.setSharedBundle(bundle)
                homeViewModel.appLinkPathEvent.call()
                binding.tabLayout.root.setCurrentTab(R.id.home_navigation_notification_button)
            }

            "role_leaderboard" -> {
                RoleLeaderBoardTabFragment.setPendingArgs(bundle)
                homeViewModel.appLinkPathEvent.call()
                binding.tabLayout.root.setCurrentTab(R.id.home_navigation_discovery_button)
            }
        }
    }

    /**
     * Switches between the green mode page and the normal tab content; each branch only acts when
     * the container is in the opposite state, so repeated calls with the same value do nothing.
     */
    private fun updateGreenMode(isOpen: Boolean) {
        val fragmentNavigator = supportFragmentManager.bindingsFor()
        if (isOpen && fragmentNavigator.isFragmentMissing(binding.homeGreenModeContainer.id)) {
            fragmentNavigator.attach(
                FragmentNavigator.forClass(
                    containerId = binding.homeGreenModeContainer.id,
                    classLoader = this@HomeActivity.classLoader,
                    fragmentClass = GreenModePageFragment::class.java
                )
            )
            // The normal tab fragment is removed so only the green mode page stays attached.
            fragmentNavigator.removeById(binding.fragmentContainer.id)
        } else if (!isOpen && !fragmentNavigator.isFragmentMissing(binding.homeGreenModeContainer.id)) {
            // Tabs are built here if green mode was on at onCreate and setupTabs never ran.
            if (binding.tabLayout.root.isTabEmpty()) {
                setupTabs()
            } else {
                binding.tabLayout.root.setCurrentTab(R.id.home_navigation_home_button)
            }
            fragmentNavigator.removeById(binding.homeGreenModeContainer.id)
        }
    }

    override fun onResume() {
        super.onResume()
        EventBusHelper.registerSafely(this)
        // Unread counts are not fetched while green mode is on.
        if (UserSession.getInstance().isGreenMode()) {
            return
        }
        refreshUnreadCounts()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Green mode may have changed since the activity was created, so the content is switched
     * before any link is handled; links are ignored in green mode.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val isOpen = UserSession.getInstance().isGreenMode()
        updateGreenMode(isOpen)
        if (isOpen) {
            return
        }
        handleAppLink()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun notifyCountUpdateEvent(event: NotifyCountUpdateEvent) {
        refreshUnreadCounts()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * The show flag is not used; visibility is recomputed from the view model's visible count.
     */
    private fun updateNotifyBadge(show: Boolean) {
        binding.tabLayout.notificationCountView.isVisible =
            notifyViewModel.getVisibleCount() > 0
    }

    private fun animateTabIndicator(targetId: Int) {
        val duration = 200L
        val root = binding.tabLayout.navigationLayout
        val transition = AutoTransition().apply {
            setDuration(duration)
        }

        // Must be called before the constraints change so the transition animates the indicator's
        // move to the target tab.
        TransitionManager.beginDelayedTransition(root, transition)

        val set = ConstraintSet().apply {
            clone(binding.tabLayout.navigationLayout)
            // Pinning both left and right edges to the target tab centers the indicator under it
            // and matches its width.
            connect(
                binding.tabLayout.indicatorView.id,
                ConstraintSet.LEFT,
                targetId,
                ConstraintSet.LEFT
            )
            connect(
                binding.tabLayout.indicatorView.id,
                ConstraintSet.RIGHT,
                targetId,
                ConstraintSet.RIGHT
            )
        }
        set.applyTo(binding.tabLayout.navigationLayout)
    }

    companion object {
        private var launchData: OnceBundle = OnceBundle()

        /**
         * The bundle goes into a shared static holder rather than the intent; CLEAR_TOP brings an
         * existing instance forward, which then reads it in onNewIntent.
         */
        fun startActivity(context: Context, bundle: Bundle?) {
            launchData.onceBundle = bundle
            val intent = Intent(context, HomeActivity::class.java).apply {
                putExtra(
                    "BaseActivity.INTENT_ANIMATION_TYPE",
                    5
                )
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }
    }

}
