/*
 * Shows push notification settings: whether the system allows notifications, and a switch for
 * updates to subscribed collections. onResume re-reads both values from PushManager and the
 * session's setting info each time the page becomes visible, so returning from the system settings
 * refreshes them. Tapping the subscribe row flips the switch and the in-memory setting only when
 * push is allowed; otherwise it opens a sheet that leads to the system settings dialog. Changes
 * are sent to the server once, when the view is destroyed, and only if the row was toggled; on
 * success, push registration is renewed with the same settings.
 */
package live.kuaidian.tv.ui.setting

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.push.PushManager
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.setting.dialog.PushRemindDialog

class SettingPushFragment : BaseFragment(R.layout.fragment_setting_push) {
    /**
     * Set by toggleSubscribe and read in onDestroyView to decide whether an upload is needed; once
     * true it stays true for this instance.
     */
    private var subscribeToggled = false

    private lateinit var subscribeSwitch: SwitchCompat
    private lateinit var systemPushStateView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar: Toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationOnClickListener(::goBack)

        view.findViewById<View>(R.id.setting_push_system_layout)!!.setOnClickListener(::openSystemSettings)
        systemPushStateView = view.findViewById<TextView>(R.id.setting_push_system_switch)!!

        subscribeSwitch = view.findViewById<SwitchCompat>(R.id.setting_push_subscribe_switch)!!
        view.findViewById<View>(R.id.setting_push_subscribe_layout)!!.setOnClickListener(::toggleSubscribe)
    }

    override fun onResume() {
        super.onResume()
        val settingInfo = UserSession.getInstance().getSettingInfo()
        val pushManager = PushManager.getInstance(App.context)
        val isAllowed = pushManager.isAllowPush
        // When the system blocks push, the switch is greyed out but its row still takes clicks,
        // which toggleSubscribe answers with the explanation sheet.
        subscribeSwitch.isEnabled = isAllowed
        subscribeSwitch.isChecked = settingInfo.pushSwitchForSubscribedCollectionUpdate

        systemPushStateView.text = App.context.getString(
            if (PushManager.getInstance(App.context).isAllowPush) R.string.setting_notification_enabled
            else R.string.setting_notification_disabled)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // All taps become one request made on leaving; tapping the row twice still uploads,
        // because the flag stays true even though the value is back where it started.
        if (subscribeToggled) {
            // Registration of push is renewed only after the server accepts the settings; a
            // failure only shows a toast.
            UserApi.updateSettings(UserSession.getInstance().getSettingInfo())
                    .compose(RxSchedulers.ioToMain())
                    .subscribeBy(
                            onError = ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) },
                            onSuccess = {
                                UserSession.getInstance().registerPushNow(UserSession.getInstance().getSettingInfo())
                            })
        }
    }

    private fun goBack(view: View) {
        requireActivity().onBackPressed()
    }

    private fun openSystemSettings(view: View) {
        PushRemindDialog.show(requireActivity())
    }

    private fun toggleSubscribe(view: View) {
        val isAllowed = PushManager.getInstance(App.context).isAllowPush
        // The switch is flipped here by hand from the row's click, not by its own touch handling,
        // so the system permission is checked before any change.
        if (isAllowed) {
            subscribeToggled = true
            val checked = subscribeSwitch.isChecked
            subscribeSwitch.isChecked = !checked
            // Writes into the session's shared setting object, which onDestroyView later uploads
            // as a whole.
            UserSession.getInstance().getSettingInfo().pushSwitchForSubscribedCollectionUpdate = !checked
        } else {
            ActionSheetDialog.Builder(activity)
                    .setMessage(R.string.setting_notification_subscribe_subtitle)
                    .setPositiveButton(R.string.app_update_unknown_sources_button, ::onGoToSettingsClick)
                    .setNegativeButton(null)
                    .show()
        }
    }

    private fun onGoToSettingsClick(di: DialogInterface, i: Int) {
        PushRemindDialog.show(requireActivity())
    }

    companion object
}
