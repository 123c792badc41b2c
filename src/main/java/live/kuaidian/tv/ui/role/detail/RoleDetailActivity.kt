/*
 * Shows one role's detail screen: a collapsing header above a three-page pager with info,
 * discussion and boost leaderboard pages. onCreate builds the repository from the intent extras,
 * wires the views and starts loadContent. loadContent hides the content while the repository loads
 * the role off the main thread. On success the views reappear, and bindContent attaches the pager,
 * tab badges, blurred avatar background and header data, all read from that repository. Window
 * insets and the app bar offset separately drive toolbar padding, FAB margin and title alpha.
 */
package live.kuaidian.tv.ui.role.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.annotation.Px
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivityRoleDetailBinding
import live.kuaidian.tv.event.RefreshEvent
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.crop.ImageColors
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.role.detail.discuss.RoleDetailDiscussPageFragment
import live.kuaidian.tv.ui.role.detail.info.RoleDetailInfoFragment
import live.kuaidian.tv.ui.role.detail.leaderboard.RoleDetailLeaderBoardFragment
import live.kuaidian.tv.ui.role.upload.UploadViewModel
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

class RoleDetailActivity : BaseActivity() {

    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityRoleDetailBinding.inflate(layoutInflater)
    }

    /**
     * Assigned at the start of onCreate, so the lazy adapter below, which reads it, must not be
     * touched before that.
     */
    lateinit var repository: RoleDetailRepository

    private val viewModel: RoleDetailViewModel by viewModels()

    private val uploadViewModel: UploadViewModel by viewModels()

    /**
     * Reads repository.role, so it is first created in bindContent after loadRoleDetail has
     * succeeded, and later successful loads reuse the same instance.
     */
    private val pagerAdapter: RoleDetailPagerAdapter by lazy {
        RoleDetailPagerAdapter(repository.roleUuid, repository.role.collectionUuid, supportFragmentManager)
    }

    private val headerComponent: RoleDetailHeaderComponent by lazy {
        RoleDetailHeaderComponent(HeaderActionListener(this))
    }

    /**
     * Holds the load subscription and is cleared in onDestroy, so a result arriving after
     * destruction does not reach the views.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireNotNull throws IllegalArgumentException if the activity was started without
        // extras, such as the uuid put in by startActivity below.
        repository = RoleDetailRepository(requireNotNull(intent.extras))
        setContentView(viewBinding.root)
        WindowStyler.setSystemBars(window)
        ViewAnimations.setInsetsListener(viewBinding.root, this::onInsetsChanged)

        viewBinding.toolbar.closeView.setOnClickListener { finish() }
        viewBinding.toolbar.followButton.setOnClickListener { viewBinding.toolbar.followButton.toggleFollow() }
        viewBinding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener(this::onOffsetChanged))
        headerComponent.bind(viewBinding.header, this)
        // A retry from the empty view reruns loadContent, which puts the screen back into its
        // loading state.
        viewBinding.emptyView.EmptyStatusDelegate()
                .setReconnectListener { loadContent() }
                .reconnectWith(null)

        viewBinding.newDiscussionView.setOnClickListener(this::onNewDiscussClick)
        // Each new value, null included, overwrites the repository's allowUploadImageCount.
        uploadViewModel.allowUploadCountChanged.observe(this) { onAllowUploadCountChanged(it) }

        loadContent()
    }

    private fun onInsetsChanged(@Suppress("UNUSED_PARAMETER") view: View, insets: WindowInsetsCompat) {
        WindowStyler.adjustNavigationBarColor(window, insets, R.color.v1_navigation_bar_translucent)

        // Status bar insets are read ignoring visibility, so the toolbar keeps its top padding
        // even while the bar is hidden. Only the top padding is replaced.
        val insetTypes = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

        val toolbarRoot = viewBinding.toolbar.root
        toolbarRoot.setPadding(
                toolbarRoot.paddingLeft,
                insetTypes.top,
                toolbarRoot.paddingRight,
                toolbarRoot.paddingBottom
        )

        val fab = viewBinding.newDiscussionView
        val layoutParams = fab.layoutParams as ViewGroup.MarginLayoutParams
        @Px val fabMarginBottom = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)
        // The FAB sits above the navigation bar by the v1_space_14 dimension. For example, a 48 px
        // bar with a 42 px dimension gives a 90 px bottom margin. Reassigning layoutParams applies
        // the change.
        layoutParams.bottomMargin = navigationInsets.bottom + fabMarginBottom
        fab.layoutParams = layoutParams
    }

    private fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        val max = appBarLayout.totalScrollRange
        // offset runs from 0 when the bar is expanded to minus totalScrollRange when it is
        // collapsed, so this ratio runs from 0 to 1.
        val scrollPercent = abs(offset).toFloat() / max

        // The title fades in over the last 20% of the collapse
        val titleAlpha: Float = when {
            // Offset -90 on a 100 px range gives 0.9, so alpha is (0.9 - 0.8) / 0.2 = 0.5.
            scrollPercent > 0.8f -> (scrollPercent - 0.8f) / 0.2f
            else -> 0f
        }

        viewBinding.toolbar.toolbarTitle.alpha = titleAlpha
    }

    private fun loadContent() {
        // INVISIBLE rather than GONE keeps the layout sizes while the empty view shows loading.
        viewBinding.appBarLayout.visibility = View.INVISIBLE
        viewBinding.viewPager.visibility = View.INVISIBLE
        viewBinding.tabLayout.visibility = View.INVISIBLE
        viewBinding.emptyView.showLoading()

        // The error callback comes first: failures pass through ErrorMessageHandler and appear as
        // a message on the empty view, whose retry calls this method again.
        disposables.add(
                repository.loadRoleDetail()
                        .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                        .subscribeBy(ErrorMessageHandler.wrapCallback { message: String -> viewBinding.emptyView.showError(message) }) {
                            viewBinding.appBarLayout.visibility = View.VISIBLE
                            viewBinding.viewPager.visibility = View.VISIBLE
                            viewBinding.tabLayout.visibility = View.VISIBLE

                            viewBinding.emptyView.showContent()
                            bindContent()
                        }
        )
    }

    private fun bindContent() {
        viewBinding.viewPager.adapter = pagerAdapter
        viewBinding.tabLayout.setViewPager(viewBinding.viewPager)
        // A tap on the tab that is already selected is broadcast as a RefreshEvent. Switching
        // to another tab posts nothing.
        viewBinding.tabLayout.setOnTabClickListener { position ->
            if (position == viewBinding.viewPager.currentItem) {
                val event = RefreshEvent()
                EventBus.getDefault().post(event)
            }
        }
        // isActivated records whether the FAB is currently meant to be shown. It is animated only
        // when the selected page's need for the FAB differs from that flag, so moving between the
        // info and leaderboard pages does nothing.
        viewBinding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                viewBinding.newDiscussionView.let { view ->
                    if (view.isActivated != (position == RoleDetailPagerAdapter.POSITION_DISCUSS)) {
                        view.isActivated = position == RoleDetailPagerAdapter.POSITION_DISCUSS
                        // Made visible before either animation so a view left GONE by an earlier
                        // hide can scale back in.
                        view.visibility = View.VISIBLE
                        when (position) {
                            RoleDetailPagerAdapter.POSITION_DISCUSS -> {
                                // Clearing the listener stops an earlier hide callback from
                                // setting GONE on the view that is now being shown.
                                view.animate()
                                        .scaleY(1f)
                                        .scaleX(1f)
                                        .setDuration(200)
                                        .setListener(null)
                                        .start()
                            }
                            else -> {
                                view.animate()
                                        .scaleY(0f)
                                        .scaleX(0f)
                                        .setDuration(200)
                                        .setListener(object : AnimatorListenerAdapter() {
                                            override fun onAnimationEnd(animation: Animator) {
                                                // The view leaves the layout only after the 200 ms
                                                // scale to zero has finished.
                                                view.visibility = View.GONE
                                            }
                                        })
                                        .start()
                            }
                        }
                    }
                }
            }
        })

        // locateDetailBase is a nullable Boolean, and only true opens page 1, which is
        // POSITION_DISCUSS. Because the page listener is already attached, this switch also runs
        // the FAB show animation.
        if (true == repository.locateDetailBase) {
            viewBinding.viewPager.currentItem = 1
        }
        val role = repository.role
        // The avatar icon is requested at 90 dp converted to pixels. A null URL falls back to
        // Uri.EMPTY, and the blur postprocessor turns the image into the header background.
        val image = ApiUrls.ImageUrls.buildIconUrl(role.avatarUuid, ViewUtils.dpToPx(90f))
        val uri = if (image != null) Uri.parse(image) else null
        val request = ImageRequestBuilder.newBuilderWithSource(uri ?: Uri.EMPTY)
                .setPostprocessor(ImageColors.getBlurProcessor())
                .build()
        viewBinding.backgroundView.setImageRequest(request)

        viewBinding.toolbar.toolbarTitle.text = repository.role.name
        viewBinding.toolbar.followButton.updateFollowState(repository.role.uuid, repository.role.isFollowed)
        headerComponent.bindRole(repository)

        // A count of zero or less passes null, so the tab shows no badge. Discussion counts use
        // the badge format, while boost user counts below use the compact format.
        val discussCount: String? = if (repository.roleDiscussionCount > 0) {
            CountFormat.formatBadgeCount(repository.roleDiscussionCount)
        } else {
            null
        }

        viewBinding.tabLayout.setBadgeText(RoleDetailPagerAdapter.POSITION_DISCUSS, discussCount)

        val boostCount: String?
                = if (repository.roleBoostUserCount > 0) CountFormat.formatCompactCount(repository.roleBoostUserCount) else null
        viewBinding.tabLayout.setBadgeText(RoleDetailPagerAdapter.POSITION_BOOST_LEADER_BOARD, boostCount)
    }

    private fun onNewDiscussClick(view: View) {
        viewModel.newDiscussEvent.call()
    }

    private fun onAllowUploadCountChanged(allowCount: Int?) {
        repository.allowUploadImageCount = allowCount
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed; the other
     * created pages stay started.
     */
    private class RoleDetailPagerAdapter(private val roleUuid: String,
                                         private val collectionUuid: String,
                                         fragmentManager: FragmentManager)
        : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * The activity uses these positions for the FAB and the badges, so they must match the
         * order that getItem and getPageTitle follow.
         */
        companion object {
            const val POSITION_INFO = 0
            const val POSITION_DISCUSS = 1
            const val POSITION_BOOST_LEADER_BOARD = 2
        }

        override fun getCount(): Int = 3

        /**
         * Any position other than 0 or 1 yields the leaderboard, which, with a count of 3, means
         * position 2.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                POSITION_INFO -> RoleDetailInfoFragment.newInstance()
                POSITION_DISCUSS -> RoleDetailDiscussPageFragment.newInstance(roleUuid, collectionUuid)
                else -> RoleDetailLeaderBoardFragment.newInstance(roleUuid)
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                POSITION_INFO -> "档案"
                POSITION_DISCUSS -> "基地"
                else -> "充电"
            }
        }
    }

    companion object {
        /**
         * Only the role uuid travels in the intent. locateDetailBase goes to
         * RoleDetailRepository.setLocateDetailBase instead, and is set before the activity is
         * started.
         */
        fun startActivity(content: Context, roleUuid: String, locateDetailBase: Boolean?) {
            val intent = Intent(content, RoleDetailActivity::class.java)
            val extras = Bundle().apply { putString("bundle_uuid", roleUuid) }
            RoleDetailRepository.setLocateDetailBase(locateDetailBase)
            intent.putExtras(extras)
            content.startActivity(intent)
        }
    }

}
