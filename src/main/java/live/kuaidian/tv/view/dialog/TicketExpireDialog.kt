/*
 * Non-cancelable dialog for an expired user ticket; its only action, the done button, routes to
 * the home deep link and then closes the dialog.
 */
package live.kuaidian.tv.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.ui.base.BaseDialogFragment

/**
 * 用户票据过期洋气弹框
 *
 */
class TicketExpireDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_ticket_expire, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isCancelable = false
        view.findViewById<View>(R.id.done)!!.setOnClickListener(this::onDoneClicked)
    }

    private fun onDoneClicked(view: View) {
        // Routing runs first, while requireActivity can still reach the host activity.
        DeepLinkRouter.handle(requireActivity(), DeepLinkRouter.LinkBuilder.buildHomeUri())
        dismissAllowingStateLoss()
    }
}
