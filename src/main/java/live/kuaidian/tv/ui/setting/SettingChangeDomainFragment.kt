/*
 * A debug screen for choosing the API host: it shows the host now in use, offers preset hosts plus
 * a free-text entry, and sends every choice through switchDomain. onViewCreated must run findView
 * before setData and addListener, because both read the lateinit views that findView assigns.
 * switchDomain ignores the host already in use, writes the new one to MmkvStore under
 * "debug_domain", and then tells the user to restart the process. The list of hosts is only ever
 * written here, never applied.
 */
package live.kuaidian.tv.ui.setting

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import li.etc.skycommons.view.ViewUtils
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment

class SettingChangeDomainFragment : BaseFragment(R.layout.fragment_setting_change_domain) {

    /**
     * Every lateinit view is assigned in findView; reading one before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var currentChangeDomainTextView: TextView
    private lateinit var releaseChangeDomainButton: View
    private lateinit var betaChangeDomainButton: View
    private lateinit var mirrorChangeDomainButton: View
    private lateinit var mirrorFastChangeDomainButton: View
    private lateinit var secondMirrorChangeDomainButton: View
    private lateinit var thirdMirrorChangeDomainButton: View
    private lateinit var thirdMirrorFastChangeDomainButton: View
    private lateinit var customDomainButton: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        findView(view)
        setData()
        addListener()
    }

    private fun findView(view: View) {
        // The !! makes a missing id in the layout fail right here with a NullPointerException, not
        // later inside a listener.
        toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        currentChangeDomainTextView = view.findViewById<TextView>(R.id.change_domain_current)!!
        releaseChangeDomainButton = view.findViewById<View>(R.id.change_domain_release)!!
        betaChangeDomainButton = view.findViewById<View>(R.id.change_domain_beta)!!
        mirrorChangeDomainButton = view.findViewById<View>(R.id.change_domain_ghsky)!!
        mirrorFastChangeDomainButton = view.findViewById<View>(R.id.change_domain_ghsky_fast)!!
        secondMirrorChangeDomainButton = view.findViewById<View>(R.id.change_domain_yubo)!!
        thirdMirrorChangeDomainButton = view.findViewById<View>(R.id.change_domain_hyz)!!
        thirdMirrorFastChangeDomainButton = view.findViewById<View>(R.id.change_domain_hyz_fast)!!
        customDomainButton = view.findViewById<View>(R.id.change_domain_custom)!!
    }

    private fun setData() {
        // The domain is read once, so the label keeps the old host after a switch, because
        // switchDomain only writes to MmkvStore.
        currentChangeDomainTextView.text = "当前域名: ${ApiUrls_Config.apiDomain}"
    }

    private fun addListener() {
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        releaseChangeDomainButton.setOnClickListener {
            // Which button maps to which host is set only by these listeners; the view ids
            // themselves carry no host.
            switchDomain("prod-server.example")
        }
        betaChangeDomainButton.setOnClickListener {
            switchDomain("staging-server.example")
        }
        mirrorChangeDomainButton.setOnClickListener {
            switchDomain("mirror-one.example")
        }
        mirrorFastChangeDomainButton.setOnClickListener {
            switchDomain("mirror-one-fast.example")
        }
        secondMirrorChangeDomainButton.setOnClickListener {
            switchDomain("mirror-two.example")
        }
        thirdMirrorChangeDomainButton.setOnClickListener {
            switchDomain("mirror-three.example")
        }
        thirdMirrorFastChangeDomainButton.setOnClickListener {
            switchDomain("mirror-three-fast.example")
        }
        customDomainButton.setOnClickListener {
            // The textSize setter takes scaled pixels (sp), so the field shows 14sp text.
            val input = EditText(context).apply {
                textSize = 14F
            }
            // The 12dp value is converted to pixels before it is passed as the padding around the
            // custom input view.
            val padding = ViewUtils.dpToPx(12F)
            ActionSheetDialog.Builder(requireActivity())
                .setTitle(R.string.change_domain_custom)
                .setCustomView(input, padding)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val domain = input.text?.trim()?.toString().orEmpty()
                    // Input that is only whitespace trims to empty, so "   " becomes "" and
                    // triggers the toast without calling switchDomain.
                    if (domain.isEmpty()) {
                        Toaster.showToast("不能为空")
                        return@setPositiveButton
                    }
                    switchDomain(domain)
                }
                .setNegativeButton(null)
                .show()
        }
    }

    // The chosen domain is only stored here; it is picked up after the process restarts
    private fun switchDomain(domain: String) {
        // This is exact string equality, so input that differs only in letter case or surrounding
        // form counts as a new host and is stored.
        if (ApiUrls_Config.apiDomain == domain) {
            Toaster.showToast("现在就是这个域名…")
            return
        }
        // The value is written before the dialog appears, so dismissing the dialog does not undo
        // the choice.
        MmkvStore.setString("debug_domain", domain)
        ActionSheetDialog.Builder(requireActivity())
            .setTitle("清除进程，重启生效")
            .setMessageText("切换域名：$domain")
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    companion object {
        /**
         * The fragment is opened by class name through FragmentLauncher, so it must keep a public
         * no-argument constructor that the framework can call.
         */
        fun start(activity: Activity) {
            // createExtras(1) matches the argument every settings sub-screen here is launched with.
            FragmentLauncher.startFragment(activity, SettingChangeDomainFragment::class.java.name, BaseActivity.createExtras(1), null)
        }
    }
}
