/*
 * Shows a web page in a non-draggable bottom sheet whose height is half the space left above the
 * navigation bar. A presenter created in onCreate is registered with the lifecycle, attached to
 * the view's container in onViewCreated, loads the URL from the arguments and is destroyed in
 * onDestroyView. Back presses and the close button both dismiss the dialog, and each finished page
 * sets the toolbar title.
 */
package live.kuaidian.tv.ui.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.smtt.sdk.WebView
import li.etc.skycommons.os.navigationBarHeight
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.WebviewBinding
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.web.base.BaseWebViewPresenter

class WebViewDialog : BaseDialogFragment() {

    private var viewBinding: WebviewBinding by viewBinding()

    private lateinit var presenter: BaseWebViewPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses handled by the presenter dismiss with state loss allowed, so a dismissal
        // after the state has been saved does not throw.
        presenter = object : BaseWebViewPresenter(this) {
            override fun handleBack() {
                dismissAllowingStateLoss()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                viewBinding.toolbarTitle.text = view.title
            }
        }
        lifecycle.addObserver(presenter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = WebviewBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val url: String? = requireArguments().getString("bundle_url")
        val isHybrid: Boolean = requireArguments().getBoolean("WebViewFragment.BUNDLE_ENABLE_HYBRID")
        presenter.attach(viewBinding.webviewContainer, false)
        // In hybrid mode the toolbar layout is hidden and the page fills the sheet.
        viewBinding.toolbarLayout.visibility = if (isHybrid) View.GONE else View.VISIBLE
        viewBinding.closeView.setOnClickListener { dismissAllowingStateLoss() }
        // A null or empty URL closes the dialog at once instead of leaving a blank sheet.
        if (!url.isNullOrEmpty()) {
            presenter.load(url, isHybrid)
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onDialogCreated(dialog: BottomSheetDialog, savedInstanceState: Bundle?) {
        super.onDialogCreated(dialog, savedInstanceState)
        val coordinator: ViewGroup = dialog.findViewById(R.id.coordinator) ?: return
        val bottomSheet: ViewGroup = dialog.findViewById(R.id.design_bottom_sheet) ?: return
        val behavior = dialog.behavior
        // Dragging is turned off, so the sheet keeps the size set below.
        behavior.isDraggable = false

        val bottomInset = requireContext().navigationBarHeight
        when {
            // Before the first layout the coordinator's height is 0, which would give a negative
            // size such as (0 - 120) / 2 = -60, so sizing waits for layout.
            !ViewCompat.isLaidOut(coordinator) || coordinator.isLayoutRequested -> {
                // wait for the first layout, then size the sheet to half of the free height
                coordinator.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removing the listener first makes the sizing run only once, not on every
                        // later layout pass.
                        view.removeOnLayoutChangeListener(this)
                        // A 2000 px coordinator with a 120 px navigation bar gives (2000 - 120) /
                        // 2 = 940 px, used as both the sheet height and the peek height so the
                        // sheet opens at that size.
                        val height = (view.height - bottomInset) / 2
                        bottomSheet.layoutParams.height = height
                        behavior.peekHeight = height
                    }
                })
            }
            else -> {
                val height = (coordinator.height - bottomInset) / 2
                bottomSheet.layoutParams.height = height
                behavior.peekHeight = height
            }
        }

        WindowStyler.setSystemBars(dialog.window, navBarColor = ContextCompat.getColor(App.context, R.color.v1_window_background))
    }

    override fun onDestroyView() {
        // The presenter is released before the base class tears down the view it was attached to.
        presenter.destroy()
        super.onDestroyView()
    }

    companion object
}
