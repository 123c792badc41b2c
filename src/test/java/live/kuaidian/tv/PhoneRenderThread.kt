/*
 * The shadow takes over doStart and onFinished while RenderNodeAnimator's native methods run as
 * usual. doStart runs the framework's own start, then posts an end to the main looper. That posted
 * call goes through Calls, which is not @Direct, so it reaches this shadow's onFinished. The
 * shadow then calls the real onFinished only if the animator is not yet finished. The Original
 * reflector's @Direct methods reach the framework code behind this shadow.
 */
package live.kuaidian.tv

import android.graphics.animation.RenderNodeAnimator
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Accessor
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The phone's render thread for RenderNode animators (a circular reveal): under native graphics
 * nothing runs them, so their end never arrives. As the render thread does, a started animator ends
 * after its start delay and duration, and its end reaches the main thread. The native calls stay
 * the framework's. Used by the start command (`@Config(shadows = …)`).
 */
@Implements(value = RenderNodeAnimator::class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
class PhoneRenderThread {
    @RealObject
    private lateinit var animator: RenderNodeAnimator

    @Implementation
    protected fun doStart() {
        reflector(Original::class.java, animator).doStart()
        // With a start delay of 0 and a duration of 300 ms, the end runs once the main looper has
        // been advanced by 300 ms.
        Handler(Looper.getMainLooper()).postDelayed({ reflector(Calls::class.java, animator).onFinished() }, animator.startDelay + animator.duration)
    }

    /** An animator ends once: the end that its view's detaching hands on again is not delivered twice. */
    @Implementation
    protected fun onFinished() {
        val original = reflector(Original::class.java, animator)
        // mState is compared with FINISHED, so a second end for the same animator, such as one
        // arriving after its view detaches, is dropped.
        if (original.state != FINISHED) original.onFinished()
    }

    @ForType(RenderNodeAnimator::class)
    private interface Original {
        @Direct
        fun doStart()

        @Direct
        fun onFinished()

        @get:Accessor("mState")
        val state: Int
    }

    @ForType(RenderNodeAnimator::class)
    private interface Calls {
        fun onFinished()
    }

    private companion object {
        const val FINISHED = 3
    }
}
