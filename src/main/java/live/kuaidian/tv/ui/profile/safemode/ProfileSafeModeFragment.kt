/*
 * Shows a safe-mode profile page with five share views. Each one opens AppShareActivity with the
 * same link share, differing only in the channel flag it passes.
 */
package live.kuaidian.tv.ui.profile.safemode

import android.os.Bundle
import android.view.View
import li.etc.share.util.ShareRequests
import live.kuaidian.tv.R
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.share.AppShareActivity

class ProfileSafeModeFragment : BaseFragment(R.layout.fragment_profile_safe_mode) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each id must exist in the fragment layout. If findViewById returns null, the !! throws.
        view.findViewById<View>(R.id.share_qq_view)!!.setOnClickListener { shareTo("qq") }
        view.findViewById<View>(R.id.share_qzone_view)!!.setOnClickListener { shareTo("qzone") }
        view.findViewById<View>(R.id.share_weixin_view)!!.setOnClickListener { shareTo("weixin") }
        view.findViewById<View>(R.id.share_pengyouquan_view)!!.setOnClickListener { shareTo("pengyouquan") }
        view.findViewById<View>(R.id.share_weibo_view)!!.setOnClickListener { shareTo("weibo") }
    }

    private fun shareTo(platformFlag: String) {
        // The title and description are fixed text and the link is the API base URL. No thumbnail
        // or completion request is sent, and markDoneFlag is true for every channel.
        val entity = ShareRequests.newLinkShareWithFlag(
            shareChannel = platformFlag,
            title = "推荐你下载快点watch～",
            desc = "这个软件超有意思，快来看看！",
            url = ApiUrls.getBaseUrl(),
            thumbUrl = null,
            shareMarkDoneRequest = null,
            markDoneFlag = true
        )
        startActivity(AppShareActivity.createIntent(requireContext(), entity))
    }
}
