/*
 * Shows the signed-in user's profile and lets each field be edited: the avatar through pick, crop,
 * compress and upload; gender through an action sheet; and name, signature and location by opening
 * separate editor fragments. A successful server update saves the returned user into UserSession
 * and then calls refreshProfile, which repaints every field from the session. onResume also calls
 * refreshProfile, so edits saved by the child editors appear on return. The view fields are
 * lateinit and are assigned in onViewCreated, so refreshProfile relies on running after that.
 */
package live.kuaidian.tv.ui.profile.editor

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.theme.dialog.ActionSheetDialog
import li.etc.turbo.ImageCompressor
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.StoragePaths.CacheDirs
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.media.LocalImage
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.profile.ProfileRequestBuilder
import live.kuaidian.tv.network.api.ImageUploadApi
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.CropConfig
import live.kuaidian.tv.tools.crop.CropHelper
import live.kuaidian.tv.tools.crop.ImagePickerFactory
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.BitmapRxHelper
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.profile.editor.location.ProfileEditorLocationFragment
import live.kuaidian.tv.view.dialog.LoadingDialogFragment
import live.kuaidian.tv.tools.security.blockingGet as awaitResult

class ProfileEditorFragment : BaseFragment(R.layout.fragment_profile_editor) {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Opens this fragment in a host activity through FragmentLauncher, using the extras
            // built by BaseActivity.createExtras(1).
            FragmentLauncher.startFragment(
                activity, ProfileEditorFragment::class.java.name, BaseActivity.createExtras(1), null
            )
        }
    }

    /**
     * Receives the cropped image uri and shows a blocking loading dialog. defer postpones the
     * synchronous work in uploadAvatar until subscription, so it runs where ioToMain subscribes
     * rather than on the calling thread. doFinally dismisses the dialog after both success and
     * error.
     */
    private val imagePicker = CropHelper(this) { uri ->
        LoadingDialogFragment.show(requireActivity().supportFragmentManager, true)
        // Adding the upload here lets onDestroyView cancel it if the view goes away mid-upload.
        disposables.add(
            Single.defer { uploadAvatar(uri) }
                .compose(RxSchedulers.ioToMain())
                .doFinally { hideLoading() }
                .subscribeBy(
                    onError = ErrorMessageHandler.wrapCallback {
                        Toaster.showToast(it)
                    },
                    onSuccess = { user ->
                        UserSession.getInstance().saveUser(user)
                        refreshProfile()
                    }
                )
        )
    }

    private lateinit var avatarView: SimpleDraweeView
    private lateinit var nameView: AppCompatTextView
    private lateinit var signatureView: AppCompatTextView
    private lateinit var genderView: AppCompatTextView
    private lateinit var locationView: AppCompatTextView

    /**
     * Used only to preselect a row in the gender sheet. Only that sheet's click listener updates
     * it; refreshProfile does not.
     */
    private var gender: String? = "unknown"

    /**
     * Pixel size passed to buildIconUrl so the avatar request matches the displayed size.
     */
    private val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_100)

    private var disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar navigation goes through the activity's back handling, so it closes the same way
        // as the system back button.
        view.findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        avatarView = view.findViewById<SimpleDraweeView>(R.id.avatar_view)!!
        nameView = view.findViewById<AppCompatTextView>(R.id.profile_editor_name_view)!!
        signatureView = view.findViewById<AppCompatTextView>(R.id.profile_editor_signature_view)!!
        genderView = view.findViewById<AppCompatTextView>(R.id.profile_editor_gender_view)!!
        locationView = view.findViewById<AppCompatTextView>(R.id.profile_editor_location_view)!!

        // Starts picking with the default crop settings; the result arrives in the imagePicker
        // callback above.
        avatarView.setOnClickListener {
            imagePicker.startPicker(CropConfig.create(), ImagePickerFactory.buildImagePicker())
        }

        view.findViewById<View>(R.id.profile_editor_name_layout)!!.setOnClickListener {
            val bundle = BaseActivity.createExtras(1)
            // Asks the name editor's window to resize for the keyboard and keep it shown, so the
            // text field stays visible while typing.
            bundle.putInt(
                "BUNDLE_SOFT_MODE_FLAG",
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            FragmentLauncher.startFragment(
                requireActivity(), ProfileEditorNameFragment::class.java.name, bundle, null
            )
        }

        view.findViewById<View>(R.id.profile_editor_signature_layout)!!.setOnClickListener {
            val bundle = BaseActivity.createExtras(1)
            // Same keyboard flags as the name editor, for the signature editor.
            bundle.putInt(
                "BUNDLE_SOFT_MODE_FLAG",
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            FragmentLauncher.startFragment(
                requireActivity(), ProfileEditorSignatureFragment::class.java.name, bundle, null
            )
        }

        view.findViewById<View>(R.id.profile_editor_gender_layout)!!.setOnClickListener {
            // Maps the cached gender to a sheet row index. For example, "female" selects row 1,
            // and "unknown" or any unrecognised value selects row 2. The listener below inverts
            // this mapping, so the string array's row order must stay male, female, then unknown.
            val selected = when (gender) {
                "male" -> 0
                "female" -> 1
                else -> 2
            }
            ActionSheetDialog.Builder(requireActivity())
                .apply {
                    // If the fragment has no context, items stays null.
                    params.items = context?.resources?.getTextArray(R.array.profile_gender)?.mapIndexed { index, item ->
                        ActionSheetDialog.Item(item, selected == index)
                    }
                    params.itemClickListener = DialogInterface.OnClickListener { _, which ->
                        val newGender = when (which) {
                            0 -> "male"
                            1 -> "female"
                            2 -> "unknown"
                            else -> null
                        }
                        gender = newGender ?: "unknown"
                        // Sends the gender update; the response is the updated user, which
                        // replaces the session copy before the screen is repainted.
                        UserApi.getPersonalInfo(
                            ProfileRequestBuilder.buildGenderJson(
                                newGender
                            )
                        )
                            .compose(RxSchedulers.ioToMain())
                            .subscribeBy(
                                onError = ErrorMessageHandler.wrapCallback {
                                    Toaster.showToast(it)
                                },
                                onSuccess = { user ->
                                    UserSession.getInstance().saveUser(user)
                                    refreshProfile()
                                }
                            )
                    }
                }
                .show()
        }

        view.findViewById<View>(R.id.profile_editor_location_layout)!!.setOnClickListener {
            FragmentLauncher.startFragment(
                requireActivity(), ProfileEditorLocationFragment::class.java.name,
                BaseActivity.createExtras(1), null
            )
        }
    }

    override fun onResume() {
        super.onResume()
        refreshProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.dispose()
    }

    private fun refreshProfile() {
        // With no user in the session, the views keep whatever they last showed.
        val userInfo = UserSession.getInstance().user ?: return
        nameView.text = userInfo.name
        // A null or empty signature shows the hint text in its place.
        signatureView.text = userInfo.signature.let {
            if (it.isNullOrEmpty()) {
                App.context.getString(R.string.profile_signature_hint)
            } else {
                it
            }
        }
        avatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(userInfo.avatarUuid, avatarSize))
        locationView.text = userInfo.location
        // Null, empty and unrecognised values all show the "secret" label, so only "male" and
        // "female" get their own text.
        genderView.text = userInfo.gender.let {
            if (it.isNullOrEmpty()) {
                App.context.getString(R.string.profile_gender_secret)
            } else {
                when (it) {
                    "male" -> App.context.getString(R.string.profile_gender_male)
                    "female" -> App.context.getString(R.string.profile_gender_female)
                    else -> App.context.getString(R.string.profile_gender_secret)
                }
            }
        }
    }

    // Runs inside the deferred single: loads and uploads the picked image synchronously.
    private fun uploadAvatar(uri: Uri): Single<UserProfile> {
        val bitmap = BitmapRxHelper.loadBitmap(App.context, uri).awaitResult()
        // Re-encodes the bitmap as JPEG at quality 90 into a new file in the crop cache; that file
        // is what gets uploaded.
        val out = ImageCompressor.compress(
            bitmap,
            Bitmap.CompressFormat.JPEG,
            90,
            CacheDirs.ImageCache.newCrop.absolutePath
        )
        // The upload reports the width and height of the decoded bitmap that was compressed.
        val imageInfo = ImageUploadApi.uploadImage(LocalImage(out.absolutePath, bitmap.width, bitmap.height))
            .awaitResult()
        // Returns the profile update without waiting for it, so the caller's chain subscribes to
        // it and receives the updated user.
        return UserApi.getPersonalInfo(ProfileRequestBuilder.buildAvatarUuidJson(imageInfo.uuid))
    }

    private fun hideLoading() {
        // Dismisses the dialog through the same activity fragment manager that the picker callback
        // used to show it.
        LoadingDialogFragment.dismiss(requireActivity().supportFragmentManager)
    }
}
