/*
 * Holds two feed display flags, reached through a holder's instance field.
 */
package live.kuaidian.tv.ui.feed

class FeedDisplayOptions private constructor() {
    var showUnReadCount: Boolean = false
    var showLatestProgress: Boolean = false

    class DefaultHolder {
        @JvmField
        val instance: FeedDisplayOptions = FeedDisplayOptions()
    }
}
