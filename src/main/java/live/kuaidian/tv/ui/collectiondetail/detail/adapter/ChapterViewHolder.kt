/*
 * Plain holder whose item view is the chapter TextView.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
