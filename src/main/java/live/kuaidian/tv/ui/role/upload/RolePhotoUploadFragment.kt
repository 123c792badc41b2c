/*
 * Shows a full-screen, non-cancelable dialog that uploads a list of image URIs to a role and then
 * publishes the remaining upload quota. newInstance puts the role id and URIs into a shared
 * one-shot holder, and onViewCreated takes them from it once. Missing or empty input dismisses the
 * dialog at once. The upload runs inside a Single, and its success posts the quota to the
 * activity-scoped view model, while onDestroyView disposes the subscription.
 */
package live.kuaidian.tv.ui.role.upload

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RolePhotoUploadBinding
import live.kuaidian.tv.model.collection2.UploadQuota
import live.kuaidian.tv.network.api.CollectionRoleApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.OnceBundle
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.upload.PhotoUploader
import live.kuaidian.tv.ui.base.BaseDialogFragment2
import live.kuaidian.tv.ui.base.ConfigurableDialog
import live.kuaidian.tv.tools.security.blockingGet as blockingGetResult

class RolePhotoUploadFragment : BaseDialogFragment2() {

    override fun getConfig() = ConfigurableDialog.DialogConfig.Builder().noDim().transparent().matchParent().config
    /**
     * Scoped to the host activity, so the count posted here reaches other screens observing the
     * same UploadViewModel.
     */
    private val viewModel: UploadViewModel by activityViewModels()

    private var viewBinding: RolePhotoUploadBinding by viewBinding()
    /**
     * Assigned only when the arguments are valid, which is why onDestroyView checks isInitialized.
     */
    private lateinit var disposable: Disposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = RolePhotoUploadBinding.inflate(inflater, container)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val imageUriList: ArrayList<Uri>
        val roleUuid: String
        try {
            val pendingBundle = requireNotNull(pendingArgs.takeBundle())
            imageUriList = requireNotNull(pendingBundle.getParcelableArrayList<Uri>(BUNDLE_LIST))
            // An empty list counts as invalid input and leads to dismissal; it would also make
            // last() in uploadImages throw.
            if (imageUriList.isEmpty()) {
                throw NullPointerException()
            }
            roleUuid = requireNotNull(pendingBundle.getString(BUNDLE_UUID))
        } catch (ex: Exception) {
            dismissAllowingStateLoss()
            return
        }
        // Set only after validation, so the close button is the one way out during an upload.
        this.isCancelable = false
        viewBinding.closeView.setOnClickListener(::onCancelClicked)
        disposable = Single.fromCallable {
            uploadImages(imageUriList, roleUuid)
        }.compose(::scheduleIoToMain).subscribeBy(onError = ErrorMessageHandler.wrapCallback(UploadErrorToast)) {
            viewModel.allowUploadCountChanged.setValue(it.allowUploadImageCount)
            Toaster.showToast(R.string.role_image_upload_success)
            dismissAllowingStateLoss()
        }
    }

    private fun onCancelClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        dismissAllowingStateLoss()
    }

    // Images are added one after another; the quota of the last one is the result
    private fun uploadImages(imageUriList: ArrayList<Uri>, roleUuid: String): UploadQuota {
        // Blocking calls inside fromCallable, so any failure here or in addRoleImage becomes the
        // Single's error.
        val imageInfoList = PhotoUploader.uploadPhotos(imageUriList)
        // Calls run in list order, so with three images the third call's quota is returned.
        return imageInfoList.map {
            CollectionRoleApi.addRoleImage(roleUuid, it).blockingGetResult()
        }.last()
    }

    private fun scheduleIoToMain(upstream: Single<UploadQuota>): SingleSource<UploadQuota> {
        return RxSchedulers.subscribeOnIoObserveMain(upstream)
    }

    /**
     * A function object, so it can be handed to ErrorMessageHandler.wrapCallback as a plain
     * callback.
     */
    private object UploadErrorToast : (String) -> Unit {
        override fun invoke(message: String) {
            Toaster.showToast(message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
    }

    companion object {

        private const val BUNDLE_LIST = "bundle_list"
        private const val BUNDLE_UUID = "bundle_uuid"

        // Arguments are handed over through a one-shot holder instead of fragment arguments
        private val pendingArgs = OnceBundle()

        /**
         * The holder is shared by all instances, so each call replaces any pending bundle from an
         * earlier call.
         */
        fun newInstance(roleUuid: String, list: ArrayList<Uri>): RolePhotoUploadFragment {
            pendingArgs.onceBundle = Bundle().apply {
                putString(BUNDLE_UUID, roleUuid)
                putParcelableArrayList(BUNDLE_LIST, list)
            }
            return RolePhotoUploadFragment()
        }
    }
}
