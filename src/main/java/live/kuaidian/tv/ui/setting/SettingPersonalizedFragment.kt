/*
 * Backs a single switch that turns personalized recommendations on or off. The switch starts from
 * the setting cached in the user session. Tapping the row while it is on asks for confirmation
 * before turning it off; while it is off, the switch flips on at once and the request is sent.
 * Each update shows a loading dialog, calls UserApi on the IO scheduler and applies the result on
 * the main thread. In-flight requests are cleared with the view.
 */
package live.kuaidian.tv.ui.setting

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

class SettingPersonalizedFragment : BaseFragment(R.layout.fragment_setting_personalized){

    /**
     * Holds in-flight update requests so onDestroyView can drop them and a late response never
     * touches a destroyed switch.
     */
    private val disposables = CompositeDisposable()

    private lateinit var switcher : SwitchCompat

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        switcher = view.findViewById<SwitchCompat>(R.id.setting_personalize_switch)!!
        view.findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        view.findViewById<View>(R.id.setting_personalize_layout)!!
            .setOnClickListener {
                // The branch follows the switch's current on-screen state, not the session value.
                if(switcher.isChecked){
                    // 打开状态，弹出提示框询问
                    ActionSheetDialog.Builder(requireActivity())
                        .setMessage(R.string.setting_personalized_recommend_alert_message)
                        .setNegativeButton(null)
                        .setPositiveButton(R.string.ok) { _, _ ->

                            updatePersonalizeRecommendation(false)
                        }
                        .show()
                }else{
                    // 关闭状态，直接打开
                    switcher.isChecked = true
                    // The switch turns on before the request is sent; the session value changes
                    // only when the request succeeds.
                    updatePersonalizeRecommendation(true)
                }
            }
        val session = UserSession.instance
        // The initial state comes from the cached session settings, with no network fetch.
        switcher.isChecked = session.getSettingInfo().personalizeRecommendation
    }

    private fun updatePersonalizeRecommendation(isOn : Boolean){
        // doFinally dismisses this dialog on success, on error and on disposal alike.
        LoadingDialogFragment.show(parentFragmentManager,false)
        disposables.add(
            UserApi.updateRecommendationSetting(isOn)
                .compose(RxSchedulers.ioToMain())
                .doFinally {
                    LoadingDialogFragment.dismiss(parentFragmentManager)
                }
                .subscribeBy(
                    ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }
                ) {
                    // set local and switch
                    switcher.isChecked = isOn
                    // A successful update writes the cached session setting, which onViewCreated
                    // reads the next time this screen opens.
                    UserSession.instance.getSettingInfo().personalizeRecommendation = isOn
                }
        )
    }

    override fun onDestroyView() {
        // clear() disposes the pending requests but leaves the composite reusable, so a recreated
        // view can add new ones.
        disposables.clear()
        super.onDestroyView()
    }

    companion object

}
