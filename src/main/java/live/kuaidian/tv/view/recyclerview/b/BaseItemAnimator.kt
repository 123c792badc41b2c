/*
 * Collects RecyclerView's per-holder animate callbacks into four pending lists and plays them all
 * together in runPendingAnimations, where each started animation is recorded in running with its
 * clean-up. Each animate* method first calls endAnimation on its holder, so a holder is never
 * queued twice. A move offsets the view's translation back to where it was and then animates that
 * translation to zero. An animation's end, or an endAnimation call, goes through finish: it runs
 * the clean-up, reports the holder finished and, once nothing is pending or running, reports that
 * all animations are done.
 */
package live.kuaidian.tv.view.recyclerview.b

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.RecyclerView

/**
 * Item animator base: removes, moves, changes and adds are queued, then run together in that order
 * (moves and changes after the removes, adds after everything else). Moves slide back to the new
 * layout position; subclasses build the remove, add and change animations.
 */
abstract class BaseItemAnimator<T> : RecyclerView.ItemAnimator() {

    /**
     * In this class only the move animation reads it, when moves start, so a new value takes
     * effect at the next runPendingAnimations.
     */
    var interpolator: Interpolator = AccelerateDecelerateInterpolator()

    /** Without change animations an updated item keeps its holder. */
    var supportsChangeAnimations = true

    /** A change from the old holder's layout position (from) to the new one's (to). */
    class ChangeInfo(
        var oldHolder: RecyclerView.ViewHolder?,
        var newHolder: RecyclerView.ViewHolder?,
        val fromX: Int,
        val fromY: Int,
        val toX: Int,
        val toY: Int
    )

    /**
     * The point where the holder is drawn when its move starts: the old layout position plus any
     * translation it had, so an interrupted move carries on from where it got to.
     */
    private class MoveInfo(val holder: RecyclerView.ViewHolder, val fromX: Int, val fromY: Int)

    /**
     * Filled by the animate* callbacks and emptied only by runPendingAnimations or endAnimation;
     * while any of them holds an entry, isRunning stays true.
     */
    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<MoveInfo>()
    private val pendingChanges = ArrayList<ChangeInfo>()

    /** Started animations, each with the clean-up it runs when it ends or is cancelled. */
    private val running = LinkedHashMap<RecyclerView.ViewHolder, () -> Unit>()

    /**
     * Called while the add is only queued, before runPendingAnimations, to put the view in the
     * add's start state.
     */
    abstract fun preAnimateAdd(holder: RecyclerView.ViewHolder)

