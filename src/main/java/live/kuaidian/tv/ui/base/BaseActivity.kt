/*
 * Serves as the base activity for the app. It reads a theme override and an animation type from
 * the launching intent. The enter transition is applied in onCreate, and the matching exit
 * transition is applied in finish. It registers local broadcast receivers in two scopes. The
 * finish receiver lives from onCreate to onDestroy, so every created instance reacts to it. The
 * ticket-expire, bind-mobile and maintenance receivers exist only between onResume and onPause, so
 * only the resumed activity shows their UI. Callers build the intent extras with createExtras.
 */
package live.kuaidian.tv.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSONObject
import com.tencent.bugly.crashreport.BuglyLog
import etc.unicorn.UnicornTracker
import li.etc.unicorn.tools.IUnicornScreenTrack
import li.etc.skycommons.os.DialogUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.global.ServerMaintenanceActivity
import live.kuaidian.tv.ui.setting.account.AccountMobileCaptchaActivity
import live.kuaidian.tv.view.dialog.TicketExpireDialog

open class BaseActivity : AppCompatActivity(), IUnicornScreenTrack {
    /**
     * Set once in onCreate and read again in finish, so the exit animation matches the entry one.
     * 0, the default when the extra is absent, matches no case and keeps the system transitions.
     */
    private var animationType = 0
    /**
     * Created on first use and then returned on every call, so properties added to it persist for
     * the activity's lifetime.
     */
    private val trackProperties: JSONObject by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { JSONObject() }
    override fun getScreenTrackProperties(): JSONObject {
        return trackProperties
    }

