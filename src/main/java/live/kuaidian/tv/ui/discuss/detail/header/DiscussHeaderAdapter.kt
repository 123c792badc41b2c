/*
 * Shows the discussion header as a list of zero or one item at position 0, driven by
 * discussHeaderModel. The setter turns each model change into an insert, remove or change
 * notification. onCreateViewHolder hands the four click listeners to the holder.
 */
package live.kuaidian.tv.ui.discuss.detail.header

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import li.etc.widget.largedraweeview.DraweeImage

import live.kuaidian.tv.ui.discuss.detail.DiscussDetailPage

class DiscussHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Listeners are read only when a holder is created, so set them before the adapter is
     * attached; later changes never reach existing holders.
     */
    var largeGalleryClickListener: ((ArrayList<DraweeImage>, Int) -> Unit)? = null
    var largePhotoClickListener: ((DraweeImage) -> Unit)? = null
    var collectionClickListener: ((String) -> Unit)? = null
    var roleClickListener: ((String) -> Unit)? = null

    var discussHeaderModel: DiscussDetailPage.DiscussHeaderModel? = null
        set(value) {
            // Equality is the data class's, so an equal model causes no notification. field is
            // assigned before each notify, so getItemCount already reports the new count.
            if (value == field) {
                return
            }
            val oldModel = field
            val newModel = value
            when {
                oldModel == null -> {
                    field = newModel
                    notifyItemInserted(0)
                }
                newModel == null -> {
                    field = newModel
                    notifyItemRemoved(0)
                }
                else -> {
                    field = newModel
                    notifyItemChanged(0)
                }
            }
        }

    override fun getItemCount(): Int = if (discussHeaderModel == null) 0 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DiscussHeaderViewHolder).bind(discussHeaderModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DiscussHeaderViewHolder.create(
                parent, largePhotoClickListener, largeGalleryClickListener, collectionClickListener, roleClickListener
        )
    }
}
