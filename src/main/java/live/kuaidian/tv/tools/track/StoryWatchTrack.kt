/*
 * Sends a StoryWatch event with the collection and story uuids from the StoryEntry, the given
 * progress, and the duration read from the EventTimer at call time.
 */
package live.kuaidian.tv.tools.track

import com.alibaba.fastjson.JSONObject
import etc.unicorn.EventTimer
import etc.unicorn.UnicornTracker
import live.kuaidian.tv.model.story.entry.StoryEntry

object StoryWatchTrack {

  @JvmStatic
  fun reportStoryWatch(
      storyComposite: StoryEntry,
      progress: Long,
      eventTimer: EventTimer,
  ) {
    val params = JSONObject().apply {
      // The collection uuid sits two levels deep, inside the entry's collection wrapper.
      put("collection_uuid", storyComposite.collection.collection.uuid)
      put("story_uuid", storyComposite.story.uuid)
      put("progress", progress)
      put("event_duration", eventTimer.duration())
    }

    UnicornTracker.getInstance().track("StoryWatch", params)
  }
}
