/*
 * A plain holder whose item view the series adapter casts to TextView.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SeriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
