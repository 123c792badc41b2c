/*
 * Shows the screen that appears when a story finishes playing: like, share, replay, subscribe,
 * continue to the next story or a recommended collection, staff avatars, a status line with a
 * countdown to the next release, and a short strip of comments. Story state comes from the parent
 * StoryPlayFragment's storyRepository and collection state from the activity's repository. Each
 * part is redrawn when the matching activity-scoped CollectionViewModel LiveData fires. Every Rx
 * request and the countdown go into one CompositeDisposable, which is cleared when the view is
 * destroyed. In portrait, dialogs open in the parent fragment manager. In landscape, panels
 * replace the contents of ending_landscape_panel_container through the child fragment manager and
 * are added to its back stack.
 */
package live.kuaidian.tv.ui.collectiondetail.story.end

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.Date
import li.etc.skycommons.date.formatRelative
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.StoryPlayEndBinding
import live.kuaidian.tv.event.CommentEventViewModel
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.security.CountdownTimer
import live.kuaidian.tv.ui.base.BaseOrientationFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.dialog.StaffListDialog
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailState
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryPlayFragment
import live.kuaidian.tv.ui.collectiondetail.story.dialog.share.StoryShareDialog
import live.kuaidian.tv.ui.collectiondetail.story.landscape.collection.CollectionStaffPanel
import live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay.StoryPlaySharePanel
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.comment.toppage.StoryCommentTopPageFragment
import live.kuaidian.tv.ui.commentinput.CommentInputDialog
import live.kuaidian.tv.ui.login.LandingActivity

/**
 * This fragment must be hosted as a child of StoryPlayFragment inside CollectionDetailActivity,
 * because onViewCreated casts parentFragment and the activity to those types and throws
 * ClassCastException with any other host.
 */
class StoryPlayEndFragment : BaseOrientationFragment() {

    companion object

    /**
     * These lateinit fields are assigned at the start of onViewCreated. Any access before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var storyRepository: StoryDetailState
    private lateinit var collectionRepository: CollectionDetailRepository

    private val collectionViewModel: CollectionViewModel by activityViewModels()
    /**
     * This view model is scoped to the parent fragment, so replayEvent reaches the same instance
     * that the parent player observes.
     */
    private val storyViewModel: StoryDetailViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val commentEventViewModel: CommentEventViewModel by activityViewModels()
    private var viewBinding: StoryPlayEndBinding by viewBinding()

