/*
 * Holds the data for one story's playback screen: the story from the launch bundle or saved state,
 * its assembled entry, portrait and landscape videos, watch progress and cached comments.
 * loadStory fills these from StoryApi or fails with a StoryException, and isInitialised and
 * getVideo read what it leaves. storyComposite is lateinit, so reading it before loadStory or a
 * restore throws.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import android.os.Bundle
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.media.VideoInfo
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.model.story.entry.StoryEntry
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.component.DanmakuManager
import live.kuaidian.tv.ui.collectiondetail.story.error.StoryException
import live.kuaidian.tv.tools.security.blockingGet as awaitResult

class StoryDetailState(bundle: Bundle, savedInstanceState: Bundle?) {
    var story: StoryItem
    var watchProgress = 0L

    lateinit var storyComposite: StoryEntry
    var portraitVideo: VideoInfo? = null // 竖屏
    var landscapeVideo: VideoInfo? = null // 横向

    val hasPortraitVideo get() = portraitVideo != null
    val hasLandscapeVideo get() = landscapeVideo != null

    /**
     * True once storyComposite is set and at least one video exists; isSupportRotation is the
     * check that requires both.
     */
    fun isInitialised() = ::storyComposite.isInitialized && (hasPortraitVideo || hasLandscapeVideo)
    fun isSupportRotation() = landscapeVideo != null && portraitVideo != null

    // 1 = 竖屏, 2 = 横屏
    fun getVideo(rotation: Int) = when (rotation) {
        // A missing orientation gives null rather than the other video, e.g. rotation 2 with only
        // a portrait video; any rotation besides 1 or 2 also gives null.
        1 -> if (hasPortraitVideo) portraitVideo else null
        2 -> if (hasLandscapeVideo) landscapeVideo else null
        else -> null
    }

    var nextReleasedStory: StoryItem? = null // 下一个放出的剧集信息
    var danmakuEditText: String? = null // 剩余的草稿
    var briefComments: List<CommentThread>? = null

    var autoSeekProgress = true // 自动跳转到播放进度

    init {
        story = JSON.parseObject(bundle.getString(BUNDLE_STORY), StoryItem::class.java)

        // Saved state replaces the launch story, and the entry and videos are restored only when
        // their keys hold a value.
        if (savedInstanceState != null) {
            story = JSON.parseObject(
                savedInstanceState.getString(BUNDLE_STORY),
                StoryItem::class.java
            )
            watchProgress = savedInstanceState.getLong(BUNDLE_WATCH_PROGRESS)

            savedInstanceState.getString(BUNDLE_STORY_COMPOSITE)?.also {
                storyComposite = JSON.parseObject(it, StoryEntry::class.java)
            }
            // BUNDLE_VIDEO restores the portrait video and BUNDLE_EXTRA_DATA the landscape one.
            savedInstanceState.getString(BUNDLE_VIDEO)?.also {
                portraitVideo = JSON.parseObject(it, VideoInfo::class.java)
            }
            savedInstanceState.getString(BUNDLE_EXTRA_DATA)?.also {
                landscapeVideo = JSON.parseObject(it, VideoInfo::class.java)
            }
        }
    }

    fun loadStory(): Completable {
        return Completable.defer {
            // Exceptions thrown in this map surface through awaitResult below and fail the
            // deferred Completable.
            val response = StoryApi.fetchStory(story.uuid).map { response ->
                val collectionMap = response.collections.associateBy { it.uuid }
                val storyMap = response.stories.associateBy { it.uuid }
                val userMap = response.users.toUserMap()
                val videoMap = response.videos.associateBy { it.uuid }

                // The entry is assigned before the lock check, so it stays set even when code 2 is
                // thrown.
                storyComposite = ModelAssembler.buildStoryDetail(
                    storyUuid = response.currentStoryUuid,
                    storyMap = storyMap,
                    collectionMap = collectionMap,
                    userMap = userMap
                ) ?: throw StoryException(1, "数据异常 (code1)")
                if (storyComposite.story.isLocked) {
                    throw StoryException(2, "糟糕，本集被锁定了")
                }

                // 其他
                watchProgress = response.watchProgress
                // A video is overwritten only when videoMap holds it, so a restored video
                // survives; code 3 fires only when both are still null.
                val video1 = videoMap[response.storyContentVideoUuid]
                if (video1 != null) {
                    portraitVideo = video1 // 通常是竖屏
                }
                val video2 = videoMap[response.storyContentLandScapeVideoUuid]
                if (video2 != null) {
                    landscapeVideo = video2 // 通常是横屏，可能没有
                }
                if (portraitVideo == null && landscapeVideo == null) {
                    throw StoryException(3, "无法观看视频，数据异常 (code3)")
                }
            }
            response.awaitResult()

            Completable.complete()
        }
    }

    fun findNextStory(chapters: List<CollectionDetailRepository.Chapter>): Completable {
        return Completable.defer {
            // Scans chapters in order, stopping at the first non-ReleasedStory. With [A, B, C] and
            // B current, takeNext becomes 2 and C is picked; if B is last or followed by a
            // non-released chapter, next stays null.
            var next: StoryItem? = null
            var takeNext = -1
            for (i in chapters.withIndex()) {
                val chapter = i.value
                if (chapter is CollectionDetailRepository.Chapter.ReleasedStory) {
                    if (chapter.data.uuid == story.uuid) {
                        takeNext = i.index + 1
                    } else if (takeNext == i.index) {
                        next = chapter.data
                        break
                    }
                } else break
            }
            nextReleasedStory = next

            Completable.complete()
        }
    }

    fun likeStory(): Completable {
        return Completable.defer {
            // The flag changes before the request; likeCount takes the server's returned count.
            story.isLiked = true
            story.likeCount =
                StoryApi.likeStory(story.uuid).awaitResult()

            Completable.complete()
        }
    }

    fun unlikeStory(): Completable {
        return Completable.defer {
            story.isLiked = false
            story.likeCount =
                StoryApi.unlikeStory(story.uuid).awaitResult()

            Completable.complete()
        }
    }

    /**
     * Threads the assembler cannot build are dropped, and the list is also cached in
     * briefComments.
     */
    fun fetchBriefComments(): Single<List<CommentThread>> {
        return StoryApi.fetchBriefComments(story.uuid).map { d ->
            val commentMap = d.comments.associateBy { it.uuid }
            val userMap = d.users.toUserMap()
            val list = d.page.list.mapNotNull { ModelAssembler.buildCommentDetail(it, userMap, commentMap) }
            briefComments = list
            list
        }
    }

    fun fetchDanmakus(
        start: Long,
        end: Long,
        roleMap: Map<String, CollectionRole>
    ): Single<DanmakuManager.DanmakusData> {
        return StoryApi.fetchDanmakus(story.uuid, start, end).map { d ->
            val user = UserSession.getInstance().user
            // Null when no user is signed in; passed to the assembler with roleMap.
            val userUuid = user?.uuid
            val danmakuMap = d.danmakus.associateBy { it.uuid }
            val danmakuDisplays = d.danmakuPages.list
                .mapNotNull { ModelAssembler.buildDanmakuDetail(it, danmakuMap, roleMap, userUuid) }
            // Tagged with the requested start and end, not a range taken from the returned
            // danmakus.
            DanmakuManager.DanmakusData(DanmakuManager.DanmakusRange(start, end), danmakuDisplays)
        }
    }

    companion object {
        /**
         * Read by init from both the launch bundle and saved state.
         */
        const val BUNDLE_STORY = "bundle_story" // json

        // savedInstanceState
        const val BUNDLE_STORY_COMPOSITE = "bundle_story_composite"
        const val BUNDLE_WATCH_PROGRESS = "bundle_watch_progress"
        const val BUNDLE_VIDEO = "bundle_video"
        const val BUNDLE_EXTRA_DATA = "bundle_extra_data"
    }
}
