/*
 * Obtains a coarse device location once and reports it through LocationCallback, also passing it
 * to UnicornTracker. It checks permissions and picks the best enabled low-power coarse provider.
 * If that provider has a last known fix, the fix is reported at once. Otherwise it listens for
 * updates and starts a 10-second timer. The first update, a provider-disabled event or the timer
 * ends the request by removing the listener, and any exception is reported as a failure.
 */
package live.kuaidian.tv.tools.location

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import li.etc.skycommons.os.PermissionChecker
import etc.unicorn.UnicornTracker
import live.kuaidian.tv.App
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.tools.security.RxSchedulers

object LocationHelper {

    @JvmStatic
    fun requestLocation(callback: LocationCallback) {
        // Without the location permissions it fails at once, before touching LocationManager.
        if (!PermissionChecker.hasPermissions(
                App.context,
                *PermissionLists.LOCATION_PERMISSIONS
            )
        ) {
            callback.onLocationFailed()
            return
        }
        val mLocationManager =
            App.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val criteria = Criteria()
            criteria.accuracy = Criteria.ACCURACY_COARSE
            criteria.isAltitudeRequired = false
            criteria.isBearingRequired = false
            criteria.powerRequirement = Criteria.POWER_LOW
            // With enabledOnly set to true, only enabled providers are considered; a null or empty
            // result means no usable provider.
            val bestProvider = mLocationManager.getBestProvider(criteria, true)
            if (bestProvider.isNullOrEmpty()) {
                callback.onLocationFailed()
                return
            }
            // A cached fix is reported straight away with no fresh request, however old that fix
            // is.
            val location = mLocationManager.getLastKnownLocation(bestProvider)
            if (location != null) {
                UnicornTracker.getInstance()
                    .setLocation(location.latitude, location.longitude)
                callback.onLocationFound(location.latitude, location.longitude)
                return
            }
            "requestLocationUpdates $bestProvider"
            // Declared before the listener so the listener can cancel the timeout. It is assigned
            // before requestLocationUpdates, so any update arrives after assignment.
            var disposable: Disposable? = null
            val locationListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Single-shot: the first fix cancels the timeout, reports the location and
                    // unregisters the listener.
                    disposable?.dispose()
                    UnicornTracker.getInstance()
                        .setLocation(location.latitude, location.longitude)
                    callback?.onLocationFound(location.latitude, location.longitude)
                    mLocationManager.removeUpdates(this)
                }

                override fun onProviderEnabled(provider: String) {
                    "onProviderEnabled $provider"
                }

                // Disabling the provider during the wait ends the request as a failure.
                override fun onProviderDisabled(provider: String) {
                    "onProviderDisabled $provider"
                    disposable?.dispose()
                    callback?.onLocationFailed()
                    mLocationManager.removeUpdates(this)
                }

                override fun onStatusChanged(
                    provider: String?,
                    status: Int,
                    extras: Bundle?
                ) {
                    "onStatusChanged $provider"
                }
            }
            // Give up after 10 seconds without a location update
            disposable = Completable.timer(10, TimeUnit.SECONDS)
                .compose { RxSchedulers.subscribeOnComputationObserveMain(it) }.subscribeBy(
                    onError = { },
                    onComplete = {
                        callback?.onLocationFailed()
                        mLocationManager.removeUpdates(locationListener)
                    }
                )
            // Asks for updates at least 1000 ms and 7000 m apart. This overload delivers on the
            // calling thread's Looper, and if the call throws, the catch below reports a failure.
            mLocationManager.requestLocationUpdates(
                bestProvider, 1000, 7000f, locationListener
            )
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onLocationFailed()
        }
    }

    /**
     * Callers receive latitude and longitude in degrees from Location, or a failure notice.
     */
    interface LocationCallback {
        fun onLocationFound(latitude: Double, longitude: Double)

        fun onLocationFailed()
    }

}
