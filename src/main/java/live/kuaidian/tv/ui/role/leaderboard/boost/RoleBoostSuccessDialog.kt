/*
 * Shows a full-screen, transparent, undimmed dialog that plays an animated success image from the
 * app assets, fades its message out and then closes itself. The fade starts at 1200 ms and lasts
 * 200 ms, so it ends at 1400 ms. The dismiss follows at 1600 ms, leaving the image on screen for
 * 200 ms with no message.
 */
package live.kuaidian.tv.ui.role.leaderboard.boost

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.backends.pipeline.Fresco
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.binding.RoleBoostBatterySuccessTipBinding
import live.kuaidian.tv.ui.base.BaseDialogFragment2
import live.kuaidian.tv.ui.base.ConfigurableDialog

class RoleBoostSuccessDialog : BaseDialogFragment2() {

    companion object

    private var viewBinding: RoleBoostBatterySuccessTipBinding by viewBinding()

    override fun getConfig(): ConfigurableDialog.DialogConfig {
        return ConfigurableDialog.DialogConfig.Builder()
            .transparent()
            .matchParent()
            .noDim()
            .config
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = RoleBoostBatterySuccessTipBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps cannot close it, so the delayed dismiss below is what
        // closes it.
        isCancelable = false

        val backgroundView = viewBinding.boostBackgroundView
        // Reusing the old controller lets Fresco recycle it, and auto-play starts the animated
        // WebP as soon as it loads.
        backgroundView.controller = Fresco.newDraweeControllerBuilder()
            .setOldController(backgroundView.controller)
            .setAutoPlayAnimations(true)
            .setUri(Uri.parse("asset:///role/ic_role_boost_success.webp"))
            .build()

        // 1.2秒后用0.2秒淡出提示
        viewBinding.messageButton.animate().alpha(0f).setDuration(200).setStartDelay(1200).start()

        // Launched in the view lifecycle scope, so the delay is cancelled and
        // dismissAllowingStateLoss is skipped if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            // 1.6秒后关闭对话框
            delay(1600)
            dismissAllowingStateLoss()
        }
    }
}
