/*
 * Lets the user pick a profile location, either from a province and city list or from the device's
 * current position shown in a header. Provinces load first through CityRepository. Once loaded,
 * they fill AreaAdapter and the location permission check starts, showing an action sheet and the
 * permission launcher if needed. A location fix is then reverse-geocoded to an area code, and that
 * code is matched against the loaded cities. Tapping the header, or a province listed in
 * specialMap, saves through UserApi, stores the returned user in UserSession and goes back.
 * Tapping any other province with cities opens a child fragment for them.
 */
package live.kuaidian.tv.ui.profile.editor.location

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.PermissionChecker
import li.etc.skycommons.os.bindingsFor
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.profile.ProfileRequestBuilder
import live.kuaidian.tv.network.api.UserApi2
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.location.LocationHelper
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.profile.editor.location.adapter.AreaAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.tools.security.blockingGet as awaitResult

class ProfileEditorLocationFragment : BaseFragment(R.layout.fragment_profile_editor_location) {
    /**
     * mProvinces, mCityMap (keyed by province code) and specialMap are only read after loadCities
     * succeeds, because every read is reached from onProvincesReady or from clicks on rows it set.
     */
    private val locationRepository = CityRepository()

    /**
     * Holds the province load and profile save subscriptions, so they can be dropped together in
     * onDestroyView.
     */
    private val disposables = CompositeDisposable()
    private val areaAdapter = AreaAdapter()

