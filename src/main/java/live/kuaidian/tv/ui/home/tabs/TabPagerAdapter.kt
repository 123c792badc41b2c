/*
 * Turns a category list into pager pages, one FeedCollectionFragment per category, titled with the
 * category's name.
 */
package live.kuaidian.tv.ui.home.tabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.UUID
import live.kuaidian.tv.model.category.Category
import live.kuaidian.tv.ui.feed.FeedCollectionFragment

class TabPagerAdapter(fm: FragmentManager, val list: List<Category>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = list.size

    override fun getItem(position: Int): Fragment {
        val category = list[position]
        return FeedCollectionFragment.make(category.uuid, category.name)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return list[position].name
    }

    /**
     * Derives a name-based UUID from the category uuid, so the same category keeps the same id
     * when its position changes.
     */
    override fun getItemId(position: Int): Long {
        return UUID.nameUUIDFromBytes(list[position].uuid.toByteArray(Charsets.UTF_8)).mostSignificantBits
    }
}
