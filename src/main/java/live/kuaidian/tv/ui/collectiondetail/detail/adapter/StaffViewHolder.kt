/*
 * Looks up the avatar, name and role views once when the holder is created. If the layout lacks
 * one of these ids, the !! throws at creation. avatarSize is the 50 dp avatar dimension resolved
 * to pixels for the icon URL.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

class StaffViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatarView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.avatar_view)!!
    val nameView: TextView = itemView.findViewById<TextView>(R.id.name_view)!!
    val roleView: TextView = itemView.findViewById<TextView>(R.id.text_view)!!
    val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(itemView.context, R.dimen.user_avatar_size_50)

}
