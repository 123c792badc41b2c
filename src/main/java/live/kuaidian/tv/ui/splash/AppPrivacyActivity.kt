/*
 * Gates app start on privacy consent and then walks the user through permission requests before
 * handing off to SplashActivity. onCreate compares the stored accepted version with
 * PRIVACY_VERSION. If the stored version is current or newer, it forwards at once; otherwise it
 * inflates the alert stub. Accepting in either the alert or the denied view stores the version and
 * starts requestNecessaryPermissions. That method either shows the phone-state and storage
 * rationale stubs in turn (listed flavors) or fires one combined system request, and every branch
 * of it ends in goToSplash. Cancelling in the alert swaps to the denied view, and cancelling there
 * finishes without saving.
 */
package live.kuaidian.tv.ui.splash

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import com.alibaba.fastjson.JSONObject
import li.etc.unicorn.tools.IUnicornScreenTrack
import li.etc.skycommons.os.PermissionChecker
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.ui.web.AndroidWebViewActivity
import live.kuaidian.tv.view.text.SpanTouchListener

class AppPrivacyActivity : AppCompatActivity(), IUnicornScreenTrack {

    companion object {

        /**
         * Consent version written on accept. After it is raised, any older stored value fails the
         * checks, so users who accepted before see the alert again with the update texts. For
         * example, stored 105 against 106 shows the update title.
         */
        private const val PRIVACY_VERSION = 106
        private const val PRIVACY_CONFIRM_VERSION = "privacy_confirm_version"
        /**
         * Flavors matched against AppUtils.appFlavor; a match takes the step-by-step phone-state
         * and storage path instead of the single combined request.
         */
        private val phoneStateFlavors = setOf("vivo")
        /**
         * MMKV key under which requestNecessaryPermissions stores the wall-clock millis at which
         * the permission flow began.
         */
        private const val TIMESTAMP = "necessary_permission_request_timestamp"

        // Stores the privacy version the user has accepted
        fun markPrivacyConfirmed() {
            MmkvStore.setInt(PRIVACY_CONFIRM_VERSION, PRIVACY_VERSION)
        }

        /**
         * Uses equality, while onCreate uses >=, so a stored 107 against 106 returns false here
         * yet still skips the alert in onCreate.
         */
        fun isConfirmed(): Boolean {
            return MmkvStore.getInt(PRIVACY_CONFIRM_VERSION) == PRIVACY_VERSION
        }
    }

