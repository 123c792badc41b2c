/*
 * Shows a dialog in which a logged-in user spends batteries to boost one role. The role arrives as
 * JSON in the arguments and is parsed in onViewCreated, and the dialog closes itself if that
 * fails. Tapping one of four range buttons records selectedRange and re-checks it against
 * batteryCount, which enables or disables the confirm button. batteryCount starts at 0 and is
 * filled in by fetchBalance, so confirming stays disabled until the balance arrives. Confirm maps
 * the range to a count and calls boostRole behind a loading dialog. On success it stores the
 * returned battery in the session, shows RoleBoostSuccessDialog and dismisses itself.
 */
package live.kuaidian.tv.ui.role.leaderboard.boost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.RoleBoostBatteryBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.api.CreditApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.web.WebViewActivity
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

class RoleBoostDialog : BaseDialogFragment() {

    companion object {
        private const val BUNDLE_JSON = "bundle_json"

        private const val CHARGE_BATTERY_X1 = "X1"
        private const val CHARGE_BATTERY_X5 = "X5"
        private const val CHARGE_BATTERY_X50 = "X50"
        private const val CHARGE_BATTERY_ALL = "ALL"

        private const val CHARGE_COUNT_X1 = 1
        private const val CHARGE_COUNT_X5 = 5
        private const val CHARGE_COUNT_X50 = 50

        /**
         * The role is serialized to a fastjson string so it survives in the arguments bundle, and
         * onViewCreated parses it back with the same library.
         */
        fun newInstance(role: CollectionRole): RoleBoostDialog {
            val fragment = RoleBoostDialog()
            fragment.arguments = Bundle().apply {
                putString(BUNDLE_JSON, JSON.toJSONString(role))
            }
            return fragment
        }
    }

