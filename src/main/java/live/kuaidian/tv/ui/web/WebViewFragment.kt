package live.kuaidian.tv.ui.web

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import com.tencent.smtt.sdk.WebView
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.web.base.BaseWebViewPresenter

/**
 * The web page of WebViewActivity: a toolbar with the page title (hidden for hybrid pages, which
 * draw their own) over the web view. Back goes back in the page history first.
 */
class WebViewFragment : BaseFragment(R.layout.fragment_webview) {

    private lateinit var presenter: BaseWebViewPresenter
    private var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = object : BaseWebViewPresenter(this) {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                titleView?.text = view.title
            }
        }
        lifecycle.addObserver(presenter)
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (!presenter.goBack()) requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = requireArguments().getString("WebViewFragment.BUNDLE_WEB_URL")
        val isHybrid = requireArguments().getBoolean("WebViewFragment.BUNDLE_ENABLE_HYBRID")
        titleView = view.findViewById(R.id.toolbar_title)
        view.findViewById<View>(R.id.toolbar_layout)!!.visibility = if (isHybrid) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.close_view)!!.setOnClickListener { requireActivity().finish() }
        presenter.attach(view.findViewById(R.id.webview_container)!!, true)
        if (!url.isNullOrEmpty()) {
            presenter.load(url, isHybrid)
        }
    }

    override fun onDestroyView() {
        presenter.destroy()
        titleView = null
        super.onDestroyView()
    }
}
