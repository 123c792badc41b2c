/*
 * Hosts the collection detail screen. The launcher overloads pack a collection uuid, an optional
 * preloaded CollectionWriter, an optional story uuid and a locate flag into intent extras, and
 * onCreate builds a CollectionDetailRepository from that intent and then restores its saved state.
 * The detail fragment is added only when its container is empty. A shared CollectionViewModel
 * drives navigation: a story change stacks a StoryPlayFragment on the back stack, and a collection
 * or collection-uuid change calls popBackStackTo with StoryPlayFragment. Orientation and
 * full-screen handling follow the back stack and window focus.
 */
package live.kuaidian.tv.ui.collectiondetail

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CollectionDetailBinding
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.window.SystemBarsUtils
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.collectiondetail.detail.CollectionDetailFragment
import live.kuaidian.tv.ui.collectiondetail.story.StoryPlayFragment

class CollectionDetailActivity : BaseActivity(), CollectionDetailRepository.RepositoryHolder {

    /**
     * The four overloads differ only in the caller (Activity or Fragment) and in whether a full
     * CollectionWriter or just a uuid is given. With a writer, its collection uuid is passed as
     * the uuid argument, so the two always agree.
     */
    companion object Launcher {
        fun startActivity(
            activity: Activity,
            collectionComposite: CollectionWriter,
            openStoryUuid: String? = null,
            locateDetailBase: Boolean? = null
        ) {
            val starter = Intent(activity, CollectionDetailActivity::class.java).apply {
                putExtras(BaseActivity.createExtras(1))
                // Both bundles are merged into the same extras, and a key in the second bundle
                // replaces an equal key from the first.
                putExtras(
                    CollectionDetailRepository.newArguments(
                        collectionComposite.collection.uuid,
                        collectionComposite,
                        openStoryUuid,
                        locateDetailBase
                    )
                )
            }
            activity.startActivity(starter)
        }

        fun startActivity(
            activity: Activity,
            collectionUuid: String,
            openStoryUuid: String? = null,
            locateDetailBase: Boolean? = null
        ) {
            val starter = Intent(activity, CollectionDetailActivity::class.java).apply {
                putExtras(BaseActivity.createExtras(1))
                putExtras(
                    CollectionDetailRepository.newArguments(
                        collectionUuid, null, openStoryUuid, locateDetailBase
                    )
                )
            }
            activity.startActivity(starter)
        }

        fun startActivity(
            fragment: Fragment,
            collectionComposite: CollectionWriter,
            openStoryUuid: String? = null,
            locateDetailBase: Boolean? = null
        ) {
            // requireContext throws if the fragment is not attached, so these overloads must be
            // called from an attached fragment.
            val starter = Intent(fragment.requireContext(), CollectionDetailActivity::class.java).apply {
                putExtras(BaseActivity.createExtras(1))
                putExtras(
                    CollectionDetailRepository.newArguments(
                        collectionComposite.collection.uuid,
                        collectionComposite,
                        openStoryUuid,
                        locateDetailBase
                    )
                )
            }
            fragment.startActivity(starter)
        }

        fun startActivity(
            fragment: Fragment,
            collectionUuid: String,
            openStoryUuid: String? = null,
            locateDetailBase: Boolean? = null
        ) {
            val starter = Intent(fragment.requireContext(), CollectionDetailActivity::class.java).apply {
                putExtras(BaseActivity.createExtras(1))
                putExtras(
                    CollectionDetailRepository.newArguments(
                        collectionUuid, null, openStoryUuid, locateDetailBase
                    )
                )
            }
            fragment.startActivity(starter)
        }

    }

    /**
     * This is assigned in onCreate, and reading it before that assignment throws.
     */
    override lateinit var repository: CollectionDetailRepository

