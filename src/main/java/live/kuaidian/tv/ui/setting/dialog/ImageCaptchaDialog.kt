package live.kuaidian.tv.ui.setting.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import live.kuaidian.tv.R
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.setting.account.captcha.CaptchaViewModel

/**
 * Shown when the server wants an image captcha before it sends the SMS code. Arguments:
 * "bundle_image" (path of the captcha image) and "bundle_mobile". The typed captcha goes with a
 * new code request; once the server accepts it, apiRequestCaptchaSuccessEvent fires.
 */
class ImageCaptchaDialog : BaseDialogFragment() {

    private val viewModel: CaptchaViewModel by activityViewModels()
    private val disposables = CompositeDisposable()

    private lateinit var imageView: ImageView
    private lateinit var inputView: EditText
    private lateinit var mobile: String
    private var imagePath: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_image_captcha, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobile = requireArguments().getString("bundle_mobile").orEmpty()
        imagePath = requireArguments().getString("bundle_image")

        imageView = view.findViewById<ImageView>(R.id.image_view)!!
        inputView = view.findViewById<EditText>(R.id.edit_text_view)!!
        // A tap on the image loads the same path again, which gives a new captcha.
        imageView.setOnClickListener { loadImage() }
        view.findViewById<View>(R.id.cancel)!!.setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.done)!!.setOnClickListener { submit() }

        loadImage()
    }

    private fun loadImage() {
        val path = imagePath
        if (path.isNullOrEmpty()) return
        disposables.add(
            AccountApi.fetchBitmap(path)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) { bitmap ->
                    imageView.setImageBitmap(bitmap)
                }
        )
    }

    private fun submit() {
        val captcha = inputView.text?.trim()?.toString().orEmpty()
        if (captcha.isEmpty()) {
            Toaster.showToast(R.string.image_captcha_input_hint)
            return
        }
        disposables.add(
            AccountApi.requestMobileCaptcha(mobile, captcha)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) { result ->
                    if (result.success) {
                        viewModel.apiRequestCaptchaSuccessEvent.setValue(true)
                        dismissAllowingStateLoss()
                    } else {
                        // A wrong captcha: the server hands out a new image to try again.
                        Toaster.showToast(R.string.image_captcha_wrong)
                        if (!result.imageCaptchaPath.isNullOrEmpty()) {
                            imagePath = result.imageCaptchaPath
                        }
                        inputView.setText("")
                        loadImage()
                    }
                }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}
