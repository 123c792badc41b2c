/*
 * Supplies a pager with two notification pages. Their titles come from infoList, which init fills
 * from string resources with each count starting at zero.
 */
package live.kuaidian.tv.ui.home.tabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.notify.comment.NotifyCommentPageFragment
import live.kuaidian.tv.ui.notify.system.NotifySystemPageFragment

class TabPagerAdapter2(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    companion object

    val infoList: MutableList<NotifyTabInfo> =
            ArrayList()

    init {
        infoList.add(NotifyTabInfo(App.context.getString(R.string.notify_comment),0))
        infoList.add(NotifyTabInfo(App.context.getString(R.string.notify_notify),0))
    }

    /**
     * Position 1 gives the system page and any other position gives the comment page, so infoList
     * order must match.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            1 -> {
                NotifySystemPageFragment()
            }
            else -> {
                NotifyCommentPageFragment()
            }
        }
    }

    /**
     * The page count follows infoList, so adding an entry without a new branch in getItem adds
     * another comment page.
     */
    override fun getCount(): Int {
        return infoList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return infoList[position].name
    }
    /**
     * Title and notification count for one tab. notifyCount is mutable and is not read in this
     * class.
     */
    data class NotifyTabInfo (
            /** 读者可见标题名字,不可问为空  */
            val name: String,
            /** 通知消息个数  */
            var notifyCount: Int)
}
