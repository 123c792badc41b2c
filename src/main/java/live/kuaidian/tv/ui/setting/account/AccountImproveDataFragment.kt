/*
 * Lets a user optionally pick a cropped avatar and edit a name, then submits both in one profile
 * request. The picker callback stores the chosen uri, and Done is enabled when the trimmed name is
 * non-empty or an avatar was picked. On Done, a deferred Single loads and compresses the picked
 * image, uploads it, then sends the profile request with the uploaded uuid (or null) and the
 * trimmed name. A loading dialog covers the work and is dismissed on any outcome; success finishes
 * the activity. The subscription is held in disposables and disposed with the view, while Skip
 * finishes without sending anything.
 */
package live.kuaidian.tv.ui.setting.account

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.facebook.drawee.view.SimpleDraweeView
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.turbo.ImageCompressor
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.media.LocalImage
import live.kuaidian.tv.model.profile.ProfileRequestBuilder
import live.kuaidian.tv.network.api.ImageUploadApi
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.CropConfig
import live.kuaidian.tv.tools.crop.CropHelper
import live.kuaidian.tv.tools.crop.ImagePickerFactory
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.BitmapRxHelper
import live.kuaidian.tv.tools.security.blockingGet as blockingResult
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

/**
 * A page that lets the user set an avatar image and a name.
 */
class AccountImproveDataFragment : BaseFragment(R.layout.fragment_account_improve_data) {
    /**
     * Holds the Done request; disposing it in onDestroyView stops a late result from calling
     * finish or dismiss on a page that is gone.
     */
    private var disposables = CompositeDisposable()

    // Pixel size used to load the current avatar image.
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_100)

    private lateinit var avatarView : SimpleDraweeView
    private lateinit var editText : EditText
    private lateinit var doneView : View

    // User selected this avatar image.
    private var selectedAvatarUri: Uri? = null

    /**
     * Receives the cropped image uri; it is only previewed here, and the upload waits until Done.
     */
    private val avatarPicker = CropHelper(this) { source ->
        selectedAvatarUri = source
        avatarView.setImageURI(source)
        updateDoneButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarView = view.findViewById<SimpleDraweeView>(R.id.avatar_view)!!
        editText = view.findViewById<EditText>(R.id.edit_text_view)!!
        doneView = view.findViewById<View>(R.id.done)!!

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateDoneButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        avatarView.setOnClickListener(::onAvatarClick)
        doneView.setOnClickListener(::onDoneClick)
        view.findViewById<View>(R.id.skip)!!.setOnClickListener(::onSkipClick)

        // Runs once before the prefill below; setText there fires the watcher, which re-evaluates
        // the button with the user's current name.
        updateDoneButton()

        // The current avatar is shown from its server URL but selectedAvatarUri stays null, so an
        // unchanged avatar is never uploaded again.
        UserSession.getInstance().user?.let {
            avatarView.setImageURI(ApiUrls.ImageUrls.buildUrlWithFormat(it.avatarUuid, avatarSize))
            editText.setText(it.name)
        }
    }

    private fun updateDoneButton() {
        val trimmedText = editText.text?.trim()?.toString() ?: ""
        // For example, "  " with no picked avatar gives "" and disables Done, while " Amy " gives
        // "Amy" and enables it.
        doneView.isEnabled = trimmedText.isNotEmpty() || selectedAvatarUri != null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.dispose()
    }

    private fun onAvatarClick(view: View) {
        avatarPicker.startPicker(CropConfig.create(), ImagePickerFactory.buildImagePicker())
    }

    private fun onDoneClick(view: View) {
        LoadingDialogFragment.show(requireActivity().supportFragmentManager, true)

        // Deferring makes the blocking load and upload run at subscription, on the scheduler
        // chosen by ioToMain, not inside this click handler; an exception thrown in the block
        // becomes an error of the Single.
        val disposable = Single.defer {
            val imageInfo = if (selectedAvatarUri != null) {
                // Load bitmap from selected avatar image uri.
                val bitmap = BitmapRxHelper.loadBitmap(App.context, selectedAvatarUri).blockingResult()
                // Compress the picked image to a JPEG file before uploading it.
                val imageFile = ImageCompressor.compress(bitmap, Bitmap.CompressFormat.JPEG, 90,
                        StoragePaths.CacheDirs.ImageCache.newCrop.absolutePath)
                // Width and height come from the decoded bitmap, not from the compressed file.
                val localImage = LocalImage(imageFile.absolutePath, bitmap.width, bitmap.height)
                // Blocks until the upload finishes; its result supplies the uuid passed to the
                // profile request below.
                ImageUploadApi.uploadImage(localImage).blockingResult()
            } else {
                null
            }

            // The name is read again at submit time; it may be empty when only an avatar was
            // picked, just as the uuid is null when no avatar was picked.
            val trimmedText = editText.text?.trim()?.toString() ?: ""
            UserApi.getPersonalInfo(ProfileRequestBuilder.buildAvatarUuidAndNameJson(imageInfo?.uuid, trimmedText))
        }.compose(RxSchedulers.ioToMain())
                .doFinally {
                    LoadingDialogFragment.dismiss(requireActivity().supportFragmentManager)
                }
                .subscribeBy(
                        onError = ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) },
                        onSuccess = {
                            requireActivity().finish()
                        })

        disposables.add(disposable)
    }

    private fun onSkipClick(view: View) {
        // Leaves without any request, so neither the name nor a picked avatar is saved.
        requireActivity().finish()
    }

    companion object
}
