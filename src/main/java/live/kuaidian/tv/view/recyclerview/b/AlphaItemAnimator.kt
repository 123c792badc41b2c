/*
 * Fades RecyclerView items in on add and out on remove through hooks overridden from
 * BaseItemAnimator, each returning a ViewPropertyAnimatorCompat built from the animator's duration
 * and interpolator. Change and move work as a pair: animateChangeImpl fades the view out while
 * sliding it by the to-minus-from offset, and animateMoveImpl slides it back to zero translation
 * at full alpha. Both of those and the change clean-up are final, so subclasses can only reshape
 * add and remove.
 */
package live.kuaidian.tv.view.recyclerview.b

import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Item动画基类，处理Alpha渐变
 */
open class AlphaItemAnimator<T>: BaseItemAnimator<T>() {

    override fun preAnimateAdd(holder: RecyclerView.ViewHolder) {
        // Starts added views fully transparent so animateAdd has a range to fade across.
        holder.itemView.alpha = 0f
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat {
        return ViewCompat.animate(holder.itemView).alpha(1f).setDuration(addDuration)
            .setInterpolator(interpolator)
    }

    override fun onAddFinished(holder: RecyclerView.ViewHolder) {
        // Finish hooks put alpha back to 1 so a reused view is not left transparent.
        holder.itemView.alpha = 1f
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat {
        return ViewCompat.animate(holder.itemView).setDuration(removeDuration).alpha(0f)
            .setInterpolator(interpolator)
    }

    override fun onRemoveFinished(holder: RecyclerView.ViewHolder) {
        holder.itemView.alpha = 1f
    }

    final override fun animateChangeImpl(holder: RecyclerView.ViewHolder,
                                   changeInfo: BaseItemAnimator.ChangeInfo): ViewPropertyAnimatorCompat {
        return ViewCompat.animate(holder.itemView).setDuration(changeDuration).alpha(0f)
            .translationX((changeInfo.toX - changeInfo.fromX).toFloat())
            .translationY((changeInfo.toY - changeInfo.fromY).toFloat())
            .setInterpolator(interpolator)
    }

    final override fun animateMoveImpl(holder: RecyclerView.ViewHolder): ViewPropertyAnimatorCompat {
        return ViewCompat.animate(holder.itemView).translationX(0f).translationY(0f)
            .setDuration(changeDuration).alpha(1f).setInterpolator(interpolator)
    }

    final override fun changeAnimationCleanUpOnFinish(holder: RecyclerView.ViewHolder) {
        holder.itemView.alpha = 1f
    }
}
