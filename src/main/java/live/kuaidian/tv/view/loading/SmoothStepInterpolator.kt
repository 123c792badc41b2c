/*
 * Eases animation progress in and out as t*t*(3-2t): 0 and 1 stay fixed, and 0.25 becomes 0.15625.
 */
package live.kuaidian.tv.view.loading

import android.view.animation.Interpolator

/**
 * Smooth step interpolator.
 */
class SmoothStepInterpolator : Interpolator {

  override fun getInterpolation(input: Float): Float {
    return input * input * (3.0f - 2.0f * input)
  }

}
