/*
 * Shows or hides a single footer row built from ShowMoreViewHolder. Toggling show reports an
 * insert or removal at position 0 to the RecyclerView, so other rows are not rebound.
 */
package live.kuaidian.tv.ui.role.detail.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.ui.role.detail.list.holder.ShowMoreViewHolder

class MoreFooterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var _show: Boolean = false

    var show: Boolean
        get() = _show
        /**
         * Setting the same value again is ignored, so only a real change sends a notification.
         */
        @Synchronized set(value) {
            if (value == _show) return
            if (value) {
                notifyItemInserted(0)
            } else {
                notifyItemRemoved(0)
            }
            _show = value
        }

    override fun getItemCount(): Int {
        return if (show) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ShowMoreViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ShowMoreViewHolder
    }
}
