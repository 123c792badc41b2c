/*
 * Shows a server maintenance message with a reconnect button. Reconnect calls
 * DiscoveryApi.getCategories on the IO scheduler and observes the result on the main thread. On
 * success it opens home and finishes; on failure it toasts the error message or a default
 * maintenance text. The disposable field holds the request in flight and is disposed before each
 * new attempt and on back. Back does not close the screen directly but sends a local finish
 * broadcast.
 */
package live.kuaidian.tv.ui.global

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.network.api.DiscoveryApi
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.home.HomeActivity

class ServerMaintenanceActivity : BaseActivity() {

    companion object Launcher {
        fun startActivity(context: Activity, message: String?) {

            Intent(context, ServerMaintenanceActivity::class.java).apply {
                putExtra(
                    "BaseActivity.INTENT_ANIMATION_TYPE",
                    5
                )
                putExtra("bundle_text", message)
                // With CLEAR_TOP plus SINGLE_TOP, an existing instance of this screen is brought
                // up and reused rather than stacked again.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            }.also {
                context.startActivity(it)
            }
        }

        /**
         * This function lives in the companion but can still reach the activity's private
         * disposable, because both belong to the same class.
         */
        private fun onReconnectClick(activity: ServerMaintenanceActivity, view: View) {
            // Any earlier request is cancelled first, so repeated taps leave at most one request
            // running.
            activity.disposable?.dispose()
            activity.disposable = DiscoveryApi.getCategories()
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(onError = {
                    val msg = it.message
                    if (msg.isNullOrEmpty()) {
                        // A null or empty error message falls back to the default maintenance
                        // text.
                        Toaster.showToast(
                            App.context
                                .getString(R.string.api_maintenance)
                        )
                    } else {
                        Toaster.showToast(msg)
                    }
                }, onSuccess = {
                    HomeActivity.startActivity(activity, null)
                    activity.finish()
                })
        }
    }

    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_server_maintenance)

        // If the extra is missing or null, the default maintenance text is shown.
        val text = intent.getStringExtra("bundle_text")
            ?: App.context.getString(R.string.api_maintenance)
        // The non-null assertion throws at once if the layout lacks this view.
        findViewById<TextView>(R.id.reconnect_text)!!.text = text
        findViewById<View>(R.id.reconnect)!!.setOnClickListener {
            onReconnectClick(this, it)
        }

        // This callback is always enabled, so the default back action, which finishes the
        // activity, never runs here.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    disposable?.dispose()
                    // Instead of calling finish, back cancels the pending request and sends the
                    // finish action through LocalBroadcastManager.
                    LocalBroadcastManager.getInstance(App.context).sendBroadcast(
                        Intent("BaseActivity.INTENT_ACTION_FINISH_ACTIVITY")
                    )
                }
            }
        )
    }
}
