/*
 * Alpha item animator with supportsChangeAnimations turned off at construction.
 */
package live.kuaidian.tv.view.recyclerview.b

class ChapterItemAnimator : AlphaItemAnimator<ChapterItemAnimator>() {

    init {
        supportsChangeAnimations = false
    }
}
