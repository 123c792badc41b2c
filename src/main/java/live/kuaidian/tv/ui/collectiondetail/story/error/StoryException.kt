/*
 * Exception carrying an integer code beside its message; the companion defines three codes.
 */
package live.kuaidian.tv.ui.collectiondetail.story.error

class StoryException(val code: Int, message: String) : Exception(message) {

    companion object {
        const val TYPE_STORY_DATA_NULL = 1

        const val TYPE_STORY_LOCKED = 2

        const val TYPE_VIDEO_ERROR = 3
    }
}