    private var viewBinding: RoleBoostBatteryBinding by viewBinding()
    /**
     * Balance used both for the ALL range and for the enable check; it stays 0 until fetchBalance
     * succeeds.
     */
    private var batteryCount = 0
    private lateinit var role: CollectionRole
    /**
     * Always one of the four CHARGE_BATTERY keys, since setSelectedRange is only called with those
     * constants; it drives both the highlighted button and the count that is sent.
     */
    private var selectedRange = CHARGE_BATTERY_X1
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_40)
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = RoleBoostBatteryBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument is turned into an exception so that an absent string and unparsable
        // JSON both dismiss and return before any listener is set.
        role = try {
            requireArguments().getString(BUNDLE_JSON)?.let {
                JSON.parseObject(it, CollectionRole::class.java)
            } ?: throw NullPointerException("role null")
        } catch (e: Exception) {
            dismissAllowingStateLoss()
            return
        }

        // 角色信息
        viewBinding.avatarView.setImageURI(
            ApiUrls.ImageUrls.buildIconUrl(
                role.avatarUuid,
                avatarSize
            )
        )
        viewBinding.nameView.text = role.name

        // 默认选中X1
        setSelectedRange(selectedRange)
        // batteryCount is still 0 here, so X1 fails its check and the button starts disabled with
        // the not-enough text.
        updateConfirmButton(selectedRange)
        // 同步电池数量
        setBatteryCount(batteryCount)

        // 充电范围按钮点击事件
        viewBinding.chargeBatteryX1View.setOnClickListener {
            setSelectedRange(CHARGE_BATTERY_X1)
            updateConfirmButton(CHARGE_BATTERY_X1)
        }
        viewBinding.chargeBatteryX5View.setOnClickListener {
            setSelectedRange(CHARGE_BATTERY_X5)
            updateConfirmButton(CHARGE_BATTERY_X5)
        }
        viewBinding.chargeBatteryX50View.setOnClickListener {
            setSelectedRange(CHARGE_BATTERY_X50)
            updateConfirmButton(CHARGE_BATTERY_X50)
        }
        viewBinding.chargeBatteryAllView.setOnClickListener {
            setSelectedRange(CHARGE_BATTERY_ALL)
            updateConfirmButton(CHARGE_BATTERY_ALL)
        }

        // 确认充值
        viewBinding.confirmButton.setOnClickListener {
            // A logged-out user is sent to the landing screen instead, and this dialog stays open.
            if (!UserSession.getInstance().isLoggedIn()) {
                LandingActivity.start(this)
                return@setOnClickListener
            }

            // X5 sends 5 and X50 sends 50, while ALL sends the whole current balance; for example,
            // a batteryCount of 37 sends 37.
            val rangeCount = when (selectedRange) {
                CHARGE_BATTERY_X1 -> CHARGE_COUNT_X1
                CHARGE_BATTERY_X5 -> CHARGE_COUNT_X5
                CHARGE_BATTERY_X50 -> CHARGE_COUNT_X50
                CHARGE_BATTERY_ALL -> batteryCount
                else -> 0
            }

            // The loading dialog lives on the parent manager, and doFinally removes it after
            // success, error or disposal.
            LoadingDialogFragment.show(parentFragmentManager, false)

            val disposable = CreditApi.boostRole(role.uuid, rangeCount)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .doFinally { LoadingDialogFragment.dismiss(parentFragmentManager) }
                .subscribeBy(
                    onError = ErrorMessageHandler.wrapCallback { Toaster.showToast(it) },
                    onSuccess = {
                        UserSession.getInstance().getBalanceInfo().battery = it.battery
                        DialogUtils.showDialog(
                            RoleBoostSuccessDialog(),
                            RoleBoostSuccessDialog::class.java,
                            parentFragmentManager,
                            false
                        )
                        dismissAllowingStateLoss()
                    }
                )
            // Held here so onDestroyView can cancel a request that is still in flight.
            disposables.add(disposable)
        }

        // 充能相关文档
        viewBinding.titleView.setOnClickListener {
            WebViewActivity.startActivity(
                requireActivity(),
                ApiUrls_Config.URL_BOOST_BATTERY,
                false
            )
        }

        // 关闭按钮
        viewBinding.closeView.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // 加载电池数量
        fetchBalance()
    }

    /**
     * 设置选中的充电范围
     */
    private fun setSelectedRange(range: String) {
        selectedRange = range

        // 更新所有范围按钮的选中状态
        viewBinding.chargeBatteryX1View.isActivated = range == CHARGE_BATTERY_X1
        viewBinding.chargeBatteryX5View.isActivated = range == CHARGE_BATTERY_X5
        viewBinding.chargeBatteryX50View.isActivated = range == CHARGE_BATTERY_X50
        viewBinding.chargeBatteryAllView.isActivated = range == CHARGE_BATTERY_ALL
    }

    private fun setBatteryCount(count: Int) {
        batteryCount = count
        viewBinding.subtitleBatteryCountView.text = count.toString()
    }

    /**
     * 更新确认按钮状态
     */
    private fun updateConfirmButton(range: String) {
        // X1 and ALL only need one battery, while X5 and X50 need the full amount. For example,
        // with 12 batteries X1, X5 and ALL are enabled and X50 is disabled.
        val hasEnoughBattery = when (range) {
            CHARGE_BATTERY_X1 -> batteryCount > 0
            CHARGE_BATTERY_X5 -> batteryCount >= CHARGE_COUNT_X5
            CHARGE_BATTERY_X50 -> batteryCount >= CHARGE_COUNT_X50
            CHARGE_BATTERY_ALL -> batteryCount > 0
            else -> false
        }

        viewBinding.confirmButton.isEnabled = hasEnoughBattery
        viewBinding.confirmButton.text =
            App.context.getString(
                if (hasEnoughBattery) R.string.battery_charge
                else R.string.battery_not_enough
            )
    }

    /**
     * 获取余额
     */
    private fun fetchBalance() {
        // On success the balance is saved to the session, and the count and button are refreshed
        // for whatever range is selected by then.
        val disposable = CreditApi.getCreditBalance()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(
                onError = ErrorMessageHandler.wrapCallback { Toaster.showToast(it) },
                onSuccess = {
                    UserSession.getInstance().saveBalanceInfo(it)
                    setBatteryCount(it.battery)
                    updateConfirmButton(selectedRange)
                }
            )
        disposables.add(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the pending requests but leaves the composite usable if the view is
        // created again.
        disposables.clear()
    }
}