    override fun setTheme(resId: Int) {
        // A non-zero theme from the intent wins over the requested resource; 0 means the extra is
        // absent.
        val theme = intent.getIntExtra(INTENT_ACTIVITY_THEME, 0)
        if (theme != 0) {
            super.setTheme(theme)
        } else {
            super.setTheme(resId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The activity registers itself with the tracker before super.onCreate runs.
        UnicornTracker.getInstance().trackScreen(this)
        animationType = intent.getIntExtra(INTENT_ANIMATION_TYPE, 0)
        BuglyLog.d("n", javaClass.simpleName)
        when (animationType) {
            ANIMATION_PUSH -> overridePendingTransition(
                R.anim.translate_right_in,
                R.anim.translate_left_out
            )
            ANIMATION_BOTTOM -> overridePendingTransition(R.anim.bottom_slide_in, R.anim.scale_out)
            ANIMATION_NO -> overridePendingTransition(0, 0)
            // All three fade types open with the same fade_in/no_alpha pair; they differ only when
            // finishing.
            ANIMATION_FADE_TRANSACTION_UP -> overridePendingTransition(
                R.anim.fade_in,
                R.anim.no_alpha
            )
            ANIMATION_FADE_TRANSACTION_DOWN -> overridePendingTransition(
                R.anim.fade_in,
                R.anim.no_alpha
            )
            ANIMATION_FADE_TRANSACTION_NO -> overridePendingTransition(
                R.anim.fade_in,
                R.anim.no_alpha
            )
        }
        // Registered before super.onCreate and unregistered only in onDestroy, so stopped
        // activities in the back stack also finish on this broadcast.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(finishReceiver, IntentFilter(INTENT_ACTION_FINISH_ACTIVITY))
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Each receiver registered here must be unregistered in onPause; the two lists must stay
        // identical.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(ticketExpireReceiver, IntentFilter(INTENT_ACTION_TICKET_EXPIRE))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(bindMobileReceiver, IntentFilter(INTENT_ACTION_BIND_MOBILE))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(maintenanceReceiver, IntentFilter(INTENT_ACTION_SERVER_MAINTENANCE))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(ticketExpireReceiver)
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(bindMobileReceiver)
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(maintenanceReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(finishReceiver)
        super.onDestroy()
    }

    override fun onBackPressed() {
        try {
            // Any Throwable from the default back handling is printed and swallowed, so a back
            // press here does not crash the activity.
            super.onBackPressed()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun finish() {
        // Hides the soft keyboard through the decor view's window token before finishing.
        // peekDecorView returns null if no decor exists yet, and then nothing is hidden.
        val manager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (manager.isActive) {
            val view = window.peekDecorView()
            if (view != null) {
                manager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
        super.finish()
        // Runs after super.finish so it overrides the closing transition. Unlisted types,
        // including 0 and ANIMATION_FADE_TRANSACTION_DOWN, keep the default.
        when (animationType) {
            ANIMATION_PUSH -> overridePendingTransition(
                R.anim.translate_left_in,
                R.anim.translate_right_out
            )
            ANIMATION_BOTTOM -> overridePendingTransition(R.anim.scale_in, R.anim.bottom_slide_out)
            ANIMATION_NO, ANIMATION_FADE_TRANSACTION_NO -> overridePendingTransition(0, 0)
            ANIMATION_FADE_TRANSACTION_UP -> overridePendingTransition(
                R.anim.fade_in,
                R.anim.fade_out
            )
        }
    }

    private val finishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Runs the shared-element return transition where the platform supports it; otherwise
            // it simply finishes.
            ActivityCompat.finishAfterTransition(this@BaseActivity)
        }
    }

    /**
     * 强制登出广播
     */
    private val ticketExpireReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The session is cleared before the dialog appears, so the dialog is shown to an
            // already signed-out user.
            UserSession.getInstance().clear()
            DialogUtils.showDialog(
                TicketExpireDialog(),
                TicketExpireDialog::class.java,
                supportFragmentManager,
                true
            )
        }
    }

    /**
     * 服务器升级，禁用程序
     */
    private val maintenanceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Forwards the broadcast's "bundle_text" extra, which may be null if the sender did
            // not set it.
            ServerMaintenanceActivity.startActivity(
                this@BaseActivity,
                intent.getStringExtra("bundle_text")
            )
        }
    }

    /**
     * 绑定手机号广播
     */
    private val bindMobileReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The result for request code 60 comes back to this activity's onActivityResult.
            val bindMobile = AccountMobileCaptchaActivity.createIntent(this@BaseActivity)
            bindMobile.putExtra("bundle_type", 3)
            startActivityForResult(bindMobile, 60)
        }
    }

    companion object {
        /**
         * Animation type values read from INTENT_ANIMATION_TYPE. For example, 2 (ANIMATION_BOTTOM)
         * slides in from the bottom on open and uses scale_in/bottom_slide_out on finish.
         */
        const val ANIMATION_PUSH = 1
        const val ANIMATION_NO = 3
        const val ANIMATION_BOTTOM = 2
        const val ANIMATION_FADE_TRANSACTION_UP = 4
        const val ANIMATION_FADE_TRANSACTION_DOWN = 5
        const val ANIMATION_FADE_TRANSACTION_NO = 6
        const val INTENT_ANIMATION_TYPE = "BaseActivity.INTENT_ANIMATION_TYPE"
        const val INTENT_ACTIVITY_THEME = "BaseActivity.INTENT_ACTIVITY_THEME"
        /**
         * Read by FragmentContainerActivity; when true, that activity postpones its enter
         * transition.
         */
        const val INTENT_ACTIVITY_OPTIONS = "BaseActivity.INTENT_ACTIVITY_OPTIONS"
        const val INTENT_ACTION_FINISH_ACTIVITY = "BaseActivity.INTENT_ACTION_FINISH_ACTIVITY"
        const val INTENT_ACTION_TICKET_EXPIRE = "BaseActivity.INTENT_ACTION_TICKET_EXPIRE"
        const val INTENT_ACTION_BIND_MOBILE = "BaseActivity.INTENT_ACTION_BIND_MOBILE"
        const val INTENT_ACTION_SERVER_MAINTENANCE = "BaseActivity.INTENT_ACTION_SERVER_MAINTENANCE"
        /**
         * Bundle to merge into a launch intent. For example, createExtras(ANIMATION_PUSH) yields
         * type 1, which makes onCreate play translate_right_in/translate_left_out and setTheme
         * apply v1_theme.
         */
        fun createExtras(animationType: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt(
                INTENT_ANIMATION_TYPE,
                animationType
            )
            bundle.putInt(
                INTENT_ACTIVITY_THEME,
                R.style.v1_theme
            )
            return bundle
        }
    }
}
