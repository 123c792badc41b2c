/*
 * Alpha item animator with change animations off, whose add, remove and finish hooks repeat the
 * parent's fades except that the fade-in runs for moveDuration. Change and move delays are forced
 * to zero so those steps start at once.
 */
package live.kuaidian.tv.view.recyclerview.b

import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.recyclerview.widget.RecyclerView

class FadeItemAnimator : AlphaItemAnimator<FadeItemAnimator>() {
    init {
        supportsChangeAnimations = false
    }

    override fun preAnimateAdd(holder: RecyclerView.ViewHolder) {
        holder.itemView.alpha = 0f
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat {
        // Timed by moveDuration, not addDuration, so an add lasts as long as a move.
        return ViewCompat.animate(holder.itemView).alpha(1f).setDuration(moveDuration)
            .setInterpolator(interpolator)
    }

    override fun onAddFinished(holder: RecyclerView.ViewHolder) {
        holder.itemView.alpha = 1f
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat {
        return ViewCompat.animate(holder.itemView).setDuration(removeDuration).alpha(0f)
            .setInterpolator(interpolator)
    }

    override fun onRemoveFinished(holder: RecyclerView.ViewHolder) {
        holder.itemView.alpha = 1f
    }

    /**
     * Returns 0 whatever the remove, move and add delays are, so changes never wait on them.
     */
    override fun getChangeDelay(removeDelay: Long, moveDelay: Long, addDelay: Long): Long {
        return 0
    }

    override fun getMoveDelay(removeDelay: Long, changeDelay: Long, addDelay: Long): Long {
        return 0
    }
}