    /**
     * The disposable lives as long as the fragment instance, not its view. onDestroyView calls
     * clear() rather than dispose(), so the same container still accepts subscriptions after the
     * view is recreated.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        viewBinding = StoryPlayEndBinding.inflate(inflater, container)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both repositories are assigned before super.onViewCreated and before refreshViews, which
        // reads them right away.
        storyRepository = (parentFragment as StoryPlayFragment).storyRepository
        collectionRepository = (requireActivity() as CollectionDetailActivity).repository
        super.onViewCreated(view, savedInstanceState)

        // refreshViews draws the whole initial state. The observers below then redraw only the
        // parts their event affects.
        refreshViews()

        collectionViewModel.storyLikedUpdated.observe(viewLifecycleOwner) {
            updateLikeState()
        }

        collectionViewModel.apiStoryChanged.observe(viewLifecycleOwner) {
            // The tracking property map is updated in place so that later screen tracking carries
            // the story that is now current.
            getScreenTrackProperties()["story_uuid"] = storyRepository.story.uuid
            updateNextButton()
        }

        collectionViewModel.apiCollectionChanged.observe(viewLifecycleOwner) {
            getScreenTrackProperties()["collection"] = collectionRepository.collectionUuid
            updateStatusText()
            updateCountdown()
            updateStaffSection()
        }

        collectionViewModel.collectionSubscribeUpdated.observe(viewLifecycleOwner) {
            updateSubscribeButton()
        }

        commentEventViewModel.addCommentEvent.observe(viewLifecycleOwner) {
            // The new comment is shown without a refetch: the story's count is raised by one and
            // the comment is appended to the cached list, and a null cache becomes a one-item
            // list. The comment page is then opened for the story.
            storyRepository.story.commentCount = storyRepository.story.commentCount + 1
            val briefComments = storyRepository.briefComments
            if (briefComments == null) {
                storyRepository.briefComments = listOf(it)
            } else {
                val newList = briefComments.toMutableList()
                newList.add(it)
                storyRepository.briefComments = newList
            }
            updateCommentSection()
            StoryCommentTopPageFragment.start(requireActivity(), storyRepository.story.uuid, null, false)
        }
    }

    override fun setUpView(view: View) {
        // Only left, top and right padding come from DetailDecor. The toolbar keeps its existing
        // bottom padding.
        ViewAnimations.setInsetsListener(viewBinding.toolbarLayout) { targetView, windowInsetsCompat ->
            val paddings = DetailDecor.getPaddingInsets(targetView, windowInsetsCompat)
            targetView.setPadding(paddings.left, paddings.top, paddings.right, targetView.paddingBottom)
        }
        viewBinding.close.setOnClickListener { requireActivity().onBackPressed() }
        viewBinding.likeLayout.setOnClickListener {
            if (!UserSession.getInstance().isLoggedIn()) {
                LandingActivity.start(this)
                return@setOnClickListener
            }
            // The icon is updated before the request: an unliked story plays the animation and
            // calls likeStory, a liked one deactivates the icon and calls unlikeStory. On success,
            // storyLikedUpdated fires, and the observer runs updateLikeState to read isLiked and
            // likeCount again. On error, only a toast is shown.
            val disposable = (if (!storyRepository.story.isLiked) {
                viewBinding.likeIconView.playAnimation()
                storyRepository.likeStory()
            } else {
                viewBinding.likeIconView.setActive(false)
                storyRepository.unlikeStory()
            }).compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(ErrorMessageHandler.wrapCallback { Toaster.showToast(it) }) {
                    collectionViewModel.storyLikedUpdated.value = true
                }
            compositeDisposable.add(disposable)
        }
        viewBinding.shareView.setOnClickListener {
            // Portrait shows a share dialog. Landscape places a share panel in the ending
            // container.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏弹 Dialog
                DialogUtils.showDialog(
                    StoryShareDialog.newInstance(storyRepository.story.uuid, "story_detail"),
                    StoryShareDialog::class.java,
                    parentFragmentManager,
                )
            } else {
                // 横屏使用 Panel
                val factory = FragmentNavigator.forFragment(
                    R.id.ending_landscape_panel_container,
                    StoryPlaySharePanel.newInstance(storyRepository.story.uuid, "story_detail", true)
                )
                    .withAnimations(Transitions.FAST_CROSS_FADE)
                // Adding the panel to the child back stack makes a back press pop the panel first.
                factory.addToBackStack = true
                childFragmentManager.bindingsFor().replace(factory)
            }
        }
        // Replay is only signalled through the parent-scoped view model. This fragment does not
        // restart playback itself.
        viewBinding.replayView.setOnClickListener { storyViewModel.replayEvent.call() }
        viewBinding.subscribeView.setOnClickListener {
            if (!UserSession.getInstance().isLoggedIn()) {
                LandingActivity.start(this)
                return@setOnClickListener
            }
            // If the collection is not initialised yet, the click does nothing. On success,
            // collectionSubscribeUpdated fires and hides this button through the observer. The tip
            // toast appears only if the collection now reports that it is subscribed.
            if (collectionRepository.isCollectionInitialised) {
                val disposable = collectionRepository.subscribeCollection()
                    .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                    .subscribeBy(ErrorMessageHandler.wrapCallback { Toaster.showToast(it) }) {
                        collectionViewModel.collectionSubscribeUpdated.value = true
                        if (collectionRepository.collectionComposite.collection.isSubscribed) {
                            Toaster.showToast(App.context.getString(R.string.story_play_subscribe_collection_tips))
                        }
                    }
                compositeDisposable.add(disposable)
            }
        }
        viewBinding.continueView.setOnClickListener {
            // With no next released story, the click is ignored. Otherwise the story switch is
            // requested through the activity view model.
            val nextStory = storyRepository.nextReleasedStory ?: return@setOnClickListener
            collectionViewModel.storyChangeEvent.setValue(nextStory)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Every update runs again here. That includes loadBriefComments and, when there is no next
        // story, a new recommendation request.
        refreshViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing stops pending requests and the countdown, so their callbacks no longer write to
        // a view binding that has been torn down.
        compositeDisposable.clear()
    }

    /**
     * Each update reads the repositories directly, so the whole screen can be redrawn at any time
     * from current state.
     */
    private fun refreshViews() {
        updateNextButton()
        updateLikeState()
        updateSubscribeButton()
        updateStatusText()
        updateCountdown()
        updateStaffSection()
        loadBriefComments()
    }

