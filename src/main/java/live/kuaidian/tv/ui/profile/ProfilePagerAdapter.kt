/*
 * Maps an array of tab ids to profile collection fragments and their titles for a pager. The array
 * order is the page order. getItemId returns the tab id, so FragmentPagerAdapter tags and reuses
 * fragments by id rather than by position. hasSameTabs lets callers compare a new tab set with the
 * current one before building a new adapter.
 */
package live.kuaidian.tv.ui.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.profile.tab.liked.ProfileLikedCollectionFragment
import live.kuaidian.tv.ui.profile.tab.published.ProfilePublishedCollectionFragment
import live.kuaidian.tv.ui.profile.tab.subscribed.ProfileSubscribedCollectionFragment
import live.kuaidian.tv.ui.profile.tab.watched.ProfileWatchedCollectionFragment

class ProfilePagerAdapter(
    tabArray: Array<Int>,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var tabs: Array<Int> = tabArray

    companion object {

        // Tab ids 0..3 belong to the own profile, 4 and 5 to another user's profile.
        val selfTab = arrayOf(1, 2, 3)
        /**
         * Each WithPgc variant differs from its plain array only by one leading published tab, id
         * 0 or 4.
         */
        val selfTabWithPgc = arrayOf(0, 1, 2, 3)
        val profileTab = arrayOf(5)
        val profileTabWithPgc = arrayOf(4, 5)
    }

    /**
     * The elements are compared in order, so selfTab [1,2,3] against selfTabWithPgc [0,1,2,3]
     * gives false.
     */
    fun hasSameTabs(newTabArray: Array<Int>): Boolean = tabs.contentEquals(newTabArray)

    override fun getCount(): Int = tabs.size

    /**
     * Ids 0 and 4 build the same published fragment, and ids 1 and 5 the same liked one. They
     * differ only in title and item id. Any unknown id falls back to the published fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (tabs[position]) {
            0 -> ProfilePublishedCollectionFragment()
            1 -> ProfileLikedCollectionFragment()
            2 -> ProfileSubscribedCollectionFragment()
            3 -> ProfileWatchedCollectionFragment()
            4 -> ProfilePublishedCollectionFragment()
            5 -> ProfileLikedCollectionFragment()
            else -> {
                ProfilePublishedCollectionFragment()
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence = when (tabs[position]) {
        0 -> App.context.getString(R.string.profile_published_collection)
        1 -> App.context.getString(R.string.profile_liked_collection)
        2 -> App.context.getString(R.string.profile_followed_collection)
        3 -> App.context.getString(R.string.profile_watched_collection)
        4 -> App.context.getString(R.string.profile_user_published_story)
        5 -> App.context.getString(R.string.profile_user_liked_story)
        else -> App.context.getString(R.string.profile_published_collection)
    }

    /**
     * Suppose the tabs go from profileTab [5] to profileTabWithPgc [4,5]. The liked tab moves from
     * position 0 to 1 but keeps id 5, so the existing fragment is found and reused.
     */
    override fun getItemId(position: Int): Long = tabs[position].toLong()
}
