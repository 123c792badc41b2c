/*
 * Shows one danmaku's text and its like, normal and dislike counts in a full-screen dialog, built
 * from a story UUID and a JSON-encoded DanmakuDisplay passed as arguments. onViewCreated parses
 * those arguments, paints the text and binds the counts, then wires the taps. A reaction tap sends
 * the chosen or cleared status to StoryApi and rebinds the counts from the danmaku the server
 * returns. Reports are handed to the StoryDetailViewModel it shares with StoryPlayFragment, and
 * the dialog then closes.
 */
package live.kuaidian.tv.ui.collectiondetail.story.dialog.danmaku

import android.app.Dialog
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.DanmakuDetailBinding
import live.kuaidian.tv.model.danmaku.DanmakuInfo
import live.kuaidian.tv.model.danmaku.display.DanmakuDisplay
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.window.SystemBarsUtils
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseDialogFragment2
import live.kuaidian.tv.ui.base.ConfigurableDialog.DialogConfig
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryPlayFragment
import live.kuaidian.tv.view.a.BadgeDrawer

class DanmakuDialogFragment : BaseDialogFragment2() {
    companion object
    private var viewBinding: DanmakuDetailBinding by viewBinding()

    /**
     * Scoped to the StoryPlayFragment found by its class-name tag, so report events reach that
     * fragment's model; requireNotNull throws if that fragment is not in the activity's manager.
     */
    private val viewModel by viewModels<StoryDetailViewModel>(
        ownerProducer = {
            requireNotNull(
                requireActivity().supportFragmentManager
                    .findFragmentByTag(StoryPlayFragment::class.java.name)
            )
        }
    )

    /**
     * Transparent, full-size and undimmed, so the layout's own root acts as the backdrop that
     * closes the dialog when tapped.
     */
    override fun getConfig() = DialogConfig.Builder()
        .transparent()
        .matchParent()
        .noDim()
        .config

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return DanmakuDetailBinding.inflate(inflater).let {
            viewBinding = it
            it.root
        }
    }

    override fun onDialogCreated(dialog: Dialog, savedInstanceState: Bundle?) {
        super.onDialogCreated(dialog, savedInstanceState)
        dialog.window?.apply {
            WindowStyler.setSystemBars(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so full-screen mode is applied again with the current orientation
        // after the dialog comes back to the foreground.
        dialog?.window?.let { SystemBarsUtils.setFullScreen(it, resources.configuration.orientation) }
    }

    /**
     * Holds only the latest reaction request, so it can be cancelled before a new one or when the
     * view is destroyed.
     */
    private var disposable: Disposable? = null
    private lateinit var storyUuid: String
    private lateinit var danmakuComposite: DanmakuDisplay

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any failure while reading or parsing the arguments closes the dialog before any view
        // uses danmakuComposite, which is still uninitialised at that point.
        try {
            requireArguments().also {
                storyUuid = it.getString("bundle_story_uuid", "")
                danmakuComposite = JSON.parseObject(
                    it.getString("bundle_collection_composite"),
                    DanmakuDisplay::class.java)
            }
        } catch (e: Exception) {
            dismissAllowingStateLoss()
            return
        }
        viewBinding.root.setOnClickListener { onCloseClicked(it) }
        // Must come after parsing, because the shader is built from the danmaku's colour style and
        // the text view's line height, with REPEAT tiling.
        viewBinding.danmakuTextView.paint.shader = BadgeDrawer.createGradient(danmakuComposite.danmaku.colorStyle,
            0f,
            viewBinding.danmakuTextView.lineHeight.toFloat(),
            Shader.TileMode.REPEAT)
        viewBinding.danmakuTextView.text = danmakuComposite.displayText()
        bindDanmaku(danmakuComposite.danmaku)
        viewBinding.reportView.setOnClickListener { onReportClicked(it) }
        viewBinding.emojiLikeIcon.setOnClickListener { onLikeClicked(it) }
        viewBinding.emojiNormalIcon.setOnClickListener { onNormalClicked(it) }
        viewBinding.emojiDislikeIcon.setOnClickListener { onDislikeClicked(it) }
    }

    private fun onCloseClicked(view: View?) {
        dismissAllowingStateLoss()
    }

    private fun onLikeClicked(view: View) {
        submitReaction(view, "like")
    }

    private fun onNormalClicked(view: View) {
        submitReaction(view, "normal")
    }

    private fun onDislikeClicked(view: View) {
        submitReaction(view, "dislike")
    }

    private fun submitReaction(view: View, value: String) {
        // Guests are sent to the landing screen and no request is made.
        if (!UserSession.getInstance().isLoggedIn()) {
            LandingActivity.start(this)
            return
        }
        // Tapping the current reaction again clears it
        val result =
            if (danmakuComposite.danmaku.likeStatus == value) "unset" else value
        // With CycleInterpolator(0.5f) the scale dips to 0.95 halfway through the 260 ms and
        // returns to its starting size.
        view.animate().scaleX(0.95f).scaleY(0.95f)
            .setInterpolator(CycleInterpolator(0.5f))
            .setDuration(260L)
            .start()
        // Cancels an earlier request that is still running, so only the newest tap's response
        // updates the counts.
        disposable?.dispose()
        disposable = StoryApi.updateDanmakuLikeStatus(storyUuid,
            danmakuComposite.danmaku.uuid,
            result)
            .compose(RxSchedulers.ioToMain())
            .subscribeBy(
                ErrorMessageHandler.wrapCallback { message: String, _: Int -> }
            ) {
                // The server's danmaku replaces the local one, so the next tap compares against
                // the confirmed status; for example, after "like" comes back, tapping like again
                // sends "unset".
                danmakuComposite.danmaku = it
                bindDanmaku(it)
            }
    }

    /**
     * Resets all three counts to the normal colour, then turns only the one matching likeStatus
     * green; a null or unrecognised status leaves all three normal, and "dislike" greens only the
     * dislike count.
     */
    private fun bindDanmaku(danmaku: DanmakuInfo) {
        val status = danmaku.likeStatus
        val normalColor = ContextCompat.getColor(App.context, R.color.fade_white_95)
        val activatedColor = ContextCompat.getColor(App.context, R.color.v1_green)
        viewBinding.emojiLikeCount.let { tv: TextView ->
            tv.text = CountFormat.formatCompactCount(danmaku.likeCount)
            tv.setTextColor(normalColor)
        }
        viewBinding.emojiNormalCount.let { tv: TextView ->
            tv.text = CountFormat.formatCompactCount(danmaku.normalCount)
            tv.setTextColor(normalColor)
        }
        viewBinding.emojiDislikeCount.let { tv: TextView ->
            tv.text = CountFormat.formatCompactCount(danmaku.dislikeCount)
            tv.setTextColor(normalColor)
        }
        if (status == null) return
        when (status) {
            "like" -> viewBinding.emojiLikeCount.setTextColor(activatedColor)
            "normal" -> viewBinding.emojiNormalCount.setTextColor(activatedColor)
            "dislike" -> viewBinding.emojiDislikeCount.setTextColor(activatedColor)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a running request so its success handler does not rebind views that are gone.
        disposable?.dispose()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onReportClicked(view: View) {
        // Reports the composite's uuid rather than the inner danmaku's uuid, with the fixed type
        // "tv_story_danmaku", and then closes the dialog.
        viewModel.reportEvent.setValue(
            StoryDetailViewModel.Report(
                danmakuComposite.uuid, "tv_story_danmaku"))
        dismissAllowingStateLoss()
    }
}
