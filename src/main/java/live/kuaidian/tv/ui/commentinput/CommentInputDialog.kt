/*
 * Bottom-anchored input for writing a comment or reply, with optional photos, on a story or a
 * discussion. newStory and newDiscuss build the arguments that CommentInputModel reads in
 * onCreate. onViewCreated checks login and argument validity, fills in the hint and reply banner,
 * and restores photos from saved state, or text and photos from CommentInputCache. Sending trims
 * the text, calls the model, posts the new comment on the activity's CommentEventViewModel,
 * follows the completion link and closes the dialog. onDestroyView saves an unsent draft under the
 * model's saved UUID, or evicts it after a send, and cancels requests in flight.
 */
package live.kuaidian.tv.ui.commentinput

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.mediapicker.PickerActivity
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CommentInputBinding2
import live.kuaidian.tv.connectivity.CommentInputCache
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.event.CommentEventViewModel
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.ImagePickerFactory
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseDialogFragment2
import live.kuaidian.tv.ui.base.ConfigurableDialog
import live.kuaidian.tv.ui.media.LargePhotoActivity
import live.kuaidian.tv.view.text2.NewlineFilter

class CommentInputDialog : BaseDialogFragment2() {

    /**
     * Declared var because the binding is assigned in onCreateView from the inflated layout, not
     * bound from an existing view.
     */
    private var viewBinding by viewBinding<CommentInputBinding2>()
    private val viewModel by activityViewModels<CommentEventViewModel>()

