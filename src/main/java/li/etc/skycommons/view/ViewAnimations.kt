/*
 * Runs short show and hide animations on views, and helps with screen bounds and window insets.
 * Fades use the view's ViewPropertyAnimator and leave the view GONE or INVISIBLE when hiding ends.
 * reveal uses a circular reveal from a point where the platform supports it and falls back to
 * alpha fades otherwise. Small private listeners set the final visibility and then call an
 * optional onEnd callback.
 */
package li.etc.skycommons.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.hypot

object ViewAnimations {

    @JvmStatic
    fun fadeIn(view: View) {
        // Fixed 200 ms fade with no end callback.
        fadeInWithEnd(view, duration = 200L, onEnd = null)
    }

    private fun fadeInWithEnd(
        view: View,
        duration: Long,
        onEnd: (() -> Unit)?,
    ) {
        view.visibility = View.VISIBLE
        // Starting from zero alpha makes the fade run from transparent even if the view was left
        // opaque or half faded, for example by fadeOut or reveal's fallback.
        view.alpha = 0f
        view.animate()
            .alpha(1f)
            .setDuration(duration)
            .setListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onEnd?.invoke()
                    }
                },
            )
    }

    @JvmStatic
    fun fadeOut(view: View) {
        // Alpha stays at 0 after the view becomes GONE; fadeIn resets it before fading back in.
        view.animate()
            .alpha(0f)
            .setDuration(200L)
            .setListener(GoneAfterAnimationListener(view, null))
    }

    @JvmStatic
    fun reveal(
        view: View,
        revealPoint: PointF,
        show: Boolean,
        duration: Long = 300L,
        onEnd: (() -> Unit)? = null,
    ) {
        // Circular reveal exists only from API 21; older devices get an alpha fade with the same
        // end visibility and callback.
        if (Build.VERSION.SDK_INT >= 21) {
            // A showing view must be VISIBLE before the reveal starts; a hiding one stays visible
            // until RevealEndListener makes it INVISIBLE.
            if (show) {
                view.visibility = View.VISIBLE
            }
            // The horizontal leg is revealPoint.x and the vertical leg is the larger of the
            // distances to the top and bottom edges. Example: height 100 and point (30, 20) give
            // legs 30 and 80, so the radius is about 85.4.
            val maxDistance = hypot(
                revealPoint.x.toDouble(),
                (view.height - revealPoint.y).coerceAtLeast(revealPoint.y).toDouble(),
            ).toFloat()
            val startRadius = if (show) 0f else maxDistance
            val endRadius = if (show) maxDistance else 0f
            val anim = ViewAnimationUtils.createCircularReveal(
                view,
                revealPoint.x.toInt(),
                revealPoint.y.toInt(),
                startRadius,
                endRadius,
            )
            anim.duration = duration
            anim.addListener(
                (
                    RevealEndListener(
                        show,
                        view,
                        onEnd,
                    )
                    ),
            )
            anim.start()
        } else {
            if (show) {
                fadeInWithEnd(view, duration, onEnd)
            } else {
                // Hiding ends INVISIBLE rather than GONE as in fadeOut, which matches the API 21
                // path.
                view.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(InvisibleAfterAnimationListener(view, onEnd))
            }
        }
    }

    @JvmStatic
    fun getScreenRect(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Example: a 100x40 view located at (10, 50) gives Rect(10, 50, 110, 90).
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    @JvmStatic
    fun setInsetsListener(view: View, callback: (View, WindowInsetsCompat) -> Unit) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            callback(v, insets)
            // Returning the insets unchanged leaves them unconsumed for the rest of the dispatch.
            insets
        }
        // An unattached view gets its insets request from InsetsRequestOnAttachListener when it
        // attaches, not now.
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view)
        } else {
            view.addOnAttachStateChangeListener(
                InsetsRequestOnAttachListener(view),
            )
        }
    }

    private class GoneAfterAnimationListener(
        private val view: View,
        private val onEnd: (() -> Unit)?,
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.GONE
            onEnd?.invoke()
        }
    }

    private class InvisibleAfterAnimationListener(
        private val view: View,
        private val onEnd: (() -> Unit)?,
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.INVISIBLE
            onEnd?.invoke()
        }
    }

    private class RevealEndListener(
        private val show: Boolean,
        private val view: View,
        private val onEnd: (() -> Unit)?,
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator) {
            // When showing, only onEnd runs, because visibility was already set before the
            // animation started.
            if (!show) {
                view.visibility = View.INVISIBLE
            }
            onEnd?.invoke()
        }
    }

    // Requests insets once the view gets attached, then unregisters itself.
    private class InsetsRequestOnAttachListener(
        private val view: View,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            ViewCompat.requestApplyInsets(view)
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
    }
}
