/*
 * Inflates a share panel and turns each of its five channel views into a link share for the title,
 * description and URL passed in the fragment arguments. onViewCreated reads the three arguments
 * and wires the clicks. Each click calls shareTo with a fixed channel key, which builds a share
 * report and a link share request, launches AppShareActivity with it and dismisses the dialog.
 */
package live.kuaidian.tv.ui.share.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import li.etc.share.util.ShareRequests
import live.kuaidian.tv.R
import live.kuaidian.tv.model.share.report.ShareReport
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.share.AppShareActivity

class ShareCommonDialog : BaseDialogFragment() {

    private lateinit var title: String

    private lateinit var desc: String

    private lateinit var url: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_share_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If any of the three arguments is missing, the dialog dismisses itself, and the click
        // wiring below still runs afterwards.
        try {
            title = requireArguments().getString("bundle_title") ?: throw NullPointerException("title null")
            desc = requireArguments().getString("bundle_desc") ?: throw NullPointerException("desc null")
            url = requireArguments().getString("bundle_url") ?: throw NullPointerException("url null")
        } catch (e: Exception) {
            dismissAllowingStateLoss()
        }
        // Each view maps to one channel key for shareTo. For example, the weibo view shares with
        // type "weibo".
        view.findViewById<View>(R.id.share_qq_view)!!.setOnClickListener(this::onQqClick)
        view.findViewById<View>(R.id.share_qzone_view)!!.setOnClickListener(this::onQzoneClick)
        view.findViewById<View>(R.id.share_weixin_view)!!.setOnClickListener(this::onWeixinClick)
        view.findViewById<View>(R.id.share_pengyouquan_view)!!.setOnClickListener(this::onPengyouquanClick)
        view.findViewById<View>(R.id.share_weibo_view)!!.setOnClickListener(this::onWeiboClick)
    }

    private fun onQqClick(view: View?) = shareTo("qq")
    private fun onQzoneClick(view: View?) = shareTo("qzone")
    private fun onWeixinClick(view: View?) = shareTo("weixin")
    private fun onPengyouquanClick(view: View?) = shareTo("pengyouquan")
    private fun onWeiboClick(view: View?) = shareTo("weibo")

    private fun shareTo(type: String) {
        // The same channel key is recorded in the report, which is tagged with the source
        // "jsbridge", and is used as the share channel below.
        val report = ShareReport.toJsonString(null, null, "jsbridge", type)
        val shareEntity = ShareRequests.newLinkShare(
            shareChannel = type,
            title = title,
            desc = desc,
            url = url,
            thumbUrl = null,
            shareMarkDoneRequest = report
        )
        startActivity(AppShareActivity.ShareLauncher.createIntent(requireContext(), shareEntity))
        // The panel closes once the share screen is launched, and the state-loss variant does not
        // fail if the fragment state was already saved.
        dismissAllowingStateLoss()
    }

    companion object

}