    private fun updateSubscribeButton() {
        // The button shows only while the collection is unsubscribed.
        viewBinding.subscribeView.isVisible = !collectionRepository.collectionComposite.collection.isSubscribed
    }

    private fun updateLikeState() {
        // Until the story is initialised, nothing here changes the like views.
        if (storyRepository.isInitialised()) {
            if (storyRepository.story.isLiked) {
                viewBinding.likeIconView.setActive(true)
                viewBinding.likeLayout.isActivated = true
            } else {
                viewBinding.likeIconView.setActive(false)
                viewBinding.likeLayout.isActivated = false
            }
            viewBinding.likeCountView.text = CountFormat.formatCompactCount(storyRepository.story.likeCount)
        }
    }

    private fun updateStatusText() {
        // The choice goes as follows. For a continuing collection with no next story and a release
        // time still in the future, the text shows the relative release time. Otherwise it shows
        // the continue text. For a finished collection, the completed text appears only on the
        // last story, because index is compared plus one: for example, index 9 with
        // totalStoryCount 10 gives completed, and index 8 gives continue.
        viewBinding.storyStateView.text = if (collectionRepository.collectionComposite.collection.toBeContinued) {
            if (storyRepository.nextReleasedStory == null) {
                if (collectionRepository.collectionNextReleaseTime > System.currentTimeMillis()) {
                    App.context.getString(
                        R.string.story_play_end_update_message_format,
                        Date(collectionRepository.collectionNextReleaseTime).formatRelative()
                    )
                } else {
                    App.context.getString(R.string.collection_state_continue)
                }
            } else {
                App.context.getString(R.string.collection_state_continue)
            }
        } else {
            if (storyRepository.story.index + 1 == collectionRepository.collectionComposite.collection.totalStoryCount) {
                App.context.getString(R.string.collection_state_completed)
            } else {
                App.context.getString(R.string.collection_state_continue)
            }
        }
    }

