/*
 * Shows a landscape panel with a horizontal row of the collection's emotions and sends the one the
 * user taps. On view creation it reads the emotions from the repository the host activity
 * provides, turns on clean mode in the parent fragment's StoryViewModel and publishes the panel
 * height to the activity-scoped CollectionViewModel. Each send calls the API off the main thread,
 * then posts update results to the activity-scoped EmotionPartyViewModel so other screens see
 * them. The height goes back to 0 when the view is destroyed.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.emotionparty

import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.resources.ResourcesHelper
import li.etc.skycommons.view.NotchHelper
import li.etc.skyhttpclient.rx.SchedulerTransformer
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.databinding.FragmentEmotionPartyEmotionsPanelBinding
import live.kuaidian.tv.model.emotion.CollectionEmotionBean
import live.kuaidian.tv.network.api.CollectionApi
import live.kuaidian.tv.network.exception.ApiExceptionHandler
import live.kuaidian.tv.tools.toast.Toaster
import live.kuaidian.tv.tools.lifecycle.LiveEvent
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.base.viewBinding
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.emotionparty.websocket.EmotionMessage
import live.kuaidian.tv.ui.collectiondetail.emotionparty.websocket.EmotionPartyViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryViewModel
import live.kuaidian.tv.ui.collectiondetail.story.landscape.emotionparty.adapter.EmotionAdapter
import live.kuaidian.tv.view.recyclerview.decoration.SpaceItemDecoration

class EmotionPartyEmotionsPanel : BaseFragment(R.layout.fragment_emotion_party_emotions_panel) {

    private val emotionPartyViewModel: EmotionPartyViewModel by activityViewModels()
    private val storyViewModel: StoryViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val collectionViewModel: CollectionViewModel by activityViewModels()
    private lateinit var collectionDetailRepository: CollectionDetailRepository

    private val viewBinding: FragmentEmotionPartyEmotionsPanelBinding by viewBinding(
        FragmentEmotionPartyEmotionsPanelBinding::bind
    )

    private val emotionAdapter = EmotionAdapter().apply {
        // Ignore clicks that come within a second of the last sent emotion.
        setEmotionClickListener { emotion ->
            if (System.currentTimeMillis() - lastEmotionClickTime > 1000) {
                sendEmotion(emotion)
                // The time is stored when the request starts, not when it finishes, so a slow
                // request does not extend the block.
                lastEmotionClickTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Resolved once per fragment instance from the application context.
     */
    private val dialogHeight = ResourcesHelper.getDimensionPixelSize(
        App.instance.context,
        R.dimen.emotion_party_emotions_dialog_landscape_height
    )
    private val disposables = CompositeDisposable()
    private var lastEmotionClickTime: Long = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement CollectionDetailRepository.DataProvider, or this cast
        // throws.
        val collectionDetailViewModel =
            requireActivity() as CollectionDetailRepository.DataProvider
        collectionDetailRepository =
            collectionDetailViewModel.repository
        val collectionEmotions = collectionDetailRepository.collectionEmotions
        // With no emotions the panel closes before any listener or height is set. onDestroyView
        // still runs and publishes 0.
        if (collectionEmotions.isEmpty()) {
            requireActivity().onBackPressed()
            return
        }

        NotchHelper.detectNotch(requireContext(), requireActivity().window, object : NotchHelper.OnNotchDetectedListener {
            override fun onNotchDetected(window: Window, hasNotch: Boolean) {
                viewBinding.panelLayout.setWindowInsetHasNotch(hasNotch)
            }
        })

        // A tap on the root area that no child consumes closes the panel like the back key.
        viewBinding.root.setOnClickListener {
            requireActivity().onBackPressed()
        }

        viewBinding.emotionList.apply {
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(App.instance.context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                SpaceItemDecoration(
                    ResourcesHelper.getDimensionPixelSize(App.instance.context, R.dimen.mtrl_space_24)
                )
            )
            adapter = emotionAdapter
        }

        emotionAdapter.setItems(collectionEmotions)
        // Clean mode is set here but never reset in this class.
        storyViewModel.cleanMode.value = true
        // Paired with the reset in onDestroyView.
        collectionViewModel.dialogHeightChange.value = dialogHeight
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Publishing 0 tells observers the panel no longer takes up height.
        collectionViewModel.dialogHeightChange.value = 0
    }

    private fun sendEmotion(emotion: CollectionEmotionBean) {
        val getEmotion = CollectionApi.sendEmotion(
            collectionUuid = collectionDetailRepository.collectionUuid,
            emotionUuid = emotion.uuid
        ).compose(SchedulerTransformer.ioToMain())
        // The first lambda handles errors by showing a toast through ApiExceptionHandler. The
        // second turns the response into an EmotionMessage, and only an EmotionUpdate is
        // forwarded.
        val disposable = getEmotion.subscribeBy(
                { ApiExceptionHandler(it) { error -> Toaster.show(error) } },
                { emotionData ->
                    when (
                        val message = EmotionMessage.create(
                            collectionDetailRepository,
                            emotionData,
                            false
                        )
                    ) {
                        is EmotionMessage.EmotionUpdate -> {
                            (emotionPartyViewModel.emotionEvent as LiveEvent<EmotionMessage>).postValue(message)
                        }
                        else -> {
                            // Do nothing.
                        }
                    }
                }
            )
        disposables.add(disposable)
    }
}
