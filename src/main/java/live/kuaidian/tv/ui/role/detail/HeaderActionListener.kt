/*
 * Routes the role detail header's user actions to dialogs, the login screen or boosts on behalf of
 * RoleDetailActivity. Each callback property required by the header interface is bound to a
 * private function reference. Every action uses the activity's support fragment manager or the
 * activity itself as its host.
 */
package live.kuaidian.tv.ui.role.detail

import android.os.Bundle
import com.alibaba.fastjson.JSON
import li.etc.skycommons.os.DialogUtils
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.manager.BoostManager
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.role.detail.info.RoleDetailDescDialog
import live.kuaidian.tv.ui.role.leaderboard.boost.RoleBoostDialog

internal class HeaderActionListener(private val activity: RoleDetailActivity) : RoleDetailHeaderComponent.RoleDetailCallback {

    override val openRoleDetailDialog: (CollectionRole) -> Unit = ::openRoleDetailDialogAction

    override val boostClickListener: (CollectionRole) -> Unit = ::boostClickAction

    override val monthBoostClickListener: () -> Unit = ::monthBoostClickAction

    override val totalBoostClickListener: () -> Unit = ::totalBoostClickAction

    /**
     * The role is serialized with fastjson under "bundle_json", so the dialog receives a JSON copy
     * rather than the object itself.
     */
    private fun openRoleDetailDialogAction(roleBean: CollectionRole) {
        val args = Bundle()
        args.putString("bundle_json", JSON.toJSONString(roleBean))
        val dialog = RoleDetailDescDialog().apply { arguments = args }
        DialogUtils.showDialog(
                dialog,
                RoleDetailDescDialog::class.java,
                activity.supportFragmentManager,
                false
        )
    }

    /**
     * A signed-out user is sent to LandingActivity instead, and no boost dialog is shown for that
     * tap.
     */
    private fun boostClickAction(role: CollectionRole) {
        if (UserSession.getInstance().isLoggedIn()) {
            DialogUtils.showDialog(
                    RoleBoostDialog.newInstance(role),
                    RoleBoostDialog::class.java,
                    activity.supportFragmentManager,
                    false
            )
        } else {
            activity.startActivity(LandingActivity.createIntent(activity))
        }
    }

    /**
     * The monthly and total actions differ only in the type string passed to
     * BoostManager.BoostType.of.
     */
    private fun monthBoostClickAction() {
        BoostManager.boost(activity, BoostManager.BoostType.of("monthly"))
    }

    private fun totalBoostClickAction() {
        BoostManager.boost(activity, BoostManager.BoostType.of("total"))
    }
}
