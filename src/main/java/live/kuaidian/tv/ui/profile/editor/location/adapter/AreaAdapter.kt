/*
 * Shows a list of region tags, with an optional header row, and reports taps as a code and name
 * pair. setList replaces the data and triggers a full refresh. Whenever headerLayout has children,
 * position 0 becomes the header and each province index shifts by one.
 */
package live.kuaidian.tv.ui.profile.editor.location.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.user.region.RegionTag
import java.util.ArrayList

class AreaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
     private val provinces = ArrayList<RegionTag>()
     var areaClickListener: ((code: String, name: String) -> Unit)? = null

     // Header container, shown as the first item once it has children
     private val headerLayout by lazy {
        // Built on the first call to hasHeader, using the application context rather than the
        // RecyclerView's.
        LinearLayout(App.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun hasHeader(): Boolean {
        return headerLayout.childCount > 0
    }
    @Synchronized
    fun setList(data: List<RegionTag>?) {
        // A null or empty list clears the adapter, after which getItemCount reports zero.
        provinces.clear()
        if (!data.isNullOrEmpty()) {
            provinces.addAll(data)
        }
        notifyDataSetChanged()
    }

    /**
     * Type 0 is the header and 1 is a province row; onCreateViewHolder and onBindViewHolder depend
     * on these two values.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && hasHeader()) {
            return 0
        }

        return 1
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == 0) {
            // Every header holder wraps this same headerLayout instance.
            ExpandViewHolder(headerLayout)
        } else {
            ProvinceViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.item_profile_editor_location, viewGroup, false)
            )
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            // With a header, adapter position 2 binds provinces[1]; without one it binds
            // provinces[2].
            if (hasHeader()) {
                (viewHolder as ProvinceViewHolder).bind(provinces[position - 1])
            } else {
                (viewHolder as ProvinceViewHolder).bind(provinces[position])
            }
        }
    }

    override fun getItemCount(): Int {
        // With no provinces the header is not shown on its own; with 3 provinces and a header the
        // count is 4.
        return if (provinces.isEmpty()) {
            0
        } else if (hasHeader()) {
            provinces.size + 1
        } else {
            provinces.size
        }
    }

    inner class ExpandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ProvinceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation fail if the inflated layout lacks text_view or more.
         */
        private val nameText: TextView = itemView.findViewById<TextView>(R.id.text_view)!!
        private val moreView: View = itemView.findViewById<View>(R.id.more)!!
        fun bind(province: RegionTag) {
            nameText.text = province.name
            // The listener is read at tap time, so one assigned after binding still gets clicks.
            itemView.setOnClickListener {
                areaClickListener?.invoke(province.code, province.name)
            }
            // Selected tags hide the more view and others show it; both branches are needed
            // because holders are recycled.
            if (province.isSelected) {
                moreView.visibility = View.GONE
            } else {
                moreView.visibility = View.VISIBLE
            }
        }
    }
}
