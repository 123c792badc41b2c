/*
 * Shows the end-of-story screen inside the story player, with a collection-state subtitle, a
 * button to continue to the next released story, replay and close actions, and a countdown to the
 * next release. The story and collection repositories are taken from the parent
 * GreenStoryPlayFragment and the GreenCollectionDetailActivity before super.onViewCreated runs.
 * The activity-scoped CollectionViewModel's story and collection change events then re-run parts
 * of the refresh. Replay goes through the parent-scoped StoryViewModel, continuing posts the next
 * story to storyChangeEvent, and countdown subscriptions are held in a CompositeDisposable that is
 * cleared with the view.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.end

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.date.formatRelative
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.GreenStoryPlayEndBinding
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.security.CountdownTimer
import live.kuaidian.tv.ui.base.BaseOrientationFragment
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.GreenCollectionDetailActivity
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.GreenStoryPlayFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryState
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryViewModel
import java.util.Date

class GreenStoryPlayEndFragment : BaseOrientationFragment() {

    private var viewBinding by viewBinding<GreenStoryPlayEndBinding>()
    private lateinit var storyRepository: StoryState
    private lateinit var collectionRepository: CollectionRepository

    private val collectionViewModel by activityViewModels<CollectionViewModel>()
    /**
     * Scoped to the parent fragment, so replayEvent reaches the same StoryViewModel instance that
     * the parent player holds.
     */
    private val storyViewModel by viewModels<StoryViewModel>({ requireParentFragment() })

    private val disposables = CompositeDisposable()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        viewBinding = GreenStoryPlayEndBinding.inflate(inflater, container)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both casts throw ClassCastException if this fragment is hosted anywhere else, so it only
        // works under GreenStoryPlayFragment inside GreenCollectionDetailActivity.
        storyRepository = (parentFragment as GreenStoryPlayFragment).storyRepository
        collectionRepository = (requireActivity() as GreenCollectionDetailActivity).repository

        super.onViewCreated(view, savedInstanceState)

        refreshUi()

        // A story change can change whether a next released story exists, so only the button is
        // refreshed. A collection change affects the release time and toBeContinued, so the
        // subtitle and countdown are refreshed.
        collectionViewModel.apiStoryChanged.observe(viewLifecycleOwner) {
            screenTrackProperties["story_uuid"] = storyRepository.story.uuid
            updateNextButtonVisibility()
        }
        collectionViewModel.apiCollectionChanged.observe(viewLifecycleOwner) {
            screenTrackProperties["collection"] = collectionRepository.collectionUuid
            updateSubtitle()
            updateCountdown()
        }
    }

    override fun setUpView(view: View) {
        ViewAnimations.setInsetsListener(viewBinding.toolbarLayout, InsetsApplier)

        viewBinding.close.setOnClickListener { requireActivity().onBackPressed() }
        viewBinding.replayView.setOnClickListener { storyViewModel.replayEvent.call() }
        viewBinding.continueView.setOnClickListener {
            // When no released story follows, the click does nothing; the button is normally GONE
            // in that case anyway.
            val nextStory = storyRepository.nextReleasedStory ?: return@setOnClickListener
            collectionViewModel.storyChangeEvent.setValue(nextStory)
        }
    }

    private fun refreshUi() {
        updateNextButtonVisibility()
        updateSubtitle()
        updateCountdown()
    }

    /**
     * Rules for a to-be-continued collection: the continue text if a next story is released,
     * otherwise the formatted relative release date when that time is still in the future.
     * Otherwise, the completed text is shown only when this is the last story, e.g. index 9 with
     * totalStoryCount 10.
     */
    private fun updateSubtitle() {
        viewBinding.storyStateView.text = when {
            collectionRepository.collectionComposite.collection.toBeContinued -> when {
                storyRepository.nextReleasedStory != null ->
                    App.context.getString(R.string.collection_state_continue)
                collectionRepository.collectionNextReleaseTime > System.currentTimeMillis() ->
                    App.context.getString(R.string.story_play_end_update_message_format, Date(collectionRepository.collectionNextReleaseTime).formatRelative())
                else -> App.context.getString(R.string.collection_state_continue)
            }
            storyRepository.story.index + 1 == collectionRepository.collectionComposite.collection.totalStoryCount ->
                App.context.getString(R.string.collection_state_completed)
            else -> App.context.getString(R.string.collection_state_continue)
        }
    }

    private fun updateNextButtonVisibility() {
        if (storyRepository.nextReleasedStory == null) {
            viewBinding.continueView.visibility = View.GONE
        } else {
            viewBinding.continueView.visibility = View.VISIBLE
        }
    }

    /**
     * Example: 3,725,000 ms remaining gives 3725 s, which shows as 01:02:05. A release more than
     * one day away, or one already passed, hides the countdown.
     */
    private fun updateCountdown() {
        val nextTime = collectionRepository.collectionNextReleaseTime
        val timeRemaining = nextTime - System.currentTimeMillis()
        // Countdown only while the next story is due within one day (86400000 ms)
        val shouldShowCountdown = collectionRepository.collectionComposite.collection.toBeContinued &&
                storyRepository.nextReleasedStory == null &&
                nextTime > 0 &&
                timeRemaining > 0 &&
                timeRemaining <= 86400000L

        if (shouldShowCountdown) {
            viewBinding.timeLayout.visibility = View.VISIBLE

            // Integer division truncates, so 1,999 ms becomes 1 second.
            CountdownTimer.countdown(timeRemaining / 1000)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(onError = { }, onComplete = { }) { remainingSeconds ->
                    val hours = (remainingSeconds / 3600).toInt()
                    // Subtracting the whole hours first keeps minutes in 0 to 59, and seconds
                    // likewise.
                    val minutes = (remainingSeconds - hours * 3600L) / 60
                    val seconds = remainingSeconds - hours * 3600L - minutes * 60
                    viewBinding.timeHourView.text = "%02d".format(hours)
                    viewBinding.timeMinuteView.text = "%02d".format(minutes)
                    viewBinding.timeSecondView.text = "%02d".format(seconds)
                }
                .let { disposables.add(it) }
        } else {
            viewBinding.timeLayout.visibility = View.GONE
        }
    }

    /**
     * The subtitle, button and countdown are rebuilt after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshUi()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, stops the running countdowns but leaves the container usable if a
        // new view is created later.
        disposables.clear()
    }

    /**
     * Applies the left, top and right padding computed by DetailDecor to the toolbar and keeps its
     * existing bottom padding.
     */
    private object InsetsApplier : (View, WindowInsetsCompat) -> Unit {
        override fun invoke(v: View, windowInsets: WindowInsetsCompat) {
            val insets = DetailDecor.getPaddingInsets(v, windowInsets)
            v.setPadding(insets.left, insets.top, insets.right, v.paddingBottom)
        }
    }

    companion object
}
