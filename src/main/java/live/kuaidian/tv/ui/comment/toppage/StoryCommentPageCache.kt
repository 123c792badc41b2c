/*
 * Story comment cache that reads the story uuid from a Bundle and fetches comment pages through
 * StoryApi. Each response goes through the base paging, and this class also builds the current
 * story's entry on the first page, or on any later page until one exists.
 */
package live.kuaidian.tv.ui.comment.toppage

import android.os.Bundle
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.comment.StoryCommentFeed
import live.kuaidian.tv.model.story.entry.StoryEntry
import live.kuaidian.tv.network.api.StoryApi

class StoryCommentPageCache(bundle: Bundle): CommentPageCache<StoryCommentFeed>() {

    /**
     * A missing uuid fails at construction, before any request is made.
     */
    val storyUuid = bundle.getString("bundle_story_uuid") ?: throw NullPointerException("storyUuid CAN'T BE NULL!")
    val showStoryEntrance = bundle.getBoolean("bundle_type")
    var storyComposite: StoryEntry? = null
        private set

    override fun toPage(response: StoryCommentFeed, cursor: String?): PageResult<List<CommentPageItem>> {
        return processResponse(response, cursor)
    }

    fun loadComments(cursor: String?): Single<PageResult<List<CommentPageItem>>> {
        return StoryApi
                .fetchComments(storyUuid, cursor)
                .map { processResponse(it, cursor) }
    }

    private fun processResponse(response: StoryCommentFeed, cursor: String?): PageResult<List<CommentPageItem>> {
        val pageResult = super.toPage(response, cursor)
        // Unlike the base class, which checks only for null, an empty cursor also counts as a
        // first page here. If the entry is still null after page one, page two tries again.
        // super.toPage has already merged this response's stories, collections and users, so the
        // lookup sees them.
        if (cursor.isNullOrEmpty() || storyComposite == null) {
            storyComposite = ModelAssembler.buildStoryDetail(response.currentStoryUuid, stories, collections, users)
        }
        return pageResult
    }

}
