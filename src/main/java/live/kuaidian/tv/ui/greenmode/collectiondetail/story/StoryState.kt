/*
 * Holds what a story player screen needs: the current story, its two possible videos, the saved
 * watch progress and the story that comes next. The story is read from the screen arguments, and
 * saved instance state can then replace it along with the other fields. loadStory fills the
 * composite and videos from StoryApi, and prepareNextStory finds the following story in a chapter
 * list. Call changeStory before loadStory when switching, because processStory only ever sets
 * videos and never clears them.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story

import android.os.Bundle

import com.alibaba.fastjson.JSON

import io.reactivex.rxjava3.core.Completable

import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.model.story.StoryDetail
import live.kuaidian.tv.model.story.entry.StoryEntry
import live.kuaidian.tv.model.media.VideoInfo
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.tools.security.block
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.error.GreenStoryException

class StoryState(bundle: Bundle, savedInstanceState: Bundle?) {
  var story: StoryItem
  lateinit var storyComposite: StoryEntry
  var autoSeekProgress: Boolean = true
  var portraitVideo: VideoInfo? = null
  var landscapeVideo: VideoInfo? = null
  var nextReleasedStory: StoryItem? = null
  var watchProgress: Long = 0

  init {
    // The argument story is always parsed first, then replaced below when saved state exists.
    story = JSON.parseObject(bundle.getString("bundle_story"), StoryItem::class.java)

    if (savedInstanceState != null) {
      story = JSON.parseObject(savedInstanceState.getString("bundle_story"), StoryItem::class.java)
      watchProgress = savedInstanceState.getLong("bundle_watch_progress")
      // Without a saved composite, storyComposite stays uninitialised until processStory runs, so
      // isInitialised reads false.
      savedInstanceState.getString("bundle_story_composite")?.let {
        storyComposite = JSON.parseObject(it, StoryEntry::class.java)
      }
      savedInstanceState.getString("bundle_video")?.let {
        portraitVideo = JSON.parseObject(it, VideoInfo::class.java)
      }
      savedInstanceState.getString("bundle_extra_data")?.let {
        landscapeVideo = JSON.parseObject(it, VideoInfo::class.java)
      }
    }
  }

  companion object

  /**
   * The lateinit check comes first, so reading this never throws before a load; it also needs at
   * least one video.
   */
  val isInitialised: Boolean
    get() = ::storyComposite.isInitialized && (hasPortraitVideo || hasLandscapeVideo)

  val hasPortraitVideo: Boolean
    get() = portraitVideo != null

  val hasLandscapeVideo: Boolean
    get() = landscapeVideo != null

  val isSupportRotation: Boolean
    get() = landscapeVideo != null && portraitVideo != null

  /**
   * Orientation 1 picks portrait and 2 picks landscape, with no fallback: orientation 2 with only
   * a portrait video gives null.
   */
  fun getVideo(orientation: Int): VideoInfo? = when {
    orientation == 1 && hasPortraitVideo -> portraitVideo
    orientation == 2 && hasLandscapeVideo -> landscapeVideo
    else -> null
  }

  /**
   * Switches to another story: the videos and the next story of the old one are dropped, so
   * loadStory fetches them for the new one.
   */
  fun changeStory(story: StoryItem) {
    this.story = story
    portraitVideo = null
    landscapeVideo = null
    nextReleasedStory = null
  }

  /**
   * Deferred, so the fetch and processStory run only when subscribed, and again on each
   * subscription.
   */
  fun loadStory(): Completable = Completable.defer {
    StoryApi.fetchStory(story.uuid).map { processStory(it) }.block()
    Completable.complete()
  }

  private fun processStory(response: StoryDetail) {
    // associateBy keeps the last entry for a repeated uuid.
    val collectionMapping = response.collections.associateBy { it.uuid }
    val storyMapping = response.stories.associateBy { it.uuid }
    val userMapping = response.users.toUserMap()
    val videoMapping = response.videos.associateBy { it.uuid }

    val composite = ModelAssembler.buildStoryDetail(
      response.currentStoryUuid, storyMapping, collectionMapping, userMapping
    ) ?: throw GreenStoryException(1, "数据异常 (code1)")
    // The composite is stored before the lock check, so a locked story still leaves storyComposite
    // set when error 2 is thrown.
    storyComposite = composite
    if (storyComposite.story.isLocked) throw GreenStoryException(2, "糟糕，本集被锁定了")

    watchProgress = response.watchProgress

    // A missing uuid leaves the field as it was, which is why changeStory nulls both videos first.
    videoMapping[response.storyContentVideoUuid]?.let {
      portraitVideo = it
    }
    videoMapping[response.storyContentLandScapeVideoUuid]?.let {
      landscapeVideo = it
    }

    if (portraitVideo == null && landscapeVideo == null) {
      throw GreenStoryException(3, "无法观看视频，数据异常 (code3)")
    }
  }

  fun prepareNextStory(list: List<CollectionDetailRepository.Chapter>): Completable =
    Completable.defer {
      // For released stories [A, B, C] with current B, nextIndex becomes 2 and C is returned. The
      // result is null when the current story is last or is followed by a non-released entry.
      nextReleasedStory = run {
        var nextIndex = -1
        for ((index, item) in list.withIndex()) {
          // the search ends at the first entry that is not a released story
          if (item !is CollectionDetailRepository.Chapter.ReleasedStory) break
          if (item.data.uuid == story.uuid) {
            nextIndex = index + 1
            continue
          }
          if (nextIndex == index) return@run item.data
        }
        null
      }
      Completable.complete()
    }
}
