/*
 * Shows the cities of one region and hands the chosen place back to the parent location editor.
 * newInstance stores the title and the city list (serialized to JSON with fastjson) in the
 * arguments, and onViewCreated reads them back with requireArguments, so the fragment must be
 * built through newInstance. Tapped rows go through joinLocationName and then to the parent's
 * saveLocation.
 */
package live.kuaidian.tv.ui.profile.editor.location

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import live.kuaidian.tv.R
import live.kuaidian.tv.model.user.region.Region
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.profile.editor.location.adapter.CityAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator

class ProfileEditorLocationCityFragment : BaseFragment(R.layout.fragment_profile_editor_location_city) {

    private lateinit var recyclerView: RecyclerView

    private var locationTitle: String? = null
    private var cities: List<Region>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        locationTitle = args.getString("bundle_location_title")
        // Turns the JSON string written by newInstance back into a list of Region objects.
        cities = JSON.parseArray(args.getString("bundle_city_data"), Region::class.java)

        // Setup Toolbar
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationOnClickListener { navigateBack(this, it) }
        val tvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)!!
        // Uses the default editor title when no title was passed.
        tvTitle.text = locationTitle ?: getString(R.string.profile_location_editor)

        // Setup RecyclerView
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.itemAnimator = ChapterItemAnimator()
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = CityAdapter(cities)
        // The listener's second and third arguments become joinLocationName's province and city
        // parts.
        adapter.cityClickListener = { _, city, name ->
            val locationName = joinLocationName(city, name)
            (parentFragment as? ProfileEditorLocationFragment)?.apply {
                // Runs only when the parent is a ProfileEditorLocationFragment; otherwise a tap
                // does nothing. The back press runs before saveLocation is called.
                this@ProfileEditorLocationCityFragment.requireActivity().onBackPressed()
                saveLocation(locationName)
            }
        }
        recyclerView.adapter = adapter
    }

    companion object {

        @JvmStatic
        fun newInstance(locationTitle: String, cities: List<Region>): ProfileEditorLocationCityFragment {
            return ProfileEditorLocationCityFragment().apply {
                arguments = Bundle().apply {
                    putString("bundle_location_title", locationTitle)
                    putString("bundle_city_data", JSON.toJSONString(cities))
                }
            }
        }

        private fun navigateBack(fragment: ProfileEditorLocationCityFragment, view: View) {
            fragment.requireActivity().onBackPressed()
        }

        /**
         * For example, ("Zhejiang", "Hangzhou") gives "Zhejiang Hangzhou" and ("Zhejiang", null)
         * gives "Zhejiang". A null or empty province gives "" even when a city is set.
         */
        @JvmStatic
        fun joinLocationName(province: String?, city: String?): String {
            if (province.isNullOrEmpty()) {
                return ""
            }
            var name = "$province"
            if (!city.isNullOrEmpty()) {
                name += " $city"
            }
            return name
        }
    }

}
