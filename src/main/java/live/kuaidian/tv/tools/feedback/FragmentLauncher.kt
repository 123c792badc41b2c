/*
 * Opens FragmentContainerActivity, packing the fragment class name and two optional bundles into
 * its Intent.
 */
package live.kuaidian.tv.tools.feedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import live.kuaidian.tv.ui.base.FragmentContainerActivity

/**
 * 用于启动 FragmentContainerActivity。
 */
object FragmentLauncher {
    @JvmStatic
    fun startFragment(activity: Activity, fragmentName: String, options: Bundle?, bundle: Bundle?) {
        val intent = Intent(activity, FragmentContainerActivity::class.java)
        intent.putExtra("INTENT_EXTRAS_FRAGMENT_CLASS_NAME", fragmentName)

        if (options != null) {
            // The keys of options are merged straight into the Intent extras, while bundle is
            // nested whole under a single key.
            intent.putExtras(options)
        }
        if (bundle != null) {
            intent.putExtra("INTENT_EXTRAS_FRAGMENT_BUNDLE", bundle)
        }

        // No activity options are passed here, so options only travels as Intent extras.
        ActivityCompat.startActivity(activity, intent, null)
    }
}