    /**
     * [StoryPlay落地页] 展示故事集涉及到的用户头像列表，部分展示，可点击查看全部。
     */
    private fun updateStaffSection() {
        // With no staff, the section is hidden and no click listener or avatars are set.
        if (collectionRepository.staffComposites.isEmpty()) {
            viewBinding.authorListLayout.isVisible = false
            return
        }
        viewBinding.authorListLayout.isVisible = true
        // The listener is set again on every call and replaces the previous one.
        viewBinding.authorListLayout.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                DialogUtils.showDialog(
                    StaffListDialog(),
                    StaffListDialog::class.java,
                    parentFragmentManager,
                    false,
                )
            } else {
                // The landscape staff panel is created from its class through the class loader,
                // with no arguments.
                val factory = FragmentNavigator.FragmentRequest(
                    R.id.ending_landscape_panel_container
                ).withClass(requireContext().classLoader, CollectionStaffPanel::class.java)
                    .withAnimations(Transitions.FAST_CROSS_FADE)
                factory.addToBackStack = true
                childFragmentManager.bindingsFor().replace(factory)
            }
        }
        // At most four avatars are shown, but the text gives the full count. For example, 7 staff
        // give 4 avatars and the count 7.
        viewBinding.avatarListView.setAvatarUrls(collectionRepository.staffComposites.map {
            it.user.avatarUuid
        }.take(4))
        viewBinding.avatarListText.text =
            App.context.getString(R.string.staff_count_format2, collectionRepository.staffComposites.size)
    }

    private fun updateNextButton() {
        // With no next story, both buttons start hidden. bindRecommendation shows the recommend
        // view only after its request succeeds.
        if (storyRepository.nextReleasedStory == null) {
            viewBinding.continueView.isVisible = false
            viewBinding.recommendView.isVisible = false
            bindRecommendation()
        } else {
            viewBinding.continueView.isVisible = true
            viewBinding.recommendView.isVisible = false
        }
    }

    private fun updateCountdown() {
        val nextReleaseTime = collectionRepository.collectionNextReleaseTime
        val remaining = nextReleaseTime - System.currentTimeMillis()
        // The countdown shows only for a continuing collection that has no released next story and
        // a known release time 1 ms to 24 h ahead. Every other case hides it.
        if (!collectionRepository.collectionComposite.collection.toBeContinued ||
            storyRepository.nextReleasedStory != null ||
            nextReleaseTime <= 0 || remaining <= 0 ||
            remaining > 86_400_000L // 仅在一天内显示倒计时
        ) {
            viewBinding.timeLayout.isVisible = false
        } else {
            viewBinding.timeLayout.isVisible = true
            // Milliseconds are truncated to whole seconds; 1,999 ms becomes 1 s. Each tick is
            // split into hours, minutes and seconds. For example, 5,400 s gives 1, 30 and 0, drawn
            // as "01", "30", "00". The error and completion handlers do nothing, so the layout
            // stays visible showing the last values.
            val disposable = CountdownTimer.countdown(remaining / 1000)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribe(
                    {
                        val hours = it / 3600
                        val minutes = (it - hours * 3600) / 60
                        val seconds = it - hours * 3600 - minutes * 60
                        viewBinding.timeHourView.text = String.format("%02d", hours)
                        viewBinding.timeMinuteView.text = String.format("%02d", minutes)
                        viewBinding.timeSecondView.text = String.format("%02d", seconds)
                    },
                    {},
                    {}
                )
            compositeDisposable.add(disposable)
        }
    }

    private fun loadBriefComments() {
        // A fetch happens only while the cache is null. Success and failure both redraw the
        // section, so a failed fetch leaves the publish prompt showing.
        if (storyRepository.briefComments == null) {
            val disposable = storyRepository.fetchBriefComments()
                .compose(li.etc.skyhttpclient.d.RxSchedulers.ioToMain())
                .subscribe({
                    updateCommentSection()
                }, {
                    updateCommentSection()
                    it.printStackTrace()
                })
            compositeDisposable.add(disposable)
        } else {
            updateCommentSection()
        }
    }

    /**
     * 更新评论区域
     */
    private fun updateCommentSection() {
        val briefComments = storyRepository.briefComments
        // A null or empty list shows the publish prompt and removes the section's click action.
        if (briefComments.isNullOrEmpty()) {
            viewBinding.commentFlipView.isVisible = false
            viewBinding.storyCommentCountView.isVisible = false
            viewBinding.storyCommentPublishView.isVisible = true
            viewBinding.commentLayout.setOnClickListener(null)
            viewBinding.storyCommentPublishView.setOnClickListener {
                if (!UserSession.getInstance().isLoggedIn()) {
                    // A logged-out user is sent to LandingActivity through an intent started from
                    // the activity, and the input dialog is not opened.
                    requireActivity().startActivity(LandingActivity.createIntent(requireActivity()))
                    return@setOnClickListener
                }
                DialogUtils.showDialog(
                    CommentInputDialog.newStory(storyRepository.story.uuid),
                    CommentInputDialog::class.java,
                    parentFragmentManager,
                    false,
                )
            }
        } else {
            viewBinding.commentFlipView.isVisible = true
            viewBinding.storyCommentCountView.isVisible = true
            viewBinding.storyCommentPublishView.isVisible = false
            viewBinding.commentLayout.setOnClickListener {
                StoryCommentTopPageFragment.start(requireActivity(), storyRepository.story.uuid, null, false)
            }
            // The count comes from story.commentCount, which the addCommentEvent observer raises
            // locally.
            viewBinding.storyCommentCountView.text = getString(R.string.comment_count_format, storyRepository.story.commentCount)
            viewBinding.commentFlipView.setItems(briefComments)
        }
    }

    private fun bindRecommendation() {
        // On success, the continue button is hidden and the recommend view shows the collection
        // name. A click emits the whole loaded result as collectionChangeEvent. On error, both
        // buttons are hidden and no message is shown.
        val disposable = collectionRepository.loadRecommendation()
            .compose(li.etc.skyhttpclient.d.RxSchedulers.ioToMain())
            .subscribeBy(
                onSuccess = {
                    viewBinding.continueView.isVisible = false
                    viewBinding.recommendView.isVisible = true
                    viewBinding.recommendView.text = App.context.getString(R.string.collection_recommend_message_format, it.collection.name)
                    viewBinding.recommendView.setOnClickListener { _ ->
                        collectionViewModel.collectionChangeEvent.setValue(it)
                    }
                },
                onError = ErrorMessageHandler.wrapCallback {
                    viewBinding.continueView.isVisible = false
                    viewBinding.recommendView.isVisible = false
                })
        compositeDisposable.add(disposable)
    }
}
