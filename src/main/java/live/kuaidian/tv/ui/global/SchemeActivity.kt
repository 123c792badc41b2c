/*
 * A pass-through activity that reads a URI from its intent, hands it to DeepLinkRouter and
 * finishes at once. If no URI is present, it opens the home screen instead. The Launcher builds
 * that intent from a URL string.
 */
package live.kuaidian.tv.ui.global

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import li.etc.skycommons.os.WindowStyler

import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.home.HomeActivity

class SchemeActivity : BaseActivity() {
    companion object Launcher{
        fun startActivity(context: Context, url: String){
            context.startActivity(Intent(context, SchemeActivity::class.java).apply {
                data = Uri.parse(url)
                // NEW_TASK lets callers start this from a non-activity context, and NO_HISTORY
                // keeps this screen off the back stack.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_NO_HISTORY
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowStyler.setSystemBars(window)

        val uri = intent?.data
        if (uri == null) {
            // deep link is null, start HomeActivity
            HomeActivity.startActivity(this@SchemeActivity, null)
            finish()
            return
        }

        DeepLinkRouter.handle(this@SchemeActivity, uri)
        // The activity finishes right after routing, so only the routed destination stays visible.
        finish()
    }
}
