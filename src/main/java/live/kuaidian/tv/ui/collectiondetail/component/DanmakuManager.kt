/*
 * Shows timed scrolling comments over playback by fetching them from StoryDetailState in windows
 * of up to 6000 ms and turning each DanmakuDisplay into a right-to-left BaseDanmaku. fetchDanmakus
 * clears the view and replaces currentRange, while prefetchDanmakus appends the following window
 * and extends currentRange in place once playback nears its end. Both use fetchingFlag to gate
 * prefetching and put their subscriptions in disposables, which every fetchDanmakus call clears
 * first. danmakuView must be assigned before any method that touches it runs. The inner listeners
 * pass view events back: the stored speed when the view is prepared, and the clicked
 * DanmakuDisplay to the constructor callback.
 */
package live.kuaidian.tv.ui.collectiondetail.component

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.atomic.AtomicBoolean
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.os.ScreenUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.danmaku.display.DanmakuDisplay
import live.kuaidian.tv.tools.cache.BitmapCache
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailState
import live.kuaidian.tv.view.a.BadgeCache
import live.kuaidian.tv.view.a.BadgeDrawer
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.controller.IDanmakuView
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.DanmakuFactory
import master.flame.danmaku.ui.widget.DanmakuView

class DanmakuManager(
    lifecycleOwner: LifecycleOwner,
    private val danmakuClickListener: (DanmakuDisplay) -> Unit,
) {

    val lifecycleOwner: LifecycleOwner = lifecycleOwner
    val disposables = CompositeDisposable()

    /**
     * Span of time covered by the loaded danmakus. Null means nothing is loaded, so fetchDanmakus
     * always requests and prefetchDanmakus falls back to fetchDanmakus.
     */
    private var currentRange: DanmakusRange? = null
    /**
     * Set just before a request and cleared in doFinally; prefetchDanmakus does nothing while it
     * is set. Both reset functions clear this same flag.
     */
    private val fetchingFlag = AtomicBoolean(false)

    lateinit var danmakuView: DanmakuView

    /**
     * Built on first access of danmakuContext, with at most 4 scrolling lines and overlap rules
     * for the scrolling and fixed-top types.
     */
    private val danmakuContextLazy = lazy {
        val maxLinesPair = mutableMapOf<Int, Int>()
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 4

        // 设置是否禁止重叠
        val overlappingEnablePair = mutableMapOf<Int, Boolean>()
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true
        DanmakuContext.create().apply {
            setDuplicateMergingEnabled(false)
            // Only displays above 60 Hz override the frame rate; for example 120 Hz gives 1000 /
            // 120 = 8 ms.
            getFrameIntervalMillis()?.let {
                frameUpdateRate = it
            }
            setScrollSpeedFactor(1.5f)
            setScaleTextSize(1.0f)
            setDanmakuMargin(ViewUtils.dpToPx(1f))
            setCacheStuffer(BadgeDrawer(), BadgeCache())
            setMaximumLines(maxLinesPair)
            preventOverlapping(overlappingEnablePair) // 重叠弹幕
        }
    }

    val danmakuContext: DanmakuContext
        get() = danmakuContextLazy.value

    /**
     * Mode 2 uses a small top margin and 4 lines, and any other mode uses the status bar height
     * and 6 lines. The cast throws unless the view's layoutParams are MarginLayoutParams.
     */
    fun setDisplayMode(mode: Int) {
        val view = danmakuView as View
        val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.topMargin = if (mode == 2) {
            ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_10)
        } else {
            ScreenUtils.getStatusBarHeight()
        }
        view.layoutParams = marginLayoutParams
        val mMaximumLines = mutableMapOf<Int, Int>()
        mMaximumLines[BaseDanmaku.TYPE_SCROLL_RL] = if (mode == 2) 4 else 6
        danmakuContext.setMaximumLines(mMaximumLines)
        danmakuView.invalidate()
    }

    /**
     * The value is kept even before the view is prepared; SpeedSyncListener applies it once
     * preparation finishes.
     */
    var speed: Float = 1.0f
        set(value) {
            field = value
            if (danmakuView.isPrepared) {
                danmakuView.setSpeed(field)
            }
        }

    private fun resetFetchingFlag() {
        fetchingFlag.set(false)
    }

    private fun resetPrefetchingFlag() {
        fetchingFlag.set(false)
    }

    /**
     * Clearing currentRange makes the next fetchDanmakus call send a request.
     */
    fun reset() {
        currentRange = null
        danmakuView.removeAllDanmakus(true)
        danmakuView.clearDanmakusOnScreen()
    }

    /**
     * 当 startTimestamp 落在 range 范围内时，此方法不触发请求，因此可以提前
     */
    fun fetchDanmakus(
        startTimestamp: Long,
        endTimestamp: Long,
        storyRepository: StoryDetailState,
        collectionDetailRepository: CollectionDetailRepository,
    ) {
        // This runs before the early returns, so even a call that returns early disposes in-flight
        // fetches and prefetches.
        disposables.clear()

        if (endTimestamp <= 0) return
        if (startTimestamp == endTimestamp) return

        // With range 10000..16000 and startTimestamp 12000, no request is sent and the loaded
        // danmakus stay.
        currentRange?.also { range ->
            if (startTimestamp in range.startTimestamp..range.endTimestamp) {
                return // startTimestamp 落在当前 range 范围
            }
        }

        fetchingFlag.set(true)

        // The window is capped at 6000 ms past the start. For start 10000, an endTimestamp of
        // 14000 gives 14000 and an endTimestamp of 30000 gives 16000.
        val endTs = startTimestamp + 6000
        val validEndTs = endTimestamp.takeIf { it in 1..<endTs } ?: endTs
        // Old danmakus are removed before the response arrives. On error currentRange stays null,
        // so the next call tries again.
        reset()
        // 说明 : 这里是新加弹幕 直接重置 清空弹幕
        storyRepository.fetchDanmakus(
            startTimestamp,
            validEndTs,
            collectionDetailRepository.collectionRoleMap,
        ).observeOn(AndroidSchedulers.mainThread())
            .doFinally(::resetFetchingFlag)
            .subscribeBy(
                onError = {
                },
                onSuccess = { danmakusData ->
                    currentRange = danmakusData.range
                    addDanmakus(danmakusData.list)
                },
            ).let(disposables::add)
    }

    /**
     * 当 currentRange 不足以覆盖 startTimestamp 需要提前获取
     */
    fun prefetchDanmakus(
        startTimestamp: Long,
        endTimestamp: Long,
        storyRepository: StoryDetailState,
        collectionDetailRepository: CollectionDetailRepository,
    ) {
        if (endTimestamp <= 0) return
        // A request in flight, whether fetch or prefetch, blocks a new prefetch.
        if (fetchingFlag.get()) return
        if (startTimestamp == endTimestamp) return
        val prefetchTs = startTimestamp + 3000
        val range = currentRange
        if (range == null) {
            if (!fetchingFlag.get()) {
                fetchDanmakus(
                    startTimestamp,
                    endTimestamp,
                    storyRepository,
                    collectionDetailRepository,
                )
            }
            return
        }
        // With range 10000..16000, start 12000 gives 15000 and returns early, while start 13500
        // gives 16500 and prefetches.
        if (prefetchTs < range.endTimestamp) {
            return // startTimestamp + 3000 仍在当前 range 范围内
        }
        // The next window starts where the loaded range ends, for example 16000..22000, or it is
        // cut short at endTimestamp if that comes first.
        val prefetchStartTs = range.endTimestamp
        val prefetchDelayTs = prefetchStartTs + 6000
        val validPrefetchEndTs =
            endTimestamp.takeIf { it in 1..<prefetchDelayTs } ?: prefetchDelayTs
        // Because the window starts at the range end, this returns only when the capped end does
        // not pass range.endTimestamp, that is, when endTimestamp has already been reached.
        if (
            prefetchStartTs >= range.startTimestamp &&
            validPrefetchEndTs <= range.endTimestamp
        ) {
            return
        }

        // Unlike fetchDanmakus this does not call reset. New danmakus are appended, and only
        // endTimestamp of currentRange is moved forward.
        fetchingFlag.set(true)

        // 该方法负责在后台添加弹幕 不重置整个弹幕列表
        storyRepository.fetchDanmakus(
            prefetchStartTs,
            validPrefetchEndTs,
            collectionDetailRepository.collectionRoleMap,
        ).observeOn(AndroidSchedulers.mainThread())
            .doFinally(::resetPrefetchingFlag)
            .subscribeBy(
                onError = {
                },
                onSuccess = { danmakusData ->
                    currentRange?.endTimestamp = danmakusData.range.endTimestamp
                    addDanmakus(danmakusData.list)
                },
            ).let(disposables::add)
    }

    /**
     * Nothing is added while the view is unprepared. Entries without an avatar are added at once,
     * and the others only after BitmapCache delivers their bitmap, so the order they are added in
     * can differ from list order.
     */
    private fun addDanmakus(list: List<DanmakuDisplay>) {
        if (!danmakuView.isPrepared) return
        list.forEach { danmaku ->
            // 头像地址为空或者为空，不显示头像
            val avatarUrl = danmaku.roleAvatarUrl()
            if (avatarUrl.isNullOrEmpty()) {
                val d = createDanmaku(danmakuContext.mDanmakuFactory, danmaku)
                danmakuView.addDanmaku(d)
                return@forEach
            }
            BitmapCache.loadBitmap(lifecycleOwner, avatarUrl, avatarBitmapCallback(danmaku), false)
        }
    }

    /**
     * Captures one DanmakuDisplay and adds it with its avatar once loaded, leaving self false so
     * isLive is not set.
     */
    private fun avatarBitmapCallback(danmaku: DanmakuDisplay): (Bitmap) -> Unit = { bitmap ->
        val d = createDanmaku(danmakuContext.mDanmakuFactory, danmaku, bitmap)
        danmakuView.addDanmaku(d)
    }

    // 以 self 标记创建带头像的弹幕
    inner class SelfAvatarBitmapCallback(
        private val danmaku: DanmakuDisplay,
    ) :
        (Bitmap) -> Unit {
        /**
         * Passes self = true, so the created danmaku's isLive follows the display's highlighted
         * flag.
         */
        override fun invoke(bitmap: Bitmap) {
            val d = createDanmaku(
                danmakuContext.mDanmakuFactory,
                danmaku,
                bitmap,
                true,
            )
            danmakuView.addDanmaku(d)
        }
    }

    inner class SpeedSyncListener : DrawHandler.Callback {
        override fun prepared() {
            // Applies a speed that may have been set before the view was ready.
            danmakuView.setSpeed(speed)
        }
    }

    data class DanmakusData(
        val range: DanmakusRange,
        val list: List<DanmakuDisplay>,
    )

    /**
     * endTimestamp is mutable so prefetch can widen the range without replacing it.
     */
    data class DanmakusRange(
        val startTimestamp: Long,
        var endTimestamp: Long,
    )

    inner class HitTestListener : IDanmakuView.OnDanmakuClickListener {
        override fun onDanmakuClick(hitDanmaku: BaseDanmaku): Boolean {
            // Tag 1 is set in createDanmaku. If it is missing, false is returned and the click is
            // not handled here.
            val danmaku = hitDanmaku.getTag(1) as? DanmakuDisplay
                ?: return false
            danmakuClickListener(danmaku)
            return true
        }
    }

    /**
     * Returns null when no WindowManager or display is found, or when the rate truncates to 60 or
     * less; for example 60.5 becomes 60.
     */
    private fun getFrameIntervalMillis(): Int? {
        val wm = App.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val refreshRate = wm?.defaultDisplay?.refreshRate
        return if (refreshRate != null && refreshRate.toInt() > 60) {
            (1_000f / refreshRate).toInt()
        } else {
            null
        }
    }

    companion object {
        /**
         * Tags the danmaku by key: 1 holds the source DanmakuDisplay, 2 its colorStyle, 3 true
         * when highlighted, and 4 the avatar bitmap when one is given.
         */
        fun createDanmaku(
            danmakuFactory: DanmakuFactory,
            danmakuDisplay: DanmakuDisplay,
            bitmap: Bitmap? = null,
            self: Boolean = false,
        ): BaseDanmaku {
            val baseDanmaku =
                danmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
            baseDanmaku.text = danmakuDisplay.displayText()
            baseDanmaku.userHash = danmakuDisplay.uuid

            // This time controls when the danmaku appears on screen, whatever order it was added
            // in.
            baseDanmaku.time = danmakuDisplay.danmaku.timestamp
            baseDanmaku.priority = danmakuDisplay.danmaku.priority

            // isLive is set only for danmakus created with self = true.
            if (self) {
                baseDanmaku.isLive = danmakuDisplay.highlighted
            }

            // 用于弹幕点击事件
            baseDanmaku.setTag(1, danmakuDisplay)

            if (bitmap != null) {
                baseDanmaku.setTag(4, bitmap)
            }

            // 是选中的弹幕
            if (danmakuDisplay.highlighted) {
                baseDanmaku.setTag(3, true)
            }

            baseDanmaku.setTag(2, danmakuDisplay.danmaku.colorStyle)

            return baseDanmaku
        }
    }
}
