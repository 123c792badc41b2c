/*
 * Shows one child page fragment per discuss tab type in a container and keeps only the chosen page
 * attached. Tab clicks reach it through the activity-scoped discuss view model, and collection
 * reloads through the collection view model. Both paths end in selectTab, which detaches the
 * previous page and attaches or creates the new one, using the type as its tag. It then reports
 * the choice through tabSelectChanged. The selected type is kept across recreation in the
 * saved-state bundle.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.page.CollectionDetailDiscussPageFragment

class CollectionDetailDiscussFragment : BaseFragment(R.layout.fragment_collection_detail_discuss) {

    private lateinit var repository: CollectionDetailRepository
    private val discussViewModel: CollectionDetailDiscussViewModel by activityViewModels()
    private val collectionViewModel: CollectionViewModel by activityViewModels()

    private var selectedType: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement RepositoryHolder, or this cast throws. It must run
        // before showSelectedTab, which reads repository.discussTabs.
        val holder = requireActivity() as CollectionDetailRepository.RepositoryHolder
        repository = holder.repository
        // On a first creation this is null, so no page is shown until a collection change picks
        // the first tab.
        selectedType = savedInstanceState?.getString(BUNDLE_TYPE)
        if (!selectedType.isNullOrEmpty()) {
            showSelectedTab()
        }
        discussViewModel.tabClickEvent.observe(viewLifecycleOwner) {
            onDiscussTabClick(it)
        }
        collectionViewModel.apiCollectionChanged.observe(viewLifecycleOwner) {
            onCollectionChanged(it)
        }
    }

    private fun onDiscussTabClick(type: String) {
        // Clicking the tab that is already shown does nothing, so the same page is not detached
        // and attached again.
        if (type == selectedType) {
            return
        }
        val ts = childFragmentManager.beginTransaction()
        selectTab(type, ts)
        // The commit runs synchronously, so the next tag lookup already sees the result. Allowing
        // state loss lets it run even after state was saved.
        ts.commitNowAllowingStateLoss()
    }

    // The collection was reloaded: fall back to its first discuss tab.
    private fun onCollectionChanged(ignore: Boolean?) {
        // This becomes null when the tab list is null or empty, and then no page is shown.
        selectedType = repository.discussTabs?.firstOrNull()?.type
        if (!selectedType.isNullOrEmpty()) {
            showSelectedTab()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(BUNDLE_TYPE, selectedType)
    }

    private fun showSelectedTab() {
        val type = selectedType
        if (type == null) {
            return
        }
        val ts = childFragmentManager.beginTransaction()
        // Every other tab's page is detached, so at most the selected page stays attached.
        for (tab in repository.discussTabs.orEmpty()) {
            if (tab.type != type) {
                val fragment = childFragmentManager.findFragmentByTag(tab.type)
                if (fragment != null && !fragment.isDetached) {
                    ts.detach(fragment)
                }
            }
        }
        selectTab(type, ts)
        ts.commitNowAllowingStateLoss()
    }

    private fun selectTab(type: String, ts: FragmentTransaction): Boolean {
        // This looks up the type still held in selectedType, which is the tab being left.
        val old = childFragmentManager.findFragmentByTag(selectedType)
        if (old != null) {
            ts.detach(old)
        }
        val fragment = childFragmentManager.findFragmentByTag(type)
        if (fragment == null) {
            // The type is also the tag, so later lookups find this page.
            ts.add(R.id.discuss_fragment_container, createPageFragment(type), type)
        } else {
            ts.attach(fragment)
        }
        selectedType = type
        discussViewModel.tabSelectChanged.value = type
        // The result is always true.
        return true
    }

    private fun createPageFragment(type: String): CollectionDetailDiscussPageFragment {
        return CollectionDetailDiscussPageFragment.newInstance(type)
    }

    companion object {
        private const val BUNDLE_TYPE = "bundle_type"
    }
}
