package live.kuaidian.tv.ui.greenmode.collectiondetail

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import com.alibaba.fastjson.JSON
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivityGreenCollectionDetailBinding
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.window.SystemBarsUtils
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.greenmode.collectiondetail.detail.GreenCollectionDetailFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.GreenStoryPlayFragment

class GreenCollectionDetailActivity : BaseActivity(), CollectionRepository.RepositoryAware {
  companion object Launcher {
    fun startActivity(activity: Activity, collectionComposite: CollectionWriter) {
      val intent = Intent(activity, GreenCollectionDetailActivity::class.java).apply {
        putExtras(BaseActivity.createExtras(1))
        // Add extras of collection.
        putExtras(Bundle().apply {
          // The uuid is stored apart from the JSON composite, so it can be read without parsing
          // the whole collection.
          putString("bundle_collection_uuid", collectionComposite.collection.uuid)
          putString("bundle_collection_composite", JSON.toJSONString(collectionComposite))
        })
      }
      activity.startActivity(intent)
    }
  }

  override lateinit var repository: CollectionRepository

  private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
    ActivityGreenCollectionDetailBinding.inflate(layoutInflater)
  }

  private val viewModel by viewModels<CollectionViewModel>()

  /**
   * Create activity.
   *
   * @param savedInstanceState The Bundle containing the activity's previously saved state.
   * @see BaseActivity.onCreate
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Set up content view.
    setContentView(viewBinding.root)
    // Keep screen on.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // Set up system bars.
    WindowStyler.setSystemBars(window)
    // Apply window insets to the navigation bar color.
    ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsets ->
      WindowStyler.adjustNavigationBarColor(window, windowInsets, R.color.fade_black_60)
    }

    // Init repository from intent.
    repository = CollectionRepository(intent)
    // Restore saved state.
    repository.restoreSavedState(savedStateRegistry)

    // FragmentManager listener, to restore portrait orientation while necessary.
    supportFragmentManager.addOnBackStackChangedListener {
      // Returns to portrait only once the back stack is empty, i.e. after the player has been
      // popped, and only if the screen is not already portrait.
      if (supportFragmentManager.backStackEntryCount == 0 &&
        resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
      ) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      }
    }

    // Add collection detail fragment initially.
    if (supportFragmentManager.bindingsFor()
        .isFragmentMissing(R.id.collection_detail_fragment_container)
    ) {
      supportFragmentManager.bindingsFor().replace(
        FragmentNavigator.forClass(
          R.id.collection_detail_fragment_container,
          classLoader,
          GreenCollectionDetailFragment::class.java
        )
      )
    }

    viewModel.storyChangeEvent.observe(this) { story: StoryItem ->
      if (supportFragmentManager.bindingsFor()
          .isFragmentMissing(R.id.story_play_fragment_container)
      ) {
        // Opens the player only when its container is empty, so a repeated story event while a
        // story is already playing is ignored instead of stacking a second player.
        supportFragmentManager.bindingsFor().replace(
          FragmentNavigator.forFragment(
            R.id.story_play_fragment_container,
            GreenStoryPlayFragment().apply {
              arguments = Bundle().apply {
                putString("bundle_story", JSON.toJSONString(story))
              }
            }
          ).withAnimations(Transitions.FAST_CROSS_FADE).apply {
            // Added to the back stack so Back closes the player and fires the orientation listener
            // above.
            addToBackStack = true
            primaryNavigation = true
          }
        )
      }
    }
    // A new collection pops the back stack back to the story player, so a player for the previous
    // collection is not left showing.
    viewModel.collectionChangeEvent.observe(this) { _: CollectionWriter ->
      supportFragmentManager.bindingsFor()
        .popBackStackTo(GreenStoryPlayFragment::class.java)
    }
    // Same as a collection change: a new collection uuid pops the back stack to the story player.
    viewModel.collectionUuidChangeEvent.observe(this) { _: String ->
      supportFragmentManager.bindingsFor()
        .popBackStackTo(GreenStoryPlayFragment::class.java)
    }
  }

  /**
   * Reapplies the system bar state for the current orientation.
   *
   * @param newConfig The new device configuration.
   * @see BaseActivity.onConfigurationChanged
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    SystemBarsUtils.setFullScreen(window, resources.configuration.orientation)
  }

  /**
   * Reapplies the system bar state when focus returns in landscape, and publishes the focus
   * state to the view model.
   *
   * @param hasFocus Whether the window of this activity has focus.
   * @see BaseActivity.onWindowFocusChanged
   */
  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Full screen is reapplied only when focus returns in landscape, since losing focus can bring
    // the system bars back.
    if (hasFocus && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      SystemBarsUtils.setFullScreen(window, resources.configuration.orientation)
    }
    // Set on every focus change, gained or lost, after the system bar handling.
    viewModel.activityWindowHasFocus.value = hasFocus
  }
}
