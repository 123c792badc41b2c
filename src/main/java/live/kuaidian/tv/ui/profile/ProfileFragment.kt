/*
 * Shows a user's profile screen. The target user comes from the fragment arguments through a
 * ProfileLoader, which loads the profile off the main thread; on success the toolbar name, the
 * header component and a pager of tabs are filled in on the main thread. Header callbacks open the
 * large avatar view and the follow, fans and role-follow pages for the loader's user uuid.
 * Scrolling the app bar fades the toolbar name in, while safe mode pins the header and attaches
 * its own child fragment. An event bus subscription, live only between resume and pause, opens
 * collection detail pages.
 */
package live.kuaidian.tv.ui.profile

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.eventbus.EventBusHelper
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.os.hasViewLifecycleOwner
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.binding.ProfileLayoutBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.lifecycle.setIfChanged
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.media.LargePhotoActivity
import live.kuaidian.tv.ui.profile.component.ProfileHeaderComponent
import live.kuaidian.tv.ui.profile.follows.UserFollowFragment
import live.kuaidian.tv.ui.profile.role.RoleFollowPageFragment
import live.kuaidian.tv.ui.profile.safemode.ProfileSafeModeFragment
import live.kuaidian.tv.ui.profile.viewmodel.ProfileViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileFragment : BaseFragment(R.layout.fragment_profile) {

    /**
     * Scoped to the hosting activity, so the uuid published in onViewCreated is shared with the
     * activity's other fragments.
     */
    private val viewModel: ProfileViewModel by activityViewModels()

    /**
     * Built in onCreate from the arguments. The load and every header listener read it, so none of
     * them may run before onCreate.
     */
    private lateinit var repository: ProfileLoader
    private val viewBinding by viewBinding(ProfileLayoutBinding::bind)
    /**
     * Holds the profile load subscription. It is cleared when the view is destroyed so that a late
     * result never binds views that no longer exist.
     */
    private val disposables = CompositeDisposable()


    /**
     * Lazy, so it is first built in onViewCreated. The same instance outlives view recreation, and
     * bind is called again on each new layout.
     */
    private val headerComponent by lazy {
        ProfileHeaderComponent(object: ProfileHeaderComponent.Callbacks() {
            // header click listeners
            override val avatarClickListener = { avatarView: View, name: String?, avatarWidth: Int ->
                val avatarLowResImageUrl = ApiUrls.ImageUrls.buildIconUrl(name, avatarWidth)

                val avatarFullSizeImageUrl = ApiUrls.ImageUrls.buildUrlWithFormat(name, App.screenWidth)

                if (avatarLowResImageUrl != null && avatarFullSizeImageUrl != null) {
                    // Both URLs are derived from the avatar name: a small icon at the tapped
                    // view's width serves as the low-res placeholder, and a screen-width image is
                    // the full one. If either builder returns null, nothing opens.
                    val info = DraweeImage.Builder()
                            .setUri(Uri.parse(avatarFullSizeImageUrl))
                            .setLowResUrl(Uri.parse(avatarLowResImageUrl))
                            .setSize(App.screenWidth, App.screenWidth)
                            .setView(avatarView).build()
                    LargePhotoActivity.startActivity(requireActivity(), info)
                }}
            // The count listeners all pass the loader's user uuid, so the opened pages refer to
            // the profile being shown.
            override val followCountListener = View.OnClickListener {
                // jump to follow page
                UserFollowFragment.startFromLink(requireActivity(),
                        repository.userUuid)
            }

            override val fansCountListener = View.OnClickListener {
                // jump to follow page
                UserFollowFragment.start(requireActivity(),
                        repository.userUuid)
            }

            override val roleFollowCountListener = View.OnClickListener {
                // jump to role follow page
                RoleFollowPageFragment.start(requireActivity(), repository.userUuid)
            }
        })
    }

    // 滑动切换 top bar 的位置开始及结束 offset
    private val scrollOffsetStart = ViewUtils.getDimensionPixelSizeById(App.context,
        R.dimen.profile_header_scroll_offset_start)
    /**
     * Both offsets are read once, when the fragment is constructed. The toolbar name's alpha is
     * interpolated between them in onAppBarOffsetChanged.
     */
    private val scrollOffsetEnd = ViewUtils.getDimensionPixelSizeById(App.context,
        R.dimen.profile_header_scroll_offset_end)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments; launch always
        // supplies a bundle.
        repository = ProfileLoader(requireArguments())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Published before the load starts, so observers of the shared view model learn whose
        // profile is open even if loading fails.
        viewModel.currentUserUuid.setIfChanged(repository.userUuid)

        screenTrackProperties.put("user_uuid", repository.userUuid)

        WindowStyler.setSystemBars(requireActivity().window)

        // 内容区域顶部留出状态栏高度，并设置导航栏颜色
        ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsetsCompat ->
            viewBinding.contentLayout.updatePadding(
                top = windowInsetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            )
            // Runs on every inset dispatch, so the top padding and the navigation bar colour
            // follow changes in the system bars.
            WindowStyler.adjustNavigationBarColor(
                requireActivity().window,
                windowInsetsCompat,
                R.color.v1_navigation_bar_translucent
            )
        }

        // Bound before loading starts, so that updateUser and updatePlayCount have views to fill
        // when the result arrives.
        headerComponent.bind(viewBinding.profileHeaderLayout, viewLifecycleOwner)

        viewBinding.appBarLayout.addOnOffsetChangedListener(::onAppBarOffsetChanged)

        // closeView is nullable in the binding; the `!!` throws if the toolbar layout lacks it.
        viewBinding.toolbarLayout.closeView!!.setOnClickListener(::onBackClicked)

        val isSafeMode = ConstantRepository.constant.safeMode
        // If safe mode is enabled, remove the app bar scroll behavior.
        val appBarLayoutContentChild = viewBinding.appBarLayout.getChildAt(0)
        (appBarLayoutContentChild.layoutParams as AppBarLayout.LayoutParams).let {
            // A flag value of 0 keeps the header fixed. Otherwise the header scrolls away until it
            // collapses to its minimum height.
            it.scrollFlags = if (isSafeMode) {0} else {AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED}
            // The params are assigned back so that the changed flags are applied to the child
            // view.
            appBarLayoutContentChild.layoutParams = it
        }
        if (isSafeMode) {
            childFragmentManager.bindingsFor().attach(FragmentNavigator.forClass(
                R.id.safe_mode_fragment_container,
                requireContext().classLoader,
                ProfileSafeModeFragment::class.java,
            ).withAnimations(Transitions.FAST_CROSS_FADE))
        } else {
            // Detaching in the non-safe-mode case removes a safe-mode fragment that may have been
            // attached on an earlier view creation.
            childFragmentManager.bindingsFor().detachClass(ProfileSafeModeFragment::class.java)
        }

        // On error, the handler turns the failure into a message and shows it as a toast. On
        // success, the user info is bound first and the tabs second, both on the main thread.
        disposables.add(repository.loadProfile()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(ErrorMessageHandler.wrapCallback { message ->
                Toaster.showToast(message)
            }) {
                bindUserInfo(repository)
                bindTabs(repository)
            })
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so collection events sent while paused do not start
        // activities from this screen.
        EventBusHelper.registerSafely(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the container usable, so a recreated view can add a new
        // load to it.
        disposables.clear()
    }

    private fun bindUserInfo(repository: ProfileLoader) {
        // Falls back to an empty name when the loader has no target user.
        viewBinding.toolbarLayout.profileNameView.text = repository.targetUser?.name ?: ""
        headerComponent.updateUser(repository.targetUser, repository.userInviteCode)
        headerComponent.updatePlayCount(repository.hasPgcCollections, repository.totalPlayCount)
    }

    private fun bindTabs(repository: ProfileLoader) {
        // A null flag counts as false, so the tab set without PGC collections is used.
        val hasPgcCollections = repository.hasPgcCollections ?: false
        viewBinding.viewPager.adapter = ProfilePagerAdapter(
            if (hasPgcCollections) {ProfilePagerAdapter.profileTabWithPgc}
            else {ProfilePagerAdapter.profileTab},
            childFragmentManager)
        // The tab strip is linked only after the adapter is set, so it can build its tabs from
        // that adapter.
        viewBinding.tabLayout.setViewPager(viewBinding.viewPager)
    }

    /**
     * Delivered on the main thread because it starts an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCollectionEvent(event: ShowCollectionEvent) {
        // jump to collection detail page
        CollectionDetailActivity.startActivity(this, event.collectionComposite)
    }

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        // The app bar can report offsets when there is no view lifecycle; returning early avoids
        // touching the binding then.
        if (!hasViewLifecycleOwner()) {
            return
        }
        val offsetAbs = Math.abs(offset)
        // Example with start 100 and end 300: an offset of -200 gives offsetAbs 200, which passes
        // the first check, and -200 < 300, so alpha = (200 − 100) / 200 = 0.5. An offset of -50
        // gives alpha 0.
        viewBinding.toolbarLayout.profileNameView.alpha = when {
            offsetAbs < scrollOffsetStart -> 0f
            offset < scrollOffsetEnd -> {
                (offsetAbs - scrollOffsetStart) / (scrollOffsetEnd - scrollOffsetStart).toFloat()
            }
            else -> 0f
        }
    }

    private fun onBackClicked(backButton: View) {
        requireActivity().onBackPressed()
    }

    companion object {
        /**
         * Starts the fragment's host activity through FragmentLauncher, with the user uuid stored
         * in the fragment arguments under "bundle_uuid".
         */
        fun launch(activity: Activity, userUuid: String) {
            FragmentLauncher.startFragment(activity,
                    ProfileFragment::class.java.name,
                    BaseActivity.createExtras(1),
                    Bundle().also {
                        it.putString("bundle_uuid", userUuid)
                    })
        }
    }
}
