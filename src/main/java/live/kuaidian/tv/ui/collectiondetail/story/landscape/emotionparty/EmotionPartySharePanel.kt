/*
 * Shows a share panel for one collection in emotion-party mode. Each platform button calls
 * ShareApi on an IO thread, then builds share data and opens AppShareActivity on the main thread.
 * Tapping the background or finishing a share closes the panel with a back press. Every request is
 * kept in one CompositeDisposable that is cleared in onDestroyView, so a response that arrives
 * after teardown does not reach the UI. Opening the panel also sets the parent story's cleanMode
 * to true.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.emotionparty

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.view.NotchHelper
import li.etc.skyhttpclient.rx.RxSchedulersHelper
import li.etc.skyshare.factory.ShareDataFactory
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.databinding.FragmentStoryPlaySharePanelBinding
import live.kuaidian.tv.model.share.tools.ShareTools
import live.kuaidian.tv.network.api.ShareApi
import live.kuaidian.tv.network.exception.ApiExceptionHandler
import live.kuaidian.tv.tools.toast.Toaster
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.base.viewBinding
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryViewModel
import live.kuaidian.tv.ui.share.AppShareActivity

class EmotionPartySharePanel : BaseFragment(R.layout.fragment_story_play_share_panel) {
    private val collectionViewModel by activityViewModels<CollectionViewModel>()
    /**
     * Scoped to the parent fragment, so this is the same StoryViewModel instance the hosting story
     * fragment uses; the panel must be attached as a child fragment.
     */
    private val storyViewModel by viewModels<StoryViewModel>({ requireParentFragment() })
    private val viewBinding by viewBinding(FragmentStoryPlaySharePanelBinding::bind)

    private lateinit var collectionUuid: String
    /**
     * The same tag goes to both ShareApi and ShareTools, so the fetched share info and the built
     * link name the same source.
     */
    private val sourceTag = "collection_emotion_party"
    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing uuid backs out and returns before any click listener is set, so collectionUuid
        // is always initialized when shareTo runs.
        try {
            collectionUuid = requireArguments()
                .getString("bundle_collection_uuid") ?: throw NullPointerException("collection uuid null")
        } catch (e: Exception) {
            requireActivity().onBackPressed()
            return
        }

        NotchHelper.detectNotch(requireContext(), requireActivity().window) { _, hasNotchScreen ->
            viewBinding.root.setWindowInsetHasNotch(hasNotchScreen)
        }

        viewBinding.root.setOnClickListener {
            requireActivity().onBackPressed()
        }
        viewBinding.shareQqView.setOnClickListener { shareTo("qq") }
        viewBinding.shareQzoneView.setOnClickListener { shareTo("qzone") }
        viewBinding.shareWeixinView.setOnClickListener { shareTo("weixin") }
        viewBinding.sharePengyouquanView.setOnClickListener { shareTo("pengyouquan") }
        viewBinding.shareWeiboView.setOnClickListener { shareTo("weibo") }

        viewBinding.title.text = App.context.getString(R.string.emotion_party_share_title)

        storyViewModel.cleanMode.value = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear() rather than dispose() keeps the container usable if the view is created again.
        disposables.clear()
    }

    private fun shareTo(platformTag: String) {
        val disposable = ShareApi.shareInfo(sourceTag, objType = "collection", objUuid = collectionUuid, platform = platformTag)
            .compose(RxSchedulersHelper.ioToMain())
            .subscribeBy(onError = { ApiExceptionHandler(it) { message -> Toaster.show(message) } }) {
                // A response without extra is dropped without any message.
                val get = it.extra ?: return@subscribeBy
                // None of the five button tags is "universal", so this branch always runs for
                // them.
                if (platformTag != "universal") {
                    val webpageUrl = ShareTools.get(
                        "collection",
                        collectionUuid,
                        sourceTag,
                        platformTag
                    )
                    val data = ShareDataFactory.create(
                        platformTag,
                        it.title,
                        it.desc,
                        get.url,
                        Uri.parse(get.thumbImageUrl),
                        webpageUrl
                    )
                    // Null counts as not true here, so the flag ends up true either way.
                    if (collectionViewModel.emotionPartyMode.value != true) {
                        collectionViewModel.emotionPartyMode.value = true
                    }
                    AppShareActivity.startAppShareActivity(requireActivity(), data)
                    // The panel closes only after a successful response has launched the share
                    // screen; errors leave it open.
                    requireActivity().onBackPressed()
                }
            }
        // Tracked so that onDestroyView cancels a request that is still pending.
        disposables.add(disposable)
    }

    companion object
}
