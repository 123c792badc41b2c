/*
 * Scatters user avatars as circular box2d bodies that drift under sensor-driven gravity, held in
 * by a top bar, a bottom bar and two side walls built around the view's bounds. setUsers queues
 * users. While the view is attached, visible, window-visible and not paused, a handler tick turns
 * one queued user at a time into a child view, and a 16 ms Rx interval invalidates so onDraw can
 * advance the world and copy each body's place onto its child. Each child's body is kept in its
 * tag, made in onLayout, and animateIn and animateOut scale the view and its circle together. The
 * world is rebuilt on resize and torn down on detach, and viewsByUuid, activeUsers and the
 * children must change together.
 */
package live.kuaidian.tv.view.emotion

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.collection.ArrayMap
import androidx.core.view.doOnPreDraw
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.CircleShape
import com.badlogic.gdx.physics.box2d.FixtureDef
import com.badlogic.gdx.physics.box2d.PolygonShape
import com.badlogic.gdx.physics.box2d.World
import com.badlogic.gdx.utils.SharedLibraryLoader
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import li.etc.skycommons.view.WindowUtil
import live.kuaidian.tv.R
import live.kuaidian.tv.account.AccountManager
import live.kuaidian.tv.model.emotion.CollectionEmotionBean
import live.kuaidian.tv.model.user.UserInfo
import live.kuaidian.tv.tools.rx.ObservableUtils
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class EmotionPartyLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attributeSet, defStyleAttr) {
    private lateinit var world: World
    /**
     * Passed to EmotionMoreView.setCount whenever the "more" view is made or refreshed.
     */
    private var listTimestamp: Long = 0
    /**
     * Bar height in pixels; onSizeChanged resets it from the landscape or portrait dimension.
     */
    var bottomBody: Body? = null
    var bottomHeight: Float = context.resources.getDimensionPixelSize(R.dimen.emotion_party_bottom_height_portrait).toFloat()
    /**
     * Pixels added to bottomHeight for the bottom bar; a value equal to -bottomHeight counts as
     * fully hidden in onSizeChanged.
     */
    var bottomOffset: Float = 0f
    /**
     * Kept so a new bar animation, a resize or a detach can cancel the running one.
     */
    var gravityAnimator: Animator? = null
    var moreClickListener: (() -> Unit)? = null
    /**
     * One of the four inputs to updateRunningState; changing it has effect only once
     * updateRunningState is called again.
     */
    var paused: Boolean = false
    /**
     * Users waiting to be shown; each tick takes at most one from the front.
     */
    private val pendingUsers: MutableList<EmotionUser> = Collections.synchronizedList(ArrayList())
    /**
     * Shown users, oldest first; trimActiveUsers removes from the front, so this order decides who
     * leaves.
     */
    private val activeUsers: MutableList<EmotionUser> = Collections.synchronizedList(ArrayList())
    /**
     * One view per uuid; an entry is dropped together with its child view and its activeUsers
     * entry.
     */
    private val viewsByUuid: MutableMap<String, View> = Collections.synchronizedMap(ArrayMap())
    /**
     * Carries SPECIAL_UUIDS[1], so handing it to addUserView builds the EmotionMoreView.
     */
    private val selfUser: EmotionUser = EmotionUser(UserInfo().apply { uuid = "emotion_custom_more_uuid" })
    private val handler: Handler = Handler()
    private var tickDisposable: Disposable? = null
    // The world was torn down at detach: a new one is built at the next attach.
    private var worldDisposed = false

    private var running: Boolean = false
    private var attached: Boolean = false
    private var visible: Boolean = false
    private var windowVisible: Boolean = false

    /**
     * Reschedules itself after a random 500 to 1999 ms; the running check ends the chain if a post
     * outlives a stop.
     */
    private val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!running) return
            pendingUsers.removeFirstOrNull()?.let { addUserView(it) }
            refreshMoreView()
            refreshSelfView()
            handler.postDelayed(this, Random.nextLong(500, 2000))
        }
    }

    /**
     * Spawn range [from, until) in pixels for randomViewPoint; the 0..100 defaults hold until
     * updateSpawnBounds sees a measured size.
     */
    private val xBounds = intArrayOf(0, 100)

    private val yBounds = intArrayOf(0, 100)

    var selfClickListener: (() -> Unit)? = null
    /**
     * Built on the first getEmotionSensorUtils call. The gravity pair is scaled by five and
     * clamped before it reaches world.a, e.g. (1.2, 3) becomes (6, 10) because 15 is clamped; the
     * guard skips it before the first world exists.
     */
    private val sensorUtilsLazy = lazy { EmotionSensorUtils(context, object : EmotionSensorUtils.SensorCallbacks {
        override var orientationChangeListener: (Int, Int) -> Unit = { i, i2 ->
            updateSpawnBounds(i2)
        }
        override var onWorldGravityChanged: (Float, Float) -> Unit = { f, f2 ->
            if (::world.isInitialized) {
                world.a(Vector2(clamp(f * 5f), clamp(f2 * 5f)))
            }
        }
    }) }
    /**
     * FrameLayout skips onDraw unless told otherwise, and onDraw is what advances the simulation
     * each frame; edit mode skips the native library load.
     */
    init {
        if (!isInEditMode) {
            SharedLibraryLoader().a("gdx-box2d")
            setWillNotDraw(false)
        }
    }

    /**
     * One world unit is 20 dp; this is read only after construction, when sizes are known.
     */
    private val density = context.resources.displayMetrics.density
    /**
     * Pixels; in portrait onSizeChanged adds the status bar height on M and later.
     */
    var topInset = resources.getDimensionPixelSize(R.dimen.mtrl_space_48).toFloat()
    var topBody: Body? = null

    var topOffset: Float = 0f

    var userClickListener: ((UserInfo) -> Unit)? = null

    /**
     * Appends rather than replaces, so each call queues again; the logged-in user is skipped, and
     * a uuid already on screen is updated in place by addUserView.
     */
    fun setUsers(list: List<UserInfo>, timestamp: Long) {
        listTimestamp = timestamp
        for (user in list) {
            if (user.uuid != AccountManager.getInstance().user?.uuid) {
                pendingUsers.add(EmotionUser(user))
            }
        }
    }

    /**
     * Before measuring, or before the bottom bar exists, only stores the offset, which
     * onSizeChanged uses when it builds the bar. Otherwise the duration is the pixel distance over
     * 1.2, so a 300 px move takes 250 ms.
     */
    fun animateBottomOffset(offset: Float) {
        if (measuredWidth <= 0) {
            bottomOffset = offset
            return
        }
        val bottomShape = bottomBody?.b?.firstOrNull()?.a() as? PolygonShape
        if (bottomShape == null) {
            bottomOffset = offset
            return
        }
        val worldWidth = measuredWidth.toFloat().toWorld()
        val startOffset = bottomOffset
        val duration = (Math.abs(offset - startOffset) / 1.2f).toLong()
        // Cancelled first so two animators never drive the same shape.
        gravityAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(startOffset, offset).setDuration(duration)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                // bottomOffset changes only when the animation ends; a cancelled one leaves the
                // previous value.
                bottomOffset = offset
                bottomShape.a(worldWidth / 2f + 1f, bottomHeight.toWorld() + 1f + bottomOffset.toWorld())
            }

            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {}
        })
        animator.addUpdateListener { valueAnimator ->
            bottomShape.a(worldWidth / 2f + 1f, bottomHeight.toWorld() + 1f + (valueAnimator.animatedValue as Float).toWorld())
        }
        animator.start()
        gravityAnimator = animator
    }

    /**
     * With density 3, 600 px / 60 = 10 world units; toPixels is the inverse.
     */
    fun Float.toWorld(): Float = this / (density * 20f)

    private fun Float.toPixels(): Float = this * density * 20f

    /**
     * The world is rebuilt only for a nonzero size that changed, or after a detach; until the
     * first nonzero size no world exists and onLayout and onDraw do nothing.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldH: Int) {
        if (isInEditMode) {
            return
        }
        var needsReposition: Boolean = false
        if (w > 0 && h > 0 && (w != oldw || h != oldH || worldDisposed)) {
            if (::world.isInitialized) {
                // Any running bar animation is cancelled, as it holds a shape from the old world,
                // and then the old world is torn down before a new one is built.
                gravityAnimator?.cancel()
                if (!worldDisposed) world.b()
                needsReposition = true
            }
            val world: World = World(GRAVITY, false)
            val viewWidth: Int = measuredWidth
            val viewHeight: Int = measuredHeight
            // both bars fully hidden: keep them hidden with the new sizes
            val isClosed: Boolean = bottomHeight == -bottomOffset && topInset == -topOffset
            bottomHeight = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resources.getDimensionPixelSize(R.dimen.emotion_party_bottom_height_landscape).toFloat()
            } else {
                resources.getDimensionPixelSize(R.dimen.emotion_party_bottom_height_portrait).toFloat()
            }
            // E.g. a bottom bar of 300 px hidden at offset -300 that becomes 200 px in landscape
            // gets offset -200.
            bottomOffset = (if (isClosed) -bottomHeight else 0f)
            topInset = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resources.getDimensionPixelSize(R.dimen.mtrl_space_48).toFloat()
            } else {
                resources.getDimensionPixelSize(R.dimen.mtrl_space_48).toFloat() +
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) WindowUtil.getStatusBarHeight() else 0)
            }
            topOffset = (if (isClosed) -topInset else 0f)
            // View width and height in world units, used for every bar and wall below.
            val toWorld = viewWidth.toFloat().toWorld()
            val toWorld2 = viewHeight.toFloat().toWorld()
            val def: BodyDef = BodyDef()
            def.a = (BodyDef.BodyType.KinematicBody)
            // The vector set on the shared BodyDef before each world.a call is x = half the width,
            // y = -1 for the top body; the value handed to its shape adds topInset and topOffset
            // in world units plus one.
            def.b.set(toWorld / 2f, -1f)
            val createBody:
                Body = world.a(def)
            val createFixtureDef
                = FixtureDef()
            val polygonShape: PolygonShape = PolygonShape()
            polygonShape.a(toWorld / 2f + 1f,
                topInset.toWorld() + 1f + topOffset.toWorld())
            createFixtureDef.a = polygonShape
            createFixtureDef.d = (1f)
            createFixtureDef.b = (0.5f)
            createFixtureDef.c = (0.3f)
            createBody.a(createFixtureDef)
            topBody = createBody
            // The same kinematic BodyDef is reused, only y changes to height + 1, so both bars are
            // kinematic.
            def.b.set(toWorld / 2f, toWorld2 + 1f)
            val createBody2: Body = world.a(def)
            val createFixtureDef2 = FixtureDef()
            val polygonShape2 = PolygonShape()
            polygonShape2.a(toWorld / 2f + 1f, bottomHeight.toWorld() + 1f + bottomOffset.toWorld())
            createFixtureDef2.a = polygonShape2
            createFixtureDef2.d = (1f)
            createFixtureDef2.b = (0.5f)
            createFixtureDef2.c = (0.3f)
            createBody2.a(createFixtureDef2)
            bottomBody = createBody2
            val createFixtureDef3 = FixtureDef()
            val polygonShape3 = PolygonShape()
            // Both side walls share this fixture and a static BodyDef, at x = -1 and x = width +
            // 1, each vertically centered.
            polygonShape3.a(1f, toWorld2 / 2f + 1f)
            createFixtureDef3.a = polygonShape3
            createFixtureDef3.d = (1f)
            createFixtureDef3.b = (0.5f)
            createFixtureDef3.c = (0.3f)
            val bodyDef = BodyDef()
            bodyDef.a = (BodyDef.BodyType.StaticBody)
            bodyDef.b.set(-1f, toWorld2 / 2f)
            world.a(bodyDef).a(createFixtureDef3)
            bodyDef.b.set(toWorld + 1f, toWorld2 / 2f)
            world.a(bodyDef).a(createFixtureDef3)
            this.world = world
            worldDisposed = false
        }
        getEmotionSensorUtils().getWindowOrientation()
        // Spawn bounds are recomputed on every size change, even when no rebuild happened.
        updateSpawnBounds(getEmotionSensorUtils().getRelativeOrientation())
        // After a rebuild the children are scattered to fresh points inside the new spawn bounds.
        if (needsReposition) {
            for (i: Int in 0 until childCount) {
                val childAt: View = getChildAt(i)
                val point = randomViewPoint
                childAt.x = point.x.toFloat()
                childAt.y = point.y.toFloat()
            }
        }
    }

    /**
     * Each child without a Body tag gets a dynamic circle whose radius is half its measured width,
     * centered at its x and y plus that radius; when changed is true every child gets a new one.
     * Width is used for both pivots, so rotation turns about the center of a square view.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!::world.isInitialized) return
        for (i: Int in 0 until childCount) {
            val childAt: View = getChildAt(i)
            val body = childAt.tag as? Body
            if (body == null || changed) {
                val f: Float = childAt.measuredWidth / 2.0f
                childAt.pivotX = f
                childAt.pivotY = f
                val toWorld: Float = f.toWorld()
                val createFixtureDef: FixtureDef = FixtureDef()
                val circleShape: CircleShape = CircleShape()
                circleShape.a(toWorld)
                createFixtureDef.a = circleShape
                createFixtureDef.d = (1f)
                createFixtureDef.b = (0.5f)
                createFixtureDef.c = (0.5f)
                val def: BodyDef = BodyDef()
                def.a = (BodyDef.BodyType.DynamicBody)
                def.b.set(toWorld + childAt.x.toWorld(), toWorld + childAt.y.toWorld())
                val createBody: Body = world.a(def)
                createBody.a(createFixtureDef)
                createBody.c()
                childAt.tag = createBody
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reattached at the same size: the world torn down at detach is built again.
        if (worldDisposed && width > 0 && height > 0) onSizeChanged(width, height, width, height)
        // Zero is View.VISIBLE.
        attached = true
        visible = visibility == 0
        updateRunningState()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        windowVisible = visibility==0
        updateRunningState()
    }

    /**
     * Records the new value before super so updateRunningState sees it.
     */
    override fun setVisibility(visibility: Int) {
        visible = visibility == 0
        super.setVisibility(visibility)
        updateRunningState()
    }

    /**
     * Stops the ticks and sensors before the queues and maps are emptied; the child views stay in
     * the layout.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        updateRunningState()
        pendingUsers.clear()
        viewsByUuid.clear()
        activeUsers.clear()
        if(::world.isInitialized) {
            gravityAnimator?.cancel()
            world.b()
            worldDisposed = true
        }
        // The children's bodies went with the world.
        for (i in 0 until childCount) getChildAt(i).tag = null
    }

    /**
     * Runs only when all four flags are true and acts only when that changes, so repeated calls
     * never post extra ticks or subscriptions. Stopping removes everything posted on this handler,
     * tickRunnable included.
     */
    fun updateRunningState() {
        if (isInEditMode) return
        val shouldRun = attached && visible && windowVisible && !paused
        if (running != shouldRun) {
            running = shouldRun
            if (shouldRun) {
                handler.postDelayed(tickRunnable, Random.nextLong(500, 2000))
                getEmotionSensorUtils().register()
                // Any earlier subscription is disposed before the 16 ms interval, about 62
                // invalidates a second, replaces it.
                tickDisposable?.dispose()
                tickDisposable = Observable.interval(0, 16, TimeUnit.MILLISECONDS)
                    .compose { ObservableUtils.applySchedulers(it) }
                    .subscribe {
                        invalidate()
                    }
            } else {
                tickDisposable?.dispose()
                handler.removeCallbacksAndMessages(null)
                getEmotionSensorUtils().unregister()
            }
        }
    }

    /**
     * Each frame calls world.a() once, then puts each child's top-left at its body's center less
     * half its size: a center of 5 world units with density 3 is 300 px, minus 60 for a 120 px
     * view gives 240.
     */
    override fun onDraw(canvas: Canvas) {
        if (running && ::world.isInitialized) {
            world.a()
            for (i: Int in 0 until childCount) {
                val childAt: View = getChildAt(i)
                val body: Body? = childAt.tag as? Body
                if (body != null) {
                    val position = body.a()
                    childAt.x = position.x.toPixels() - childAt.measuredWidth / 2.0f
                    childAt.y = position.y.toPixels() - childAt.measuredHeight / 2.0f
                    childAt.rotation = body.b() % 360f / 3.14f * 180f
                }
            }
        }
    }

    /**
     * Each read draws a new point; Random.nextInt(from, until) throws when until is not above
     * from, so both bounds need a positive range.
     */
    private val randomViewPoint: Point
        get() {
            return Point(Random.nextInt(xBounds[0], xBounds[1]), Random.nextInt(yBounds[0], yBounds[1]))
        }

    /**
     * centerY is the height between the bars. Case 1 uses the right half, case 3 the left half,
     * and case 2 mirrors the default band vertically: with height 2000, topInset 200 and
     * bottomHeight 300, centerY is 1500, the default gives y 425..1025 and case 2 gives 975..1575.
     * While unmeasured the old bounds stay.
     */
    private fun updateSpawnBounds(relativeOrientation: Int) {
        var xl: Float
        var xr: Float
        var yt: Float
        var yb: Float
        if (measuredWidth > 0 && measuredHeight > 0) {
            val centerY = measuredHeight - topInset - bottomHeight
            when (relativeOrientation) {
                1 -> {
                    xl = measuredWidth * 0.5f
                    xr = measuredWidth.toFloat()
                    xBounds[0] = (xl).toInt()
                    xBounds[1] = (xr).toInt()

                    yt = topInset
                    yb = topInset + centerY
                    yBounds[0] = (yt).toInt()
                    yBounds[1] = (yb).toInt()
                }
                2 -> {
                    xl = 0f
                    xr = measuredWidth.toFloat()
                    xBounds[0] = (xl).toInt()
                    xBounds[1] = (xr).toInt()

                    yt = measuredHeight - (topInset + (centerY * 0.55f))
                    yb = measuredHeight - (topInset + (centerY * 0.15f))
                    yBounds[0] = (yt).toInt()
                    yBounds[1] = (yb).toInt()
                }
                3 -> {
                    xl = 0f
                    xr = measuredWidth * 0.5f
                    xBounds[0] = (xl).toInt()
                    xBounds[1] = (xr).toInt()

                    yt = bottomHeight
                    yb = bottomHeight + centerY
                    yBounds[0] = (yt).toInt()
                    yBounds[1] = (yb).toInt()
                }
                else -> {
                    xl = 0f
                    xr = measuredWidth.toFloat()
                    xBounds[0] = (xl).toInt()
                    xBounds[1] = (xr).toInt()

                    yt = topInset + (centerY * 0.15f)
                    yb = topInset + (centerY * 0.55f)
                    yBounds[0] = (yt).toInt()
                    yBounds[1] = (yb).toInt()
                }
            }
        }
    }

    /**
     * Picks the excess from the front, skipping self and more: 42 active with a limit of 40 sends
     * the first two regular users out. They stay in activeUsers until their animation ends, so
     * later calls may pick them again, and animateOut then returns at once.
     */
    private fun trimActiveUsers() {
        val excessCount = activeUsers.size - MAX_VISIBLE_USERS
        if (excessCount > 0) {
            var count = 0
            val removeList = ArrayList<EmotionUser>()
            for (user in activeUsers) {
                if (!SPECIAL_UUIDS.contains(user.user.uuid)) {
                    removeList.add(user)
                    count += 1
                }
                if (count >= excessCount) {
                    break
                }
            }
            removeList.forEach {
                animateOut(it)
            }
        }
    }

    /**
     * No view means nothing to do; a view without a body is removed at once, with its map and list
     * entries.
     */
    private fun animateOut(user: EmotionUser) {
        if (user.isAnimating) return
        val userView = viewsByUuid[user.user.uuid] ?: return
        val body = userView.tag as Body?
        if (body == null) {
            removeView(userView)
            viewsByUuid.remove(user.user.uuid)
            activeUsers.remove(user)
            return
        }
        user.isAnimating = true
        // The body belongs to this world; one rebuilt on resize or torn down at detach took it.
        val bodyWorld = world
        // Half the width, matching the circle made in onLayout.
        val radius = userView.measuredWidth / 2f
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            userView,
            PropertyValuesHolder.ofFloat(SCALE_X, 1f, 0f),
            PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 0f)
        ).setDuration(300)
        // Each frame passes the radius times the current scale to the body's first shape, so the
        // circle shrinks with the view.
        animator.addUpdateListener { valueAnimator ->
            if (bodyWorld !== world || worldDisposed) return@addUpdateListener
            body.b?.firstOrNull()?.a()?.a((radius * (valueAnimator.animatedValue as Float)).toWorld())
        }
        animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}

                // The tag is cleared first so onDraw stops reading the body; world.a gets the body
                // only in the world it came from, and then the view, map entry and list entry are
                // removed together.
                override fun onAnimationEnd(animator: Animator) {
                    userView.setTag(null)
                    user.isAnimating = false
                    if (bodyWorld === world && !worldDisposed) {
                        body.b?.firstOrNull()?.a()?.a(0f)
                        world.a(body)
                    }
                    removeView(userView)
                    viewsByUuid.remove(user.user.uuid)
                    activeUsers.remove(user)
                }

                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })
        animator.start()
    }

    private fun addUserView(item: EmotionUser) {
        // A uuid already shown is moved to the end of activeUsers and rebound; no new view is
        // made.
        activeUsers.firstOrNull { it.user.uuid == item.user.uuid }?.let {
            // 优化：更新用户后重新排序 避免被移除
            activeUsers.remove(it)
            activeUsers.add(item)

            val view = viewsByUuid[item.user.uuid]
            if (view is EmotionUserView) {
                view.bindUserAvatar(item)
                view.addEmotionView(item.emotion)
            }
            return
        }
        // The view type follows the uuid: SPECIAL_UUIDS[0] gives the self view, SPECIAL_UUIDS[1]
        // the more view and any other an EmotionUserView; each click goes to its own listener and
        // to the tracking helper.
        val view = when (item.user.uuid) {
            SPECIAL_UUIDS[0] -> {
                EmotionSelfView(context).also {
                    it.bindEmotionUser(item)
                    it.setOnClickListener { view ->
                        selfClickListener?.invoke()
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
            }
            SPECIAL_UUIDS[1] -> {
                EmotionMoreView(context).also {
                    it.setCount(listTimestamp)
                    it.setOnClickListener { view ->
                        moreClickListener?.invoke()
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
            }
            else -> {
                EmotionUserView(context).also {
                    it.bindUserAvatar(item)
                    it.setOnClickListener { view ->
                        userClickListener?.invoke(item.user)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
            }
        }.apply {
            // onLayout later builds the body from this x and y.
            val randomPoint = randomViewPoint
            x = randomPoint.x.toFloat()
            y = randomPoint.y.toFloat()
        }

        addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // doOnPreDraw waits until after layout, so onLayout has already tagged a body when
        // animateIn reads it.
        view.doOnPreDraw { animateIn(it, item) }

        // List and map are filled only after addView; trimming then enforces the limit counting
        // the new user.
        activeUsers.add(item)
        viewsByUuid[item.user.uuid] = view

        trimActiveUsers()
    }

    /**
     * Scale and circle start at zero and grow together over 300 ms; isAnimating makes animateOut
     * ignore the user meanwhile. At the end the circle gets the full radius and an EmotionUserView
     * shows the user's emotion.
     */
    private fun animateIn(view: View, user: EmotionUser) {
        val maxX = view.measuredWidth/2f
        val body = view.tag as? Body
        view.scaleX = 0f
        view.scaleY = 0f
        user.isAnimating = true
        body?.b?.firstOrNull()?.a()?.a(0f)
        val duration = 300L
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(SCALE_X, 0.0f, 1.0f),
            PropertyValuesHolder.ofFloat(SCALE_Y, 0.0f, 1.0f)
        ).setDuration(duration).also { it ->
            it.addUpdateListener { animator ->
                body?.b?.firstOrNull()?.a()?.a((maxX * (animator.animatedValue as Float)).toWorld())
            }
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    user.isAnimating = false
                    body?.b?.firstOrNull()?.a()?.a(maxX.toWorld())
                    (view as? EmotionUserView)?.addEmotionView(user.emotion)
                }

                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })
        }.start()
    }

    /**
     * At MAX_VISIBLE_USERS - 1 or more users (39 of 40), the more view's count is refreshed, or it
     * is made through selfUser; a new more view counts toward the limit, so trimming may then
     * remove a regular user.
     */
    private fun refreshMoreView() {
        if (activeUsers.size >= MAX_VISIBLE_USERS - 1) {
            viewsByUuid[SPECIAL_UUIDS[1]]?.run {
                (this as EmotionMoreView).setCount(listTimestamp)
            } ?: run {
                addUserView(selfUser)
            }
        }
    }

    /**
     * Only with a self view: rebinds it to the current account, and if that account's uuid also
     * has a regular view, animates that one out so the user appears once.
     */
    private fun refreshSelfView() {
        viewsByUuid[SPECIAL_UUIDS[0]]?.let {
            (it as EmotionSelfView).bindUser(AccountManager.getInstance().user)
            val uuid = AccountManager.getInstance().user?.uuid
            if (!uuid.isNullOrEmpty() && viewsByUuid.containsKey(uuid)) {
                val activeUser = activeUsers.firstOrNull { au -> au.user.uuid == uuid } ?: return
                animateOut(activeUser)
            }
        }
    }

    private fun getEmotionSensorUtils() = sensorUtilsLazy.value

    companion object {
        /**
         * Positive y matches pixel y, which grows downward, so bodies fall toward the bottom bar.
         */
        private val GRAVITY = Vector2(0.0f, 10.0f)

        /**
         * Index 0 is self and index 1 is more; trimActiveUsers never removes either.
         */
        private val SPECIAL_UUIDS: List<String> = listOf("emotion_custom_self_uuid", "emotion_custom_more_uuid")

        /**
         * 10 below M, 20 below O, 40 otherwise.
         */
        private val MAX_VISIBLE_USERS = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> 10
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ->  20
            else -> 40
        }

        /**
         * Limits to [-10, 10]: 15 gives 10, -12.5 gives -10, 3 stays 3.
         */
        private fun clamp(f: Float) = if (f > 0) {
            if (f > 10f) 10f else f
        } else {
            if (f < -10f) -10f else f
        }

        /**
         * Data-class equality covers all three properties, and activeUsers.remove matches by it.
         */
        data class EmotionUser(
            val user: UserInfo,
            var emotion: CollectionEmotionBean? = null,
            var isAnimating: Boolean = false
        )
    }
}
