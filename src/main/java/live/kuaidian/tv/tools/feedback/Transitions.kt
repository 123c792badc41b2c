/*
 * Holds sets of four animation resource ids each, grouping fade, slide-from-bottom and horizontal
 * slide effects for reuse.
 */
package live.kuaidian.tv.tools.feedback

import live.kuaidian.tv.R

object Transitions {
    val CROSS_FADE = intArrayOf( R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
    /**
     * Only CROSS_FADE is a val; these arrays are var properties that any caller can reassign.
     */
    var FAST_CROSS_FADE = intArrayOf( R.anim.fast_fade_in, R.anim.fast_fade_out, R.anim.fast_fade_in, R.anim.fast_fade_out)
    var SLIDE_FROM_BOTTOM = intArrayOf( R.anim.mtrl_bottom_slide_in, R.anim.no_alpha, R.anim.no_alpha, R.anim.mtrl_bottom_slide_out)
    var SLIDE_RIGHT_LEFT = intArrayOf( R.anim.translate_right_in, R.anim.translate_left_out, R.anim.translate_left_in, R.anim.translate_right_out)
    var SLIDE_RIGHT_FADE = intArrayOf( R.anim.translate_right_in, R.anim.fade_out, R.anim.translate_left_in, R.anim.fade_out)
}
