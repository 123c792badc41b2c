/*
 * Plain holder for the capture tile; MediaAdapter sets its click listener.
 */
package li.etc.mediapicker.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CaptureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
