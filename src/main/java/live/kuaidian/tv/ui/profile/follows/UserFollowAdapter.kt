/*
 * Binds each UserProfile from the paged list to a FollowUserViewHolder and passes row taps to the
 * optional itemClickListener. The tap handler looks the item up again by the holder's current
 * position, so a tap after the list has changed reaches the row's present item.
 */
package live.kuaidian.tv.ui.profile.follows

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

class UserFollowAdapter : CoroutineTrackedPagerAdapter<UserProfile, FollowUserViewHolder>() {
    var itemClickListener: ((UserProfile) -> Unit)? = null

    override val concatAdapterConfig: ConcatAdapter.Config = ConcatAdapter.Config.DEFAULT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowUserViewHolder {
        return FollowUserViewHolder.factory.createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: FollowUserViewHolder, position: Int) {
        holder.bind(getItem(position))

        holder.itemView.setOnClickListener {
            onItemClicked(holder, it)
        }
    }

    private fun onItemClicked(holder: FollowUserViewHolder, view: View) {
        // bindingAdapterPosition is NO_POSITION (-1) once the row is unbound, and getOrNull then
        // yields null, so that tap is dropped.
        asyncPageDiffer.currentList.getOrNull(holder.bindingAdapterPosition)?.let {
            itemClickListener?.invoke(it)
        }
    }
}