    /**
     * Any insert, removal or full change re-evaluates the photo strip, so the strip is shown while
     * at least one photo is attached and hidden once the last is removed.
     */
    private val photoAdapter by lazy {
        PhotoAdapter().apply {
            previewListener = { LargePhotoActivity.startActivity(requireActivity(), it) }
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() = refreshVisibility()
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = refreshVisibility()
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = refreshVisibility()

                private fun refreshVisibility() {
                    // Defers the visibility update until the fragment is started, so adapter
                    // changes made while the view is not yet shown are applied once it is.
                    lifecycleScope.launchWhenStarted {
                        viewBinding.recyclerView.isVisible = size > 0
                    }
                }
            })
        }
    }

    /**
     * Set in onCreate; later callbacks, including onDestroyView, rely on it being initialized.
     */
    private lateinit var repository: CommentInputModel

    /**
     * Activity-result launchers must be registered at construction, before the fragment is
     * started.
     */
    private val photoPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onPhotoPickResult)
    /**
     * Owned by this dialog and cleared in onDestroyView.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays true unless a send succeeds. onDestroyView uses it to decide whether the text is kept
     * as a draft or the cached draft is evicted.
     */
    private var shouldSaveDraft: Boolean = true

    /**
     * Only transparency is configured here; size and position are set in onDialogCreated.
     */
    override fun getConfig(): ConfigurableDialog.DialogConfig = ConfigurableDialog.DialogConfig.Builder()
        .transparent()
        .config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments, so use newStory or newDiscuss.
        repository = CommentInputModel(requireArguments())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = CommentInputBinding2.inflate(inflater, container)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a session, the landing screen is opened and the dialog closes.
        // dismissAllowingStateLoss tolerates running after state was saved.
        if (!UserSession.instance.isLoggedIn()) {
            // The landing screen is started from the activity, so its result goes to the activity
            // rather than to this dialog, which is closing.
            requireActivity().startActivityForResult(LandingActivity.createIntent(requireContext()), 56)
            dismissAllowingStateLoss()
            return
        }
        // Arguments that CommentInputModel rejects close the dialog before any UI is set up.
        if (repository.isIllegal) {
            dismissAllowingStateLoss()
            return
        }

        viewBinding.editTextView.requestFocus()
        val replyCommentModel = repository.replyCommentModel
        // The quoted banner is shown only when replying to a nested reply, where commentUuid
        // differs from topCommentUuid.
        if (replyCommentModel != null && replyCommentModel.topCommentUuid != replyCommentModel.commentUuid) {
            viewBinding.replyTextView.isVisible = true
            // For a nested reply the banner reads "<name>：<text>", with a full-width colon and the
            // comment shown as a single line.
            viewBinding.replyTextView.text = "${replyCommentModel.user.name}：${replyCommentModel.comment.displaySingleLineText()}"
        } else {
            viewBinding.replyTextView.isVisible = false
        }
        // No reply gives the plain hint. A reply with no top comment gives the generic reply hint.
        // Any other reply names the replied user.
        viewBinding.editTextView.hint = when {
            replyCommentModel == null -> getString(R.string.comment_input_hint)
            // isNullOrEmpty treats both a null and an empty top comment UUID as no top comment.
            replyCommentModel.topCommentUuid.isNullOrEmpty() -> getString(R.string.comment_input_reply_hint)
            else -> getString(R.string.comment_input_reply_hint_format, replyCommentModel.user.name)
        }
        // LengthFilter cuts typed or pasted text at 50 characters, and NewlineFilter also applies
        // to every edit.
        viewBinding.editTextView.filters = arrayOf(NewlineFilter(), InputFilter.LengthFilter(50))
        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = photoAdapter
        }

        viewBinding.pickPhotoView.setOnClickListener(::onPickPhotoClick)
        viewBinding.storyCommentSendView.setOnClickListener(::onSendClick)

        // The provider is registered before restored state is read. Photos from a saved instance
        // take precedence, and the cached draft is read only on a fresh open.
        savedStateRegistry.registerSavedStateProvider(SAVED_PHOTOS_KEY, ::savePhotosState)
        // consumeRestoredStateForKey returns the bundle only once, and it returns null on a fresh
        // open. On recreation only photos come from here; the text is not taken from the cache.
        val savedBundle = savedStateRegistry.consumeRestoredStateForKey(SAVED_PHOTOS_KEY)
        if (savedBundle != null) {
            val savedPhotos = savedBundle.getParcelableArrayList<Uri>(BUNDLE_EXTRA_DATA)
            if (savedPhotos != null) {
                // appendItems adds to the photos already held. A recreated dialog has a new
                // adapter, so the list starts empty.
                photoAdapter.appendItems(savedPhotos)
            }
        } else {
            // getSavedUuid is the same key that onDestroyView saves and evicts with, so each
            // target keeps its own draft.
            val input = CommentInputCache.instance.read(repository.getSavedUuid())
            if (input != null) {
                viewBinding.editTextView.also {
                    it.setText(input.text)
                    // Puts the cursor after the restored draft text, capped at 50 to match the
                    // length filter.
                    it.length().takeIf { l -> l > 0 }?.let { length ->
                        it.setSelection(minOf(length, 50))
                    }
                }
                // isNullOrEmpty skips a draft with no images list as well as one with an empty
                // list.
                if (!input.images.isNullOrEmpty()) {
                    photoAdapter.appendItems(input.images)
                }
            }
        }
        // Goes through performClick so the same loading and limit checks apply as for a user tap.
        if (repository.getOpenPickPhoto()) {
            viewBinding.pickPhotoView.performClick()
        }
    }

    private fun onPhotoPickResult(result: ActivityResult) {
        // Returns without changes when the result carries no intent or no INTENT_URIS list.
        val data = result.data ?: return
        val images = data.getParcelableArrayListExtra<Uri>(INTENT_URIS) ?: return
        // In multi-photo mode the picked list is appended to the adapter's photos. In single-photo mode
        // only the first picked image is added.
        if (repository.maxPhotoCount > 1) {
            photoAdapter.appendItems(images)
            return
        }
        photoAdapter.appendItems(listOf(images.first()))
    }

    private fun onPickPhotoClick(view: View) {
        // Picking is ignored while a send is in progress.
        if (viewBinding.loadingView.isVisible) {
            return
        }
        val builder = if (repository.maxPhotoCount > 1) {
            // The picker is limited to the remaining slots. For example, with a maximum of 9 and 3
            // already attached, up to 6 can be picked.
            val maxCount = repository.maxPhotoCount - photoAdapter.size
            if (maxCount == 0) {
                Toaster.showToast(R.string.comment_photo_limit_message)
                return
            }
            ImagePickerFactory.newImageBuilder().setMultiSelectCount(maxCount)
        } else if (photoAdapter.size >= repository.maxPhotoCount) {
            Toaster.showToast(R.string.comment_photo_limit_message)
            return
        } else {
            ImagePickerFactory.newImageBuilder()
        }
        // The result comes back through photoPickerLauncher to onPhotoPickResult.
        photoPickerLauncher.launch(PickerActivity.createIntent(requireContext(), builder.build()))
    }

    private fun onSendClick(view: View) {
        // The text is trimmed, so whitespace alone counts as empty.
        val content = viewBinding.editTextView.text?.trim()?.toString() ?: ""
        val photos = photoAdapter.photos
        // Text or at least one photo is enough, so a photo-only comment is sent with empty text.
        if (content.isEmpty() && photos.isEmpty()) {
            Toaster.showToast(R.string.comment_empty_content_message)
            return
        }

        // The send button is hidden during the request to prevent double sends. doFinally restores
        // it after both success and error.
        viewBinding.loadingView.isVisible = true
        viewBinding.storyCommentSendView.isVisible = false
        // Picking is refused while loadingView is visible, so the photo list cannot grow during
        // the request.
        val source = repository.sendComment(content, photos)
            .compose(RxSchedulers.ioToMain())
            .doFinally(::restoreSendButton)
        // onSuccess clears the draft flag before dismissing, so the onDestroyView that follows
        // evicts the cached draft instead of saving it. setValue needs the main thread, which
        // ioToMain provides for these callbacks.
        disposables.add(
            source.subscribeBy(
                onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) },
                onSuccess = {
                    shouldSaveDraft = false
                    viewModel.addCommentEvent.setValue(it)
                    openLink(repository.sendCompletedAction)
                    dismissAllowingStateLoss()
                }
            )
        )
    }

    /**
     * Runs through doFinally after both success and error.
     */
    private fun restoreSendButton() {
        viewBinding.loadingView.isVisible = false
        viewBinding.storyCommentSendView.isVisible = true
    }

    /**
     * Called by the saved-state registry when the fragment saves its state; only the photos are
     * stored here.
     */
    private fun savePhotosState(): Bundle {
        val bundle = Bundle()
        // Copied into an ArrayList because Bundle stores parcelable lists only as ArrayList.
        bundle.putParcelableArrayList(BUNDLE_EXTRA_DATA, ArrayList(photoAdapter.photos))
        return bundle
    }

    override fun onDialogCreated(dialog: Dialog, savedInstanceState: Bundle?) {
        dialog.window?.apply {
            val params = attributes
            // Anchors the dialog to the bottom at full width, with height following its content.
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Keep the unsent text and photos as a draft unless the comment was sent.
        if (shouldSaveDraft) {
            // The current, untrimmed text is saved together with the adapter's photos.
            CommentInputCache.instance.save(
                uuid = repository.getSavedUuid(),
                text = viewBinding.editTextView.text,
                images = photoAdapter.photos
            )
        } else {
            CommentInputCache.instance.evict(repository.getSavedUuid())
        }
        // clear() drops any in-flight send so its callbacks never touch a destroyed view.
        disposables.clear()
    }

    override fun onDialogDismiss(dialog: Dialog) {
        super.onDialogDismiss(dialog)
        ViewUtils.hideKeyboard(viewBinding.editTextView)
    }

    /**
     * ADJUST_RESIZE keeps the bottom-anchored input above the soft keyboard.
     */
    override fun onWindowCreated(window: Window) = window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    private fun openLink(link: String?) {
        // A null or empty completion link does nothing; otherwise the link is parsed and routed
        // like any deep link.
        if (!link.isNullOrEmpty()) {
            DeepLinkRouter.handle(requireActivity(), Uri.parse(link))
        }
    }

    override fun getTheme(): Int = R.style.v1_dialog

    companion object {
        private const val SAVED_PHOTOS_KEY = "SAVED_PHOTOS_KEY"
        private const val BUNDLE_EXTRA_DATA = "bundle_extra_data"
        private const val INTENT_URIS = "INTENT_URIS"
        /**
         * Both factories set this key after createArguments, so the arguments carry "story" or
         * "discuss" together with the shared keys.
         */
        private const val BUNDLE_COMMENT_TYPE = "BUNDLE_COMMENT_TYPE"

        /**
         * The defaults give a new top-level comment with no completion link and no automatic
         * picker.
         */
        fun newStory(
            storyUuid: String,
            replyComment: CommentWithUser? = null,
            sendCompletedAction: String? = null,
            openPickPhoto: Boolean = false
        ): CommentInputDialog {
            return CommentInputDialog().apply {
                val bundle = CommentInputModel.createArguments(storyUuid, replyComment, sendCompletedAction, openPickPhoto)
                // Tags the arguments with the comment target type on top of the shared arguments.
                bundle.putString(BUNDLE_COMMENT_TYPE, "story")
                arguments = bundle
            }
        }

        /**
         * Takes the same arguments as newStory, except that the target UUID is a discussion and
         * the type is "discuss".
         */
        fun newDiscuss(
            discussUuid: String,
            replyComment: CommentWithUser? = null,
            sendCompletedAction: String? = null,
            openPickPhoto: Boolean = false
        ): CommentInputDialog {
            return CommentInputDialog().apply {
                val bundle = CommentInputModel.createArguments(discussUuid, replyComment, sendCompletedAction, openPickPhoto)
                bundle.putString(BUNDLE_COMMENT_TYPE, "discuss")
                arguments = bundle
            }
        }
    }
}
