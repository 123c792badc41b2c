/*
 * Exception for story failures that carries an integer code, one of the companion constants,
 * alongside its message.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.error

class GreenStoryException(
        val code: Int,
        message: String
) : Exception(message) {

    companion object {
        const val TYPE_STORY_DATA_NULL = 1
        const val TYPE_STORY_LOCKED = 2

        const val TYPE_VIDEO_ERROR = 3
    }
}