    /**
     * Created once on first access, so every getScreenTrackProperties call returns the same empty
     * object.
     */
    private val trackProperties: JSONObject by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        JSONObject()
    }
    override fun getScreenTrackProperties(): JSONObject = trackProperties

    private lateinit var alertViewstub: ViewStub
    private lateinit var deniedViewstub: ViewStub
    /**
     * Resolved from the application context on first draw and shared by all four clickable spans.
     */
    private val accentColor: Int by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getColor(App.context, R.color.v1_control_accent)
    }

    /**
     * The permission result is ignored: whether granted or refused, the flow moves on to the
     * storage step.
     */
    val phoneStateResultLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            requestStoragePermission()
        }
    /**
     * Result ignored; the user always proceeds to splash with the delay.
     */
    val storageResultLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            goToSplash(true)
        }
    /**
     * Used by the non-listed flavors; the outcome is ignored and the flow always continues to
     * splash.
     */
    val allPermissionResultLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            goToSplash(true)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The empty callback consumes back presses, so the user must answer the dialogs to leave
        // this screen.
        onBackPressedDispatcher.addCallback(this) {
            // Back presses are swallowed on this screen
        }
        setContentView(R.layout.activity_app_privacy)
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowStyler.hideSystemBars(window)
        } else {
            window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // An already accepted current-or-newer version skips the consent UI and starts splash
        // without delay. The return keeps the stubs from being looked up or inflated.
        if (MmkvStore.getInt(PRIVACY_CONFIRM_VERSION) >= PRIVACY_VERSION) {
            goToSplash(false)
            return
        }

        alertViewstub = findViewById(R.id.app_privacy_alert_viewstub)!!
        // The listener must be attached before the stub is made visible, because the first
        // visibility change inflates it and fires this callback once.
        alertViewstub.setOnInflateListener { viewStub: ViewStub, inflated: View ->
            inflateAlertView(
                inflated,
                viewStub
            )
        }
        deniedViewstub = findViewById(R.id.app_privacy_denied_viewstub)!!
        deniedViewstub.setOnInflateListener { viewStub: ViewStub, inflated: View ->
            inflateDeniedView(
                inflated,
                viewStub
            )
        }

        // Only the alert appears first; the denied stub inflates only when the alert's cancel
        // button is tapped.
        alertViewstub.visibility = View.VISIBLE
    }

    /**
     * Hides the bars again whenever focus returns, for example after a permission dialog or the
     * web view closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            WindowStyler.hideSystemBars(window)
        }
    }

    /**
     * Drops the exit animation for every finish, including the denied-view cancel.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Branches in this order. Listed flavors with all three permissions held go to splash. If only
     * READ_PHONE_STATE is held, the storage step follows. Otherwise the phone-state rationale is
     * shown. Other flavors request NECESSARY_PERMISSIONS in one dialog if any are missing.
     */
    private fun requestNecessaryPermissions() {
        MmkvStore.setLong(TIMESTAMP, System.currentTimeMillis())
        if (AppUtils.appFlavor in phoneStateFlavors) {
            if (!PermissionChecker.hasPermissions(
                    this,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                if (PermissionChecker.hasPermissions(
                        this,
                        Manifest.permission.READ_PHONE_STATE
                    )
                ) {
                    requestStoragePermission()
                    return
                }
                // The phone-state rationale stub is looked up at this point, because only this
                // branch shows it.
                val viewStub = findViewById<ViewStub>(R.id.phone_state_viewstub)!!
                viewStub.setOnInflateListener { viewStub: ViewStub, inflated: View ->
                    inflatePhoneStateView(
                        inflated,
                        viewStub
                    )
                }
                viewStub.visibility = View.VISIBLE
            } else {
                goToSplash(true)
            }
        } else {
            if (!PermissionChecker.hasPermissions(this, *PermissionLists.NECESSARY_PERMISSIONS)) {
                allPermissionResultLauncher.launch(PermissionLists.NECESSARY_PERMISSIONS)
            } else {
                goToSplash(true)
            }
        }
    }

    /**
     * From Lollipop upward this returns to splash at once. The storage rationale appears only on
     * older releases, and only when read or write storage is missing.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToSplash(true)
            return
        }
        if (PermissionChecker.hasPermissions(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            goToSplash(true)
            return
        }
        val viewStub = findViewById<ViewStub>(R.id.storage_viewstub)!!
        viewStub.setOnInflateListener { viewStub1: ViewStub, inflated: View ->
            inflateStorageView(
                inflated,
                viewStub1
            )
        }
        viewStub.visibility = View.VISIBLE
    }

    /**
     * needDelay is true on every path after user interaction and false only for the
     * already-accepted shortcut in onCreate.
     */
    private fun goToSplash(needDelay: Boolean) {
        SplashActivity.startActivity(this, needDelay)
        finish()
        overridePendingTransition(0, 0)
    }

    private fun inflateAlertView(inflated: View, viewStub: ViewStub) {
        // Sets the bottom padding to the navigation bar height, replacing the layout's own value,
        // so the buttons clear the bar. A 48px bar gives 48px padding.
        ViewAnimations.setInsetsListener(
            inflated
        ) { _, insets ->
            val contentLayout = inflated.findViewById<View>(R.id.content_layout)!!
            contentLayout.setPadding(
                contentLayout.paddingLeft,
                contentLayout.paddingTop,
                contentLayout.paddingRight,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
            )
        }

        // A stored 0 selects the first-time texts. Any other value, an older accepted version,
        // selects the update texts.
        if (MmkvStore.getInt(PRIVACY_CONFIRM_VERSION) == 0) {
            inflated
                .findViewById<TextView>(R.id.title)!!.text = App.context.getString(R.string.privacy_alert_title)
            inflated
                .findViewById<TextView>(R.id.message)!!.text = App.context.getString(R.string.privacy_alert_message)
        } else {
            inflated
                .findViewById<TextView>(R.id.title)!!.text = App.context.getString(R.string.privacy_alert_update_title)
            inflated
                .findViewById<TextView>(R.id.message)!!.text =
                App.context.getString(R.string.privacy_alert_update_message)
        }


        val subtitle = inflated.findViewById<TextView>(R.id.subtitle)!!
        // A transparent highlight hides the colored flash when a link span is tapped.
        subtitle.highlightColor = Color.TRANSPARENT
        subtitle.setOnTouchListener(SpanTouchListener())
        val spannableString = SpannableString(App.context.getString(R.string.privacy_alert_subtitle))
        // Chars 5 up to 11 (end exclusive) of the subtitle open the privacy policy. These offsets
        // are fixed numbers, so they must match the string resource wherever it is translated or
        // edited.
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = accentColor
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
                AndroidWebViewActivity.startActivity(this@AppPrivacyActivity, ApiUrls_Config.URL_LEGAL_PRIVACY)
            }
        }, 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Chars 12 up to 18 open the EULA; this range must also follow the subtitle text.
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = accentColor
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
                AndroidWebViewActivity.startActivity(this@AppPrivacyActivity, ApiUrls_Config.URL_LEGAL_EULA)
            }
        }, 12, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        subtitle.text = spannableString
        // Cancel swaps the alert for the denied view; the denied stub inflates on this first
        // VISIBLE.
        inflated.findViewById<TextView>(R.id.cancel)!!.setOnClickListener { v: View ->
            deniedViewstub.visibility = View.VISIBLE
            alertViewstub.visibility = View.GONE
        }
        // The version is saved before permissions are requested, so the alert stays skipped on
        // later starts even if the permission flow is abandoned.
        inflated.findViewById<TextView>(R.id.done)!!.setOnClickListener { v: View ->
            viewStub.visibility = View.GONE
            markPrivacyConfirmed()
            requestNecessaryPermissions()
        }
    }

    /**
     * Acts as a second chance: its accept button does exactly what the alert's does, and its
     * cancel closes the app screen.
     */
    private fun inflateDeniedView(inflated: View, viewStub: ViewStub) {
        ViewAnimations.setInsetsListener(
            inflated
        ) { _, insets ->
            val contentLayout = inflated.findViewById<View>(R.id.content_layout)!!
            contentLayout.setPadding(
                contentLayout.paddingLeft,
                contentLayout.paddingTop,
                contentLayout.paddingRight,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
            )
        }
        val message = inflated.findViewById<TextView>(R.id.message)!!
        message.highlightColor = Color.TRANSPARENT
        message.setOnTouchListener(SpanTouchListener())
        val spannableString = SpannableString(App.context.getString(R.string.privacy_denied_message))
        // Chars 19 up to 23 of the denied message link the privacy policy, and chars 24 up to 28
        // link the EULA. Both ranges are tied to the resource text.
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = accentColor
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
                AndroidWebViewActivity.startActivity(this@AppPrivacyActivity, ApiUrls_Config.URL_LEGAL_PRIVACY)
            }
        }, 19, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = accentColor
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
                AndroidWebViewActivity.startActivity(this@AppPrivacyActivity, ApiUrls_Config.URL_LEGAL_EULA)
            }
        }, 24, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        message.text = spannableString
        // Leaves without saving consent, so the next launch shows the alert again.
        inflated.findViewById<TextView>(R.id.cancel)!!.setOnClickListener { v: View ->
            finish()
        }
        inflated.findViewById<TextView>(R.id.done)!!.setOnClickListener { v: View ->
            viewStub.visibility = View.GONE
            markPrivacyConfirmed()
            requestNecessaryPermissions()
        }
    }

    /**
     * The phone-state rationale hides itself either way. Done launches the system request, whose
     * result continues into requestStoragePermission, while cancel skips straight to that step.
     */
    private fun inflatePhoneStateView(inflated: View, viewStub: ViewStub) {
        ViewAnimations.setInsetsListener(
            inflated
        ) { _, insets ->
            val contentLayout = inflated.findViewById<View>(R.id.content_layout)!!
            contentLayout.setPadding(
                contentLayout.paddingLeft,
                contentLayout.paddingTop,
                contentLayout.paddingRight,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
            )
        }
        inflated.findViewById<View>(R.id.done)!!.setOnClickListener { v: View? ->
            viewStub.visibility = View.GONE
            phoneStateResultLauncher.launch(Manifest.permission.READ_PHONE_STATE)
        }
        inflated.findViewById<View>(R.id.cancel)!!.setOnClickListener { v: View? ->
            viewStub.visibility = View.GONE
            requestStoragePermission()
        }
    }

    /**
     * The storage rationale. Done launches the STORAGE_PERMISSIONS request, whose result goes to
     * splash, and cancel goes to splash without asking.
     */
    private fun inflateStorageView(inflated: View, viewStub: ViewStub) {
        ViewAnimations.setInsetsListener(
            inflated
        ) { _, insets ->
            val contentLayout = inflated.findViewById<View>(R.id.content_layout)!!
            contentLayout.setPadding(
                contentLayout.paddingLeft,
                contentLayout.paddingTop,
                contentLayout.paddingRight,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
            )
        }
        inflated.findViewById<View>(R.id.done)!!.setOnClickListener { v: View? ->
            viewStub.visibility = View.GONE
            storageResultLauncher.launch(PermissionLists.STORAGE_PERMISSIONS)
        }
        inflated.findViewById<View>(R.id.cancel)!!.setOnClickListener { v: View? ->
            viewStub.visibility = View.GONE
            goToSplash(true)
        }
    }
}
