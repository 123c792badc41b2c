/*
 * Turns one comment feed response into a page of list rows, while keeping every entity it has seen
 * in shared maps. Each toPage call first merges the response's collections, stories, users,
 * comments, built threads and reply holders into those maps. It then builds the hot and recent
 * rows from them, so later pages can resolve items that arrived in earlier responses.
 */
package live.kuaidian.tv.ui.comment.toppage

import java.util.Collections
import java.util.HashMap
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.comment.Comment
import live.kuaidian.tv.model.comment.CommentFeed
import live.kuaidian.tv.model.comment.CommentReplyPageHolder
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.story.StoryItem

/**
 * 评论列表
 */
open class CommentPageCache<RESPONSE : CommentFeed> {

    /**
     * These maps are synchronized and only grow: entries are added or replaced by uuid, and
     * nothing here removes them.
     */
    protected val collections: MutableMap<String, Collection2> = Collections.synchronizedMap(HashMap())
    internal val stories: MutableMap<String, StoryItem> = Collections.synchronizedMap(HashMap())
    private val comments: MutableMap<String, Comment> = Collections.synchronizedMap(HashMap())

    protected val users: MutableMap<String, UserProfile> = Collections.synchronizedMap(HashMap())
    private val commentComposites: MutableMap<String, CommentThread> = Collections.synchronizedMap(HashMap())

    private val topReplyInfos: MutableMap<String, CommentReplyPageHolder> = Collections.synchronizedMap(HashMap())

    open fun toPage(response: RESPONSE, cursor: String?): PageResult<List<CommentPageItem>> {
        collections.putAll(response.collections.associateBy { it.uuid })
        stories.putAll(response.stories.associateBy { it.uuid })
        users.putAll(response.users.toUserMap())
        comments.putAll(response.comments.associateBy { it.uuid })
        // Threads are built against the merged maps, not only this response. A null result leaves
        // that comment out of the thread map.
        val compositeList = response.comments.mapNotNull { ModelAssembler.buildCommentDetail(it.uuid, users, comments) }
        commentComposites.putAll(compositeList.associateBy { it.data.comment.uuid })
        topReplyInfos.putAll(response.topReplyCommentInfoMap)

        val dataList = ArrayList<CommentPageItem>()

        // A null cursor marks the first page. Only that page gets the hot section, and its header
        // is added only if at least one hot row was built.
        if (cursor == null) {

            val hotComments = response.hotPage.list
                    .mapNotNull { ModelAssembler.buildCommentCompositeDetail(it, commentComposites, response.topReplyCommentInfoMap)?.let(CommentPageItem::Comment) }
            if (hotComments.isNotEmpty()) {
                dataList.add(CommentPageItem.HotHeader)
                dataList += hotComments
            }
        }

        val recentComments = response.recentPage.list
                .mapNotNull { ModelAssembler.buildCommentCompositeDetail(it, commentComposites, response.topReplyCommentInfoMap)?.let(CommentPageItem::Comment) }
        // Later pages append recent rows with no header, so they continue the previous page's
        // list.
        if (cursor == null && recentComments.isNotEmpty()) {
            dataList.add(CommentPageItem.RecentHeader)
        }
        dataList += recentComments

        // Paging follows the recent list alone: its cursor and hasMore drive the next request.
        return PageResult(dataList, response.recentPage.cursor,  response.recentPage.hasMore)
    }

}