    /**
     * The binding is inflated once, on first use, which is the setContentView call.
     */
    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        CollectionDetailBinding.inflate(layoutInflater)
    }

    /**
     * The view model is scoped to this activity, so it survives configuration changes along with
     * its events and flags.
     */
    private val viewModel: CollectionViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        // Keeps the screen awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowStyler.setSystemBars(window)
        // Every insets dispatch re-adjusts the navigation bar colour with fade_black_60.
        ViewAnimations.setInsetsListener(viewBinding.root) { _, insets ->
            WindowStyler.adjustNavigationBarColor(window, insets, R.color.fade_black_60)
        }

        intent.apply {
            // Inside apply, this refers to the launching intent, so the repository reads the
            // extras written by the launcher.
            repository = CollectionDetailRepository(this)
        }
        // This must come after the repository is constructed, because it restores into that
        // instance.
        repository.restoreState(savedStateRegistry)

        // The listener is registered before any transaction, so every pop, including those from
        // removeStoryPlayFragment, reaches resetPortraitIfNoBackStack.
        supportFragmentManager.addOnBackStackChangedListener {
            resetPortraitIfNoBackStack()
        }
        // After recreation the fragment manager has already restored the detail fragment, so this
        // check prevents adding a duplicate.
        if (FragmentNavigator.create(supportFragmentManager).isFragmentMissing(R.id.collection_detail_fragment_container)) {
            FragmentNavigator.create(supportFragmentManager).replace(
                FragmentNavigator.forClass(
                    R.id.collection_detail_fragment_container,
                    classLoader,
                    CollectionDetailFragment::class.java
                )
            )
        }

        viewModel.storyChangeEvent.observe(this, ::showStoryPlayFragment)
        viewModel.collectionChangeEvent.observe(this, ::removeStoryPlayFragment)
        viewModel.collectionUuidChangeEvent.observe(this, ::removeStoryPlayFragment)
    }

    /**
     * For example, if the player is in landscape and back pops its entry, the count becomes 0 and
     * the orientation is not portrait, so the activity requests portrait. In any other state
     * nothing changes.
     */
    private fun resetPortraitIfNoBackStack() {
        if (supportFragmentManager.backStackEntryCount == 0
            && resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun showStoryPlayFragment(story: StoryItem) {
        // Only one player is shown at a time. While the container is occupied, a new story event
        // does nothing here.
        if (FragmentNavigator.create(supportFragmentManager).isFragmentMissing(R.id.story_play_fragment_container)) {
            FragmentNavigator.create(supportFragmentManager).replace(
                FragmentNavigator.forFragment(
                    R.id.story_play_fragment_container,
                    StoryPlayFragment().apply {
                        // The story is serialized to JSON with fastjson under the key
                        // "bundle_story".
                        arguments = Bundle().apply { putString("bundle_story", JSON.toJSONString(story)) }
                    }
                ).withAnimations(Transitions.FAST_CROSS_FADE)
                    .apply {
                        // Adding the player to the back stack lets back or popBackStackTo remove
                        // it, which in turn triggers the portrait reset.
                        addToBackStack = true
                        primaryNavigation = true
                    }
            )
        }
    }

    /**
     * The writer is unused. This overload exists only so the method reference matches the event's
     * type.
     */
    private fun removeStoryPlayFragment(writer: CollectionWriter) {
        FragmentNavigator.create(supportFragmentManager).popBackStackTo(StoryPlayFragment::class.java)
    }

    private fun removeStoryPlayFragment(uuid: String) {
        FragmentNavigator.create(supportFragmentManager).popBackStackTo(StoryPlayFragment::class.java)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Full-screen mode is re-applied for the orientation in the current configuration.
        SystemBarsUtils.setFullScreen(window, resources.configuration.orientation)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Re-apply full screen after regaining focus in landscape
            SystemBarsUtils.setFullScreen(window, resources.configuration.orientation)
        }
        // The latest focus state is published so that observers of the view model can react to it.
        viewModel.activityWindowHasFocus.value = hasFocus
    }


}