    abstract fun animateAdd(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat

    /**
     * Runs as the add's clean-up when the add ends, and also when endAnimation drops an add that
     * never started.
     */
    abstract fun onAddFinished(holder: RecyclerView.ViewHolder)

    abstract fun animateRemove(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat

    abstract fun onRemoveFinished(holder: RecyclerView.ViewHolder)

    /** The old holder of a change leaving; it starts where it was laid out before. */
    abstract fun animateChangeImpl(holder: RecyclerView.ViewHolder, changeInfo: ChangeInfo): ViewPropertyAnimatorCompat

    /** The new holder of a change coming in; it starts transparent, over the old holder's place. */
    abstract fun animateMoveImpl(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat

    /**
     * Runs after translation has been reset, once for each holder of a change, when that holder's
     * animation ends or is ended.
     */
    abstract fun changeAnimationCleanUpOnFinish(holder: RecyclerView.ViewHolder)

    /** Start of the moves, given the durations of the removes, changes and adds run now (0 if none). */
    open fun getMoveDelay(removeDelay: Long, changeDelay: Long, addDelay: Long): Long = removeDelay

    /** Start of the changes, given the durations of the removes, moves and adds run now (0 if none). */
    open fun getChangeDelay(removeDelay: Long, moveDelay: Long, addDelay: Long): Long = removeDelay

    /**
     * Without post-layout info, the view's current left and top are taken as the destination.
     */
    override fun animateDisappearance(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo?
    ): Boolean {
        val view = viewHolder.itemView
        val newLeft = postLayoutInfo?.left ?: view.left
        val newTop = postLayoutInfo?.top ?: view.top
        // A holder still in the adapter only went off screen: it slides there instead of leaving.
        if (viewHolder.absoluteAdapterPosition != RecyclerView.NO_POSITION &&
            (preLayoutInfo.left != newLeft || preLayoutInfo.top != newTop)
        ) {
            // The view is put at its new place now, and queueMove offsets it by translation back
            // to where it was.
            view.layout(newLeft, newTop, newLeft + view.width, newTop + view.height)
            return queueMove(viewHolder, preLayoutInfo.left, preLayoutInfo.top, newLeft, newTop)
        }
        endAnimation(viewHolder)
        pendingRemovals.add(viewHolder)
        return true
    }

    /**
     * A known pre-layout position that differs is played as a move; with no pre-layout info, or
     * with the same position, it is an add that starts from the state preAnimateAdd gives it.
     */
    override fun animateAppearance(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo?,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        if (preLayoutInfo != null && (preLayoutInfo.left != postLayoutInfo.left || preLayoutInfo.top != postLayoutInfo.top)) {
            return queueMove(viewHolder, preLayoutInfo.left, preLayoutInfo.top, postLayoutInfo.left, postLayoutInfo.top)
        }
        endAnimation(viewHolder)
        preAnimateAdd(viewHolder)
        pendingAdditions.add(viewHolder)
        return true
    }

    /**
     * Reporting finished and returning false tells RecyclerView that nothing was queued for a
     * holder that stayed put.
     */
    override fun animatePersistence(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        if (preLayoutInfo.left != postLayoutInfo.left || preLayoutInfo.top != postLayoutInfo.top) {
            return queueMove(viewHolder, preLayoutInfo.left, preLayoutInfo.top, postLayoutInfo.left, postLayoutInfo.top)
        }
        dispatchAnimationFinished(viewHolder)
        return false
    }

    /**
     * When the same holder is kept for an update, which canReuseUpdatedViewHolder allows, the
     * change is handled as a plain move.
     */
    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        if (oldHolder === newHolder) {
            return animatePersistence(oldHolder, preLayoutInfo, postLayoutInfo)
        }
        val oldView = oldHolder.itemView
        // Translation and alpha are read before endAnimation, which can reset them through a move
        // or change clean-up.
        val translationX = oldView.translationX
        val translationY = oldView.translationY
        val alpha = oldView.alpha
        endAnimation(oldHolder)
        // The old view goes on from where a cancelled animation left it.
        oldView.translationX = translationX
        oldView.translationY = translationY
        oldView.alpha = alpha
        endAnimation(newHolder)
        // Example: pre left 0, post left 100 and old translationX 0 give deltaX 100, so the new
        // view starts at translationX -100, over the old one's place.
        val deltaX = postLayoutInfo.left - preLayoutInfo.left - translationX
        val deltaY = postLayoutInfo.top - preLayoutInfo.top - translationY
        newHolder.itemView.translationX = -deltaX
        newHolder.itemView.translationY = -deltaY
        newHolder.itemView.alpha = 0f
        pendingChanges.add(ChangeInfo(oldHolder, newHolder, preLayoutInfo.left, preLayoutInfo.top, postLayoutInfo.left, postLayoutInfo.top))
        return true
    }

    /**
     * Returns true when a move was queued, and false when the holder already sits at its target
     * and has been reported finished.
     */
    private fun queueMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        // Read before endAnimation, which resets translation when it drops a pending move.
        // Example: fromX 0 with translationX 30 and toX 100 gives startX 30 and a new translationX
        // of -70.
        val startX = fromX + view.translationX.toInt()
        val startY = fromY + view.translationY.toInt()
        endAnimation(holder)
        if (startX == toX && startY == toY) {
            dispatchAnimationFinished(holder)
            return false
        }
        // Drawn at its old place until the move slides it home.
        view.translationX = (startX - toX).toFloat()
        view.translationY = (startY - toY).toFloat()
        pendingMoves.add(MoveInfo(holder, startX, startY))
        return true
    }

    /**
     * With nothing queued, nothing is started and no finish is reported.
     */
    override fun runPendingAnimations() {
        if (pendingRemovals.isEmpty() && pendingMoves.isEmpty() && pendingChanges.isEmpty() && pendingAdditions.isEmpty()) {
            return
        }
        // A kind with nothing queued counts as zero, so it delays nothing.
        val removeTime = if (pendingRemovals.isEmpty()) 0L else removeDuration
        val moveTime = if (pendingMoves.isEmpty()) 0L else moveDuration
        val changeTime = if (pendingChanges.isEmpty()) 0L else changeDuration
        val addTime = if (pendingAdditions.isEmpty()) 0L else addDuration
        val moveDelay = getMoveDelay(removeTime, changeTime, addTime)
        val changeDelay = getChangeDelay(removeTime, moveTime, addTime)
        // Adds wait for the longest of the other stages. With only removes of 120 ms and moves of
        // 250 ms queued, moveDelay is 120 and addDelay is max(120, 370, 120) = 370.
        val addDelay = maxOf(removeTime, moveDelay + moveTime, changeDelay + changeTime)

        // The lists are emptied before anything starts. From here each holder is tracked only in
        // running, and endAnimation ends it through finish instead of the pending branches.
        val removals = ArrayList(pendingRemovals)
        val moves = ArrayList(pendingMoves)
        val changes = ArrayList(pendingChanges)
        val additions = ArrayList(pendingAdditions)
        pendingRemovals.clear()
        pendingMoves.clear()
        pendingChanges.clear()
        pendingAdditions.clear()

        removals.forEach { holder -> start(holder, animateRemove(holder), 0L) { onRemoveFinished(holder) } }
        moves.forEach { move ->
            val holder = move.holder
            val animation = ViewCompat.animate(holder.itemView).translationX(0f).translationY(0f)
                .setDuration(moveDuration).setInterpolator(interpolator)
            start(holder, animation, moveDelay) { resetTranslation(holder.itemView) }
        }
        changes.forEach { info ->
            info.oldHolder?.let { holder ->
                start(holder, animateChangeImpl(holder, info), changeDelay) { cleanUpChange(holder) }
            }
            info.newHolder?.let { holder ->
                start(holder, animateMoveImpl(holder), changeDelay) { cleanUpChange(holder) }
            }
        }
        additions.forEach { holder -> start(holder, animateAdd(holder), addDelay) { onAddFinished(holder) } }
    }

    private fun start(holder: RecyclerView.ViewHolder, animation: ViewPropertyAnimatorCompat, delay: Long, cleanUp: () -> Unit) {
        // Stored before the animator starts, so an end that arrives at any point finds the
        // clean-up; a second start for the same holder replaces the earlier clean-up.
        running[holder] = cleanUp
        animation.setStartDelay(delay).setListener(object : ViewPropertyAnimatorListener {
            override fun onAnimationStart(view: View) {
                dispatchAnimationStarted(holder)
            }

            override fun onAnimationEnd(view: View) {
                finish(holder)
            }

            override fun onAnimationCancel(view: View) = Unit
        }).start()
    }

    private fun finish(holder: RecyclerView.ViewHolder) {
        // A holder that is not in running was already finished or never started, so nothing
        // happens; this keeps an end callback and an endAnimation call from finishing it twice.
        val cleanUp = running.remove(holder) ?: return
        // The listener set in start stays on the view's animator until it is cleared here.
        ViewCompat.animate(holder.itemView).setListener(null)
        cleanUp()
        dispatchAnimationFinished(holder)
        dispatchFinishedWhenDone()
    }

    private fun resetTranslation(view: View) {
        view.translationX = 0f
        view.translationY = 0f
    }

    private fun cleanUpChange(holder: RecyclerView.ViewHolder) {
        resetTranslation(holder.itemView)
        changeAnimationCleanUpOnFinish(holder)
    }

    private fun dispatchFinishedWhenDone() {
        // True only when every list and running are empty, so this is reported once, after the
        // last holder finishes.
        if (!isRunning) {
            dispatchAnimationsFinished()
        }
    }

    /**
     * Cancels any started animation first, then settles each pending kind the holder belongs to
     * with its clean-up and a finished report.
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        ViewCompat.animate(item.itemView).cancel()
        if (pendingMoves.removeAll { it.holder === item }) {
            resetTranslation(item.itemView)
            dispatchAnimationFinished(item)
        }
        if (pendingRemovals.remove(item)) {
            onRemoveFinished(item)
            dispatchAnimationFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            onAddFinished(item)
            dispatchAnimationFinished(item)
        }
        // Iterates a copy because entries are removed inside the loop. A change keeps its entry
        // until both holders are ended; the ended side is set to null, so runPendingAnimations
        // skips it.
        pendingChanges.toList().forEach { info ->
            if (info.oldHolder === item || info.newHolder === item) {
                if (info.oldHolder === item) info.oldHolder = null else info.newHolder = null
                cleanUpChange(item)
                dispatchAnimationFinished(item)
                if (info.oldHolder == null && info.newHolder == null) pendingChanges.remove(info)
            }
        }
        // A started animation whose cancel gave no callback is finished here.
        finish(item)
        dispatchFinishedWhenDone()
    }

    /**
     * Every holder, pending or running, is gathered once into an ordered set before any is ended,
     * because endAnimation edits the lists and the map being read.
     */
    override fun endAnimations() {
        val holders = LinkedHashSet<RecyclerView.ViewHolder>()
        holders.addAll(pendingRemovals)
        holders.addAll(pendingAdditions)
        pendingMoves.forEach { holders.add(it.holder) }
        pendingChanges.forEach { info -> listOfNotNull(info.oldHolder, info.newHolder).forEach { holders.add(it) } }
        holders.addAll(running.keys)
        holders.forEach { endAnimation(it) }
    }

    override fun isRunning(): Boolean =
        pendingRemovals.isNotEmpty() || pendingAdditions.isNotEmpty() || pendingMoves.isNotEmpty() ||
            pendingChanges.isNotEmpty() || running.isNotEmpty()

    /**
     * With change animations on, an updated item gets a new holder, so the old and new holders can
     * be animated against each other.
     */
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = !supportsChangeAnimations

    /**
     * A non-empty payload list means a partial rebind, so the holder is kept whatever
     * supportsChangeAnimations says.
     */
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>): Boolean =
        payloads.isNotEmpty() || canReuseUpdatedViewHolder(viewHolder)
}