    private lateinit var headerView: View
    private lateinit var headerLocationLayout: View
    private lateinit var headerCurrentLocationView: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            onPermissionResult(permissions)
        }

    /**
     * One denied permission is enough to fail: the header shows the no-permission text and is
     * disabled, so it can't save anything. The location is requested only when every permission
     * was granted.
     */
    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        if (permissions.containsValue(false)) {
            headerCurrentLocationView.text =
                App.context.getString(R.string.profile_location_failed_no_permission)
            headerLocationLayout.isEnabled = false
            return
        }
        requestCurrentLocation()
    }

    /**
     * Runs after the provinces are loaded, so a later location match always has repository data to
     * search. If permission is already held, no dialog is shown.
     */
    private fun onProvincesReady() {
        areaAdapter.setList(locationRepository.mProvinces)
        if (PermissionChecker.hasPermissions(requireContext(), *PermissionLists.LOCATION_PERMISSIONS)) {
            requestCurrentLocation()
            return
        }
        // Only the positive button launches the request. Closing the sheet leaves the header in
        // its initial state.
        val builder = ActionSheetDialog.Builder(requireActivity())
        builder.params.showCloseButton = true
        builder.setTitle(R.string.permission_location_title)
            .setMessage(R.string.permission_location_message)
            .setPositiveButton(R.string.permission_positive_button) { _, _ ->
                permissionLauncher.launch(PermissionLists.LOCATION_PERMISSIONS)
            }.show()
    }

    private fun requestCurrentLocation() {
        LocationHelper.requestLocation(object : LocationHelper.LocationCallback {
            override fun onLocationFound(latitude: Double, longitude: Double) {
                // isAtLeast(INITIALIZED) is false only for a DESTROYED lifecycle, so a fix
                // arriving after destruction is ignored.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                    onLocationUpdated(latitude, longitude)
                }
            }

            // Disabling the header keeps a stale or empty location from being saved by a tap.
            override fun onLocationFailed() {
                headerCurrentLocationView.text =
                    App.context.getString(R.string.profile_location_failed)
                headerLocationLayout.isEnabled = false
            }
        })
    }

    private fun onLocationUpdated(latitude: Double, longitude: Double) {
        // defer delays the blocking reverse-geocode call and the search until subscription, so
        // they run on the scheduler that compose subscribes on rather than the caller's thread.
        Single.defer {
            val adCode = UserApi2.reverseGeocode(latitude, longitude).awaitResult()
            // Any code not exactly six characters long ends in the error branch, which disables
            // the header.
            if (adCode.length != 6) {
                return@defer Single.error(IllegalArgumentException("adCode.length must be 6"))
            }
            // The first two digits of an ad code identify the province
            val provincePrefix = adCode.substring(0, 2)
            // Example: code "123456" gives prefix "12". Only provinces whose code starts with "12"
            // and that have a non-empty city list are scanned. The first city whose id contains
            // "123456" is returned; the match uses contains, so equality is not required.
            for (province in locationRepository.mProvinces) {
                val cities = locationRepository.mCityMap[province.code]
                if (!cities.isNullOrEmpty() && province.code.substring(0, 2) == provincePrefix) {
                    for (city in cities) {
                        if (city.id.contains(adCode)) {
                            return@defer Single.just(city)
                        }
                    }
                }
            }
            // Reached when no city matched, and handled like any other failure: the header is
            // disabled and shows the failed text.
            Single.error(NullPointerException("not find"))
        }.compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    headerLocationLayout.isEnabled = false
                    headerCurrentLocationView.text =
                        App.context.getString(R.string.profile_location_failed)
                },
                onSuccess = { city ->
                    val location = joinNonEmpty(city.city, city.name)
                    headerLocationLayout.isEnabled = true
                    headerLocationLayout.setOnClickListener { saveLocation(location) }
                    headerCurrentLocationView.text = location
                }
            )
    }

    /**
     * A null or empty location skips the network call and just goes back. This happens when
     * joinNonEmpty received an empty first part.
     */
    fun saveLocation(location: String?) {
        if (location.isNullOrEmpty()) {
            requireActivity().onBackPressed()
        } else {
            // Errors pass through ErrorMessageHandler and are shown as a toast, leaving the screen
            // open. On success the returned user is stored before leaving, so the session holds
            // the new location.
            disposables.add(
                UserApi.getPersonalInfo(ProfileRequestBuilder.buildLocationJson(location))
                    .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                    .subscribeBy(ErrorMessageHandler.wrapCallback { message: String ->
                        Toaster.showToast(
                            message
                        )
                    },
                        { user: UserProfile ->
                            UserSession.instance.saveUser(user)
                            requireActivity().onBackPressed()
                        })
            )
        }
    }

    /**
     * Clearing before super stops pending load and save callbacks from touching views that are
     * being destroyed.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * The !! calls make a layout missing any of these ids fail immediately, instead of later in a
     * callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Toolbar>(R.id.toolbar)!!
            .setNavigationOnClickListener { v: View ->
                requireActivity().onBackPressed()
            }

        headerView = view.findViewById<View>(R.id.profile_editor_location_header_layout)!!
        headerLocationLayout = headerView.findViewById<View>(R.id.profile_editor_current_position_layout)!!
        headerCurrentLocationView = headerView.findViewById<TextView>(R.id.profile_editor_current_position)!!

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!

        // Provinces in specialMap are saved directly using only their name. Others open the city
        // list, and a province with no mCityMap entry does nothing on click.
        areaAdapter.areaClickListener = { adCode: String, areaName: String ->
            if (locationRepository.specialMap.containsKey(adCode)) {
                saveLocation(joinNonEmpty(areaName, null))
            } else {
                val cities = locationRepository.mCityMap[adCode]
                if (cities != null) {
                    // Added to the back stack, so back returns to the province list instead of
                    // leaving this fragment.
                    childFragmentManager.bindingsFor().attach(
                        FragmentNavigator.forFragment(
                            R.id.profile_editor_location_child_container,
                            ProfileEditorLocationCityFragment.newInstance(
                                areaName,
                                cities
                            )
                        )
                            .withAnimations(Transitions.SLIDE_RIGHT_LEFT)
                            .apply { addToBackStack = true }
                    )
                }
            }
        }

        recyclerView.itemAnimator = ChapterItemAnimator()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = areaAdapter

        // Success leads to onProvincesReady. On error the list stays empty and no location is ever
        // requested.
        disposables.add(
            locationRepository.loadCities(requireContext())
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribe(
                    { onProvincesReady() },
                    { it.fillInStackTrace() }
                )
        )
    }

    companion object {
        // Joins both parts with a space; an empty first part yields an empty result
        private fun joinNonEmpty(prefix: String?, value: String?): String {
            if (prefix.isNullOrEmpty())
                return ""

            var result: String = prefix

            if (!value.isNullOrEmpty())
                result += " $value"

            return result
        }
    }
}
