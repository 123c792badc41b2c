/*
 * Shows the role's photos, at most nine, each requested at a third of the screen width. A tap
 * reports the holder's current adapter position through itemClickListener. ShowMoreListener,
 * attached to a list differ, keeps an add button's showMore flag true only while fewer than nine
 * photos are present.
 */
package live.kuaidian.tv.ui.role.detail.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import li.etc.paging.async.AsyncListDiffer
import li.etc.paging.common.AsyncListAdapter
import live.kuaidian.tv.model.collection.pair.ImageUserPair
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.image.picker.AddButtonAdapter
import live.kuaidian.tv.ui.role.detail.list.holder.RoleViewHolder

class RoleListAdapter : AsyncListAdapter<ImageUserPair, RecyclerView.ViewHolder>() {

    var addListener: (() -> Unit)? = null

    var itemClickListener: ((position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RoleViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as RoleViewHolder

        val item = getItem(position) as ImageUserPair

        with(holder) {
            binding.imageView.setImageURI(ApiUrls.ImageUrls.buildUrlWithFormat(item.image.uuid, itemWidth))
            itemView.setOnClickListener { v ->
                val currentPosition = bindingAdapterPosition
                // bindingAdapterPosition is read when the click happens, and the click is skipped
                // if the holder has no adapter position.
                if (currentPosition != RecyclerView.NO_POSITION) onItemClick(currentPosition, v)
            }
        }
    }

    private fun onItemClick(position: Int, view: View) {
        itemClickListener?.invoke(position)
    }

    // At most nine photos are shown
    override fun submitList(newList: List<ImageUserPair>): Job {
        return super.submitList(newList.take(9))
    }

    class ShowMoreListener(private val addButtonAdapter: AddButtonAdapter) : AsyncListDiffer.UpdatedListener {
        override fun onListChanged(previousSize: Int, newSize: Int) {
            // submitList caps the list at nine, so newSize is at most 9 here. A size of 9 sets
            // showMore to false, and 8 sets it to true.
            addButtonAdapter.showMore = newSize < 9
        }
    }
}
