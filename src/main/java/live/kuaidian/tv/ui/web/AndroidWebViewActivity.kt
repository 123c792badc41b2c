package live.kuaidian.tv.ui.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import live.kuaidian.tv.R

/**
 * Shows a web page in the system WebView. The legal pages open here before the privacy consent,
 * when the Tencent X5 web view (WebViewActivity) may not be set up yet; no tracking, no bridge.
 */
class AndroidWebViewActivity : AppCompatActivity() {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_webview)
        val titleView = findViewById<TextView>(R.id.toolbar_title)!!
        findViewById<View>(R.id.close_view)!!.setOnClickListener { finish() }
        val view = WebView(this)
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                titleView.text = view.title
            }
        }
        findViewById<ViewGroup>(R.id.webview_container)!!.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView = view
        onBackPressedDispatcher.addCallback(this) {
            if (view.canGoBack()) view.goBack() else finish()
        }
        val url = intent.getStringExtra(INTENT_WEB_URL)
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        view.loadUrl(url)
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        private const val INTENT_WEB_URL = "AndroidWebViewActivity.INTENT_WEB_URL"

        fun startActivity(activity: Activity, url: String) {
            activity.startActivity(Intent(activity, AndroidWebViewActivity::class.java).putExtra(INTENT_WEB_URL, url))
        }
    }
}
