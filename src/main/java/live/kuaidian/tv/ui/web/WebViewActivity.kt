/*
 * Hosts WebViewFragment in a single container, copying the URL and hybrid flag from the launching
 * intent into the fragment's arguments; the companion's startActivity builds that intent with the
 * matching extra keys.
 */
package live.kuaidian.tv.ui.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.bindingsFor
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseActivity

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        try {
            // A missing URL throws here and is caught below, which leaves the activity open with
            // an empty container instead of finishing it.
            val url: String = intent.getStringExtra("WebViewActivity.INTENT_WEB_URL") ?: throw NullPointerException()
            "WebUrl= $url"

            val isHybrid = intent.getBooleanExtra("WebViewActivity.INTENT_ENABLE_HYBRID", false)
            val bundle = bundleOf(
                "WebViewFragment.BUNDLE_WEB_URL" to url,
                "WebViewFragment.BUNDLE_ENABLE_HYBRID" to isHybrid
            )

            // Attaching only when the container is empty keeps a fragment already restored after
            // recreation from being joined by a second copy.
            if (supportFragmentManager.bindingsFor().isFragmentMissing(R.id.fragment_container)) {
                val navigator = supportFragmentManager.bindingsFor()
                val params = FragmentNavigator.forClass(R.id.fragment_container, classLoader, WebViewFragment::class.java)
                params.arguments = bundle
                navigator.attach(params)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * These extra keys must stay identical to the ones read in onCreate, or the activity gets
         * no URL and shows nothing.
         */
        fun startActivity(context: Activity, url: String, enableHybrid: Boolean) {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("BaseActivity.INTENT_ANIMATION_TYPE", 1)
                putExtra("WebViewActivity.INTENT_WEB_URL", url)
                putExtra("WebViewActivity.INTENT_ENABLE_HYBRID", enableHybrid)
            }
            context.startActivity(intent)
        }
    }
}
