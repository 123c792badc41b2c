/*
 * Displays a fixed list of regions, copied at construction, and reports a tapped row's id, city
 * and name through cityClickListener. The list is private with no setter, so new data needs a new
 * adapter.
 */
package live.kuaidian.tv.ui.profile.editor.location.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R
import live.kuaidian.tv.model.user.region.Region

class CityAdapter(data: List<Region>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val cities: ArrayList<Region> = arrayListOf()

    init {
        if (!data.isNullOrEmpty()) {
            cities.addAll(data)
        }
    }
    var cityClickListener: ((id: String, city: String,name: String) -> Unit)? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val city = cities[position];
        // The cast holds because onCreateViewHolder creates only CityViewHolder.
        val cityViewHolder = holder as CityViewHolder
        cityViewHolder.bind(city)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_profile_editor_location, viewGroup, false)
        return CityViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Both branches give cities.size; an empty list yields zero rows.
        return if (cities.isEmpty()) {
            0
        } else {
            cities.size
        }
    }

    inner class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cityText: TextView = itemView.findViewById<TextView>(R.id.text_view)!!

        fun bind(region: Region) {
            cityText.text = region.name
            // The listener is looked up on tap, so it may be set after the adapter is attached.
            itemView.setOnClickListener {
                cityClickListener?.invoke(region.id, region.city,region.name)
            }
        }
    }
}
