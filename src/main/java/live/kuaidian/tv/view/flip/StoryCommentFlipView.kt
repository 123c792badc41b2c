/*
 * Shows a rotating list of comment threads in a two-child ViewSwitcher, each with an avatar and
 * one line of comment text. setItems copies the list, binds the first item into the visible child
 * and starts the helper. While the helper runs, flipRunnable writes the next item into the hidden
 * child every 3000 ms starting at 1500 ms, and nextRunnable swaps the children every 3000 ms
 * starting at 3000 ms. Each hidden child is therefore filled halfway between swaps. The attach,
 * detach and visibility callbacks are forwarded to the helper, whose running flag starts and stops
 * both posts.
 */
package live.kuaidian.tv.view.flip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.view.ViewCompat
import com.facebook.drawee.view.SimpleDraweeView
import li.etc.skycommons.view.ViewRunnableHelper
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.network.api.url.ApiUrls
import java.util.ArrayList

class StoryCommentFlipView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewSwitcher(context, attrs) {
    /**
     * Index of the item most recently bound; it wraps to 0 past the last item, so with three items
     * it goes 0, 1, 2, 0.
     */
    private var currentIndex = 0
    private var items: MutableList<CommentThread> = ArrayList()
    /**
     * Pixel size passed into the avatar URL so the image is requested at the size it is drawn.
     */
    private val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(context, R.dimen.user_avatar_size_20)

    private val flipRunnable: Runnable = object : Runnable {
        override fun run() {
            // A post already queued when the helper stopped does nothing here and does not post
            // itself again.
            if (flipHelper.isRunning) {
                currentIndex++
                if (currentIndex >= items.size) {
                    currentIndex = 0
                }
                // Binds into the hidden child, which nextRunnable then shows about 1500 ms later.
                bindItem(true, currentIndex)
                postDelayed(this, 3000)
            }
        }
    }

    private val nextRunnable: Runnable = object : Runnable {
        override fun run() {
            if (flipHelper.isRunning) {
                // Swaps children only; the item shown was bound earlier by flipRunnable.
                showNext()
                postDelayed(this, 3000)
            }
        }
    }

    /**
     * On start the two posts are offset by 1500 ms so binding always leads a swap; on stop both
     * callbacks are removed so neither reposts. The last lambda gives the helper a check that
     * items is non-empty.
     */
    private val flipHelper: ViewRunnableHelper = ViewRunnableHelper(false, { running ->
        if (running) {
            postDelayed(flipRunnable, 1500)
            postDelayed(nextRunnable, 3000)
        } else {
            removeCallbacks(nextRunnable)
            removeCallbacks(flipRunnable)
        }
    }, { items.isNotEmpty() })

    /**
     * ViewSwitcher alternates between exactly two children, and nextView and currentView refer to
     * these two inflated views.
     */
    init {
        val inflater = LayoutInflater.from(context)
        val view1 = inflater.inflate(R.layout.widget_story_comment_flip_item, this, false)
        addView(view1)
        val view2 = inflater.inflate(R.layout.widget_story_comment_flip_item, this, false)
        addView(view2)
    }

    /**
     * Stops before rebinding so a queued flip cannot use an index from the old list, then restarts
     * so both delays start again from zero. An empty list only stops the helper, and the children
     * keep their last content.
     */
    fun setItems(items: List<CommentThread>) {
        this.items.clear()
        this.items.addAll(items)
        if (items.isNotEmpty()) {
            flipHelper.stop()
            currentIndex = 0
            bindItem(false, 0)
            flipHelper.start()
        } else {
            flipHelper.stop()
        }
    }

    /**
     * When next is true it writes to the hidden child ahead of showNext, otherwise to the visible
     * one. The position must be a valid index into items, and the !! throws if the layout lacks
     * either id.
     */
    private fun bindItem(next: Boolean, position: Int) {
        val targetView = if (next) nextView else currentView
        val thread = items[position]
        val avatarImage: SimpleDraweeView = targetView.findViewById(R.id.avatar_view)!!
        avatarImage.setImageURI(ApiUrls.ImageUrls.buildIconUrl(thread.data.user.avatarUuid, avatarSize))
        val textView: TextView = targetView.findViewById(R.id.text_view)!!
        textView.text = thread.data.comment.displaySingleLineText()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewRunnableHelper.attachResumed(flipHelper, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        flipHelper.detach(null)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        flipHelper.onWindowVisibilityChanged(visibility)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The change is forwarded only while attached, so a visibility change before attach or
        // after detach does not reach the helper.
        if (ViewCompat.isAttachedToWindow(this)) {
            flipHelper.onViewVisibilityChanged(this, visibility)
        }
    }

    companion object
}
