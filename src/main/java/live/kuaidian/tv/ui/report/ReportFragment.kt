/*
 * Runs a report screen where the user enters a description, picks images that upload in the
 * background, and submits both with the arguments the screen was started with. Picked image URIs
 * become UploadTask items that are shared between the adapter and the uploader, and each upload
 * callback refreshes the matching item. Submitting sends the trimmed text plus the uuids of the
 * finished uploads to ReportApi. Tasks that have finished uploading are stored in the saved-state
 * bundle as JSON and restored when the view is recreated.
 */
package live.kuaidian.tv.ui.report

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.mediapicker.PickerActivity
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.EditNameBinding
import live.kuaidian.tv.network.api.ReportApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.tools.crop.ImagePickerFactory
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.upload.ImageUploader
import live.kuaidian.tv.tools.upload.UploadTask
import live.kuaidian.tv.tools.image.picker.PhotoPickAdapter
import live.kuaidian.tv.tools.image.picker.PickerConfig
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.view.dialog.LoadingDialogFragment
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class ReportFragment : BaseFragment(R.layout.fragment_report) {
    /**
     * Set in onCreate from the fragment arguments, and read by onViewCreated and submit, which
     * both run after it.
     */
    private lateinit var repository: ReportArguments

    private val viewBinding by viewBinding(EditNameBinding::bind)
    private val spacePx = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)
    /**
     * Created on first use, because its listeners call back into this fragment's remove and pick
     * methods.
     */
    private val imageAdapter by lazy {
        val config = PickerConfig.Builder().space(spacePx * 4).config.apply {
            setShowPickPhotoView(true)
        }

        PhotoPickAdapter(config).apply {
            removeListener = { uploadTask -> removeImage(uploadTask!!) }
            addListener = { pickImages() }
        }
    }

    private val uploadManager by lazy {
        ImageUploader(4).also {
            // Every upload progress or result change is forwarded to the adapter so that only that
            // task's cell is redrawn.
            it.imageUploadCallback = { imageUploadTask ->
                imageAdapter.notifyTaskChanged(imageUploadTask)
            }
        }
    }

    /**
     * Registered during field initialisation, because the Activity Result API requires
     * registration before the fragment reaches STARTED.
     */
    private val imagePickerLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val resultUris =
                result.data?.getParcelableArrayListExtra<Uri>("INTENT_URIS")
            // A cancelled picker gives no data, so nothing is added or uploaded.
            if (!resultUris.isNullOrEmpty()) {
                val uploadTasks = resultUris.map { uri -> UploadTask(uri) }
                imageAdapter.addItems(uploadTasks)
                uploadManager.upload(uploadTasks)
            }
        }
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = ReportArguments(arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.doneView.setOnClickListener { onSubmitClicked() }
        viewBinding.toolbar.setNavigationOnClickListener { onBackClicked() }
        viewBinding.toolbarTitleView.text = repository.title

        viewBinding.recyclerView.let {
            (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            it.addItemDecoration(
                GridSpacingDecoration.SpacingDecorationBuilder()
                    .uniform(ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14))
                    .decoration
            )
            it.adapter = imageAdapter.createConcatAdapter()
        }

        viewBinding.editTextView.hint = repository.getEditHint()
        // When text is required, Done starts disabled and is enabled only while the trimmed text
        // is non-empty; for example, "  " keeps it disabled, while " a " enables it.
        if (repository.isTextRequired()) {
            viewBinding.textView.text = App.context.getString(R.string.report_text_necessary)
            viewBinding.doneView.isEnabled = false
            viewBinding.editTextView.addTextChangedListener(
                afterTextChanged = { s: Editable? ->
                    viewBinding.doneView.isEnabled = (s?.toString()?.trim() ?: "").isNotEmpty()
                }
            )
        } else {
            viewBinding.textView.text = App.context.getString(R.string.report_text_unnecessary)
            viewBinding.doneView.isEnabled = true
        }

        // Restore the images that were already uploaded before the state was saved
        savedInstanceState?.getString("bundle_image").also {
            if (!it.isNullOrEmpty()) {
                val uploadTasks = JSON.parseArray(it, UploadTask::class.java)
                imageAdapter.submitList(uploadTasks)
                // The restored list is shown in full, but only the part returned by
                // ImageUploader.removeUploaded is passed back to the uploader.
                uploadManager.upload(ImageUploader.removeUploaded(uploadTasks))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Tasks without an uploadResult are not saved, so images still uploading at save time are
        // lost on restore. If nothing has finished, the key is not written at all.
        imageAdapter.currentList.filter { it.uploadResult != null }.also {
            if (it.isNotEmpty()) {
                outState.putString("bundle_image", JSON.toJSONString(it))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending report request so that its doFinally does not touch a view that has
        // gone away.
        compositeDisposable.clear()
        // Because uploadManager is lazy, this creates the uploader if no image was ever picked.
        uploadManager.shutdown()
    }

    private fun onBackClicked() {
        requireActivity().onBackPressed()
    }

    private fun onSubmitClicked() {
        val desc = (viewBinding.editTextView.text?.toString()?.trim() ?: "")

        // The missing-text check runs before the pending-upload check, so with both problems only
        // the text toast is shown.
        when {
            repository.isTextRequired() && desc.isEmpty() -> {
                Toaster.showToast(App.context.getString(R.string.report_desc_input))
            }
            // Submission is blocked only when at least one image is present and the uploader has
            // not finished.
            !imageAdapter.isEmpty() && !uploadManager.isCompleted -> {
                Toaster.showToast(
                    App.context.getString(R.string.report_upload_image_message)
                )
            }
            else -> {
                repository.text = desc
                // Repository images are replaced rather than appended, so a repeated submit does
                // not send duplicates. Tasks without an uploadResult uuid are skipped by
                // mapNotNull.
                imageAdapter.currentList
                    .takeIf { it.isNotEmpty() }
                    ?.also { uploadTasks ->
                        if (!repository.images.isNullOrEmpty()) {
                            repository.images.clear()
                        }
                        uploadTasks
                            .mapNotNull { it.uploadResult?.uuid }
                            .also {
                                repository.images.addAll(it)
                            }
                    }
                ReportApi.report(
                    ReportRequests.withTextAndImages(
                        repository.requestParams,
                        repository.text,
                        repository.images
                    )
                ).compose(RxSchedulers.ioToMain())
                    .doOnSubscribe {
                        LoadingDialogFragment.show(parentFragmentManager, false)
                    }
                    .doFinally {
                        LoadingDialogFragment.dismiss(parentFragmentManager)
                        // doFinally runs after success or error, so the screen closes even when
                        // the report fails and the error toast is shown.
                        requireActivity().finish()
                    }
                    .subscribeBy(
                        onError = ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) },
                        onSuccess = {
                            Toaster.showToast(App.context.getString(R.string.report_submit_success))
                        }
                    ).also { compositeDisposable.add(it) }
            }
        }
    }

    /**
     * The item is removed from the adapter first, then its upload is cancelled by taskId so that
     * no later callback refers to it.
     */
    private fun removeImage(uploadTask: UploadTask) {
        imageAdapter.removeItem(uploadTask)
        uploadManager.cancel(uploadTask.taskId)
    }

    private fun pickImages() {
        // allowPickPhoto and restCount come from the adapter's own count of items against its
        // limit.
        if (!imageAdapter.allowPickPhoto) {
            Toaster.showToast(R.string.editor_photo_limit_message)
        } else {
            val builder = ImagePickerFactory.newImageBuilder()
                .setMultiSelectCount(imageAdapter.restCount)
                .build()
            imagePickerLauncher.launch(
                PickerActivity.createIntent(requireContext(), builder)
            )
        }
    }

    companion object {
        /**
         * @param activity 启动此Fragment的Activity
         * @param requestParams 附加提交请求参数
         */
        fun start(
            activity: Activity,
            requestParams: JsonRequestParams,
        ) {
            val fragmentName = ReportFragment::class.java.name

            FragmentLauncher.startFragment(
                activity,
                fragmentName,
                BaseActivity.createExtras(1),
                ReportArguments.toBundle(requestParams)
            )
        }
    }
}
