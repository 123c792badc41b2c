/*
 * Inflates R.layout.item_unsupported into a plain ViewHolder, so a RecyclerView has a row to show
 * for a view type it has no other holder for.
 */
package live.kuaidian.tv.view.recyclerview.d

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R

class DefaultViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * The layout is inflated with attachToRoot false, so RecyclerView adds the view itself.
         */
        @JvmStatic
        fun create(viewGroup: ViewGroup): DefaultViewHolder =
            DefaultViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_unsupported, viewGroup, false)
            )
    }
}
