/*
 * Gets the device location from the fused location provider and reports it to a listener either as
 * raw coordinates or as a prefecture and city. The flow starts with connectClient, called directly
 * or after a permission or settings result. It checks the location settings and, if they pass,
 * registers this object for high-accuracy updates on the main looper. onLocationResult then
 * branches on the listener type: a LatLngListener gets the first location at once, while a
 * PrefectureListener triggers reverse geocoding on a worker thread and then a postal-code lookup
 * for the city. disconnectClient stops the updates.
 */
package jp.welverix.logic

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.os.RemoteException
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.Locale
import jp.welverix.R
import jp.welverix.model.City
import jp.welverix.model.Prefecture
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.StringUtils
import kotlin.concurrent.thread

/**
 * This instance is itself the LocationCallback, so requestLocation and disconnectClient must use
 * the same object for removeLocationUpdates to stop what was requested.
 */
class FusedLocationManager(private val context: Context, val listener: LocationListener) : LocationCallback() {
    companion object {
        /**
         * 位置情報の設定の可否確認のリクエストコード
         */
        const val LOCATION_SETTING_REQUEST_CODE = 2000
        /**
         * ロケーション連携の一部Resolution解決時のリクエストコード
         */
        const val REQUEST_RESOLUTION_CODE = 1980
    }

    /**
     * Marker type only; onLocationResult checks which subtype the listener is to choose between
     * the coordinate path and the geocoding path.
     */
    interface LocationListener

    interface LatLngListener: LocationListener {
        /**
         * messageId is null on success, otherwise a string resource describing why the coordinates
         * are not real.
         */
        fun onLocationResult(latitude: Double, longitude: Double, accuracy: Float, @StringRes messageId: Int?)
    }

    interface PrefectureListener: LocationListener {
        /**
         * messageId is null only when both the prefecture and the city were resolved; fallbacks
         * pass a default or partial area with an error message.
         */
        fun onLocationResult(prefecture: Prefecture, city: City, @StringRes messageId: Int?)
    }

    private val fusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    private val settingsClient by lazy {
        LocationServices.getSettingsClient(context)
    }

    /**
     * Used by requestLocation and by the settings check, so the settings are verified against the
     * same high-accuracy request that is later made.
     */
    private val locationRequest by lazy {
        LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    private val locationSettingsRequest by lazy {
        LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build()
    }

    private fun addressLine(address: Address): String {
        val index = address.maxAddressLineIndex
        // 2行目があればそちらを使い、なければ1行目を使う
        return when {
            index < 0 -> ""
            index < 1 -> address.getAddressLine(0)
            else -> address.getAddressLine(1)
        }
    }

    /**
     * Requires a PrefectureListener. It is reached only from inferenceAddress, which runs after
     * onLocationResult has checked the listener type.
     */
    private fun addressToCity(address: Address) {
        val prefectureListener = listener as PrefectureListener

        L.d("FusedLocationManager addressToCity: $address")
        val zipCodeConverter = ZipCodeConverter()
        // A missing postal code is sent as an empty string rather than skipped, so the converter
        // decides the failure.
        zipCodeConverter.convert(listOf(address.postalCode.orEmpty()), object : ZipCodeConverter.ConvertListener {
            override fun onSuccess(cityCodes: List<String>) {
                L.d("FusedLocationManager addressToCity onSuccess cityCodes $cityCodes")
                // Only one postal code was sent, so only the first returned city code is used.
                val requestCityCode = cityCodes.first()
                val city = CityModuleManager(context).getCityFromCode(requestCityCode)
                L.d("FusedLocationManager addressToCity api: ${address.locality}, city: $city")
                // On success the prefecture comes from the geocoder's adminArea, not from the city
                // code, and messageId is null.
                prefectureListener.onLocationResult(
                    AreaUtils.getPrefecture(address.adminArea),
                    city,
                    null)
            }

            override fun onFailure(e: Error) {
                FirebaseCrashlytics.getInstance().recordException(e)
                L.d("FusedLocationManager addressToCity onFailure e $e")
                // Fallback: the prefecture is parsed from the address text via addressLine, and
                // the city is left empty.
                val prefecture = AreaUtils.getPrefecture(StringUtils.extractPrefecture(addressLine(address)))
                prefectureListener.onLocationResult(
                    prefecture,
                    City(),
                    R.string.gps_error_no_result
                )
            }
        })
    }

    private fun inferenceAddress(latitude: Double, longitude: Double) {
        val prefectureListener = listener as PrefectureListener

        // The toast is shown on the calling thread, which is the main looper thread set in
        // requestLocation, before the blocking geocoder call moves to a worker thread.
        Toast.makeText(context, context.getString(R.string.gps_using), Toast.LENGTH_SHORT).show()

        thread {
            val geocoder = Geocoder(context, Locale.JAPAN)
            try {
                // Only one result is requested, so only the first address is ever used. A null
                // result reports the default area with an empty City.
                val address = geocoder.getFromLocation(latitude, longitude, 1) ?: run {
                    prefectureListener.onLocationResult(
                        Prefecture(id = Const.DEFAULT_AREA_CODE, name = "\u672a\u8a2d\u5b9a"),
                        City(
                            code = "",
                            name = ""
                        ),
                        R.string.gps_error_no_result
                    )
                    return@thread
                }
                L.d("FusedLocationManager inferenceAddress firstOrNull: ${address.firstOrNull()}")
                // An empty list is treated like the null case above: the default area with an
                // empty City.
                if (address.isNullOrEmpty()) {
                    prefectureListener.onLocationResult(
                        Prefecture(id = Const.DEFAULT_AREA_CODE, name = "\u672a\u8a2d\u5b9a"),
                        City(),
                        R.string.gps_error_no_result
                    )
                    return@thread
                }
                addressToCity(address.first())
            } catch (e: RemoteException) {
                prefectureListener.onLocationResult(
                    Prefecture(id = Const.DEFAULT_AREA_CODE, name = "\u672a\u8a2d\u5b9a"),
                    City(),
                    R.string.gps_error_no_result)
            } catch (e: IOException) {
                prefectureListener.onLocationResult(
                    Prefecture(id = Const.DEFAULT_AREA_CODE, name = "\u672a\u8a2d\u5b9a"),
                    City(),
                    R.string.gps_error_timeout)
            }
        }
    }

    /**
     * パーミッションが通っているときにこのメソッドが呼ばれる想定
     */
    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        L.d("FusedLocationManager requestLocation")
        // Updates keep arriving until disconnectClient is called, and every result goes through
        // onLocationResult on the main thread.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, this, Looper.getMainLooper())
    }

    fun activityResult(requestCode: Int, resultCode: Int) {
        L.d("FusedLocationManager activityResult")
        when(requestCode) {
            // A successful resolution skips a second settings check and requests updates directly.
            REQUEST_RESOLUTION_CODE -> {
                val isSuccess = (resultCode == Activity.RESULT_OK)
                when {
                    isSuccess -> requestLocation()
                    !isSuccess -> {
                        Toast.makeText(context, context.resources.getString(R.string.gps_error_accuracy_location), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Coming back from the settings screen, the fine-location permission is checked again,
            // and if it is granted the whole flow restarts through connectClient.
            LOCATION_SETTING_REQUEST_CODE -> {
                val isSuccess = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                when {
                    isSuccess -> connectClient()
                    !isSuccess -> {
                        Toast.makeText(context, context.resources.getString(R.string.gps_error_permission_setting), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun connectClient() {
        val response = settingsClient.checkLocationSettings(locationSettingsRequest)
        // If the settings check passes, updates start. If it fails, the exception's status decides
        // whether a resolution dialog is offered.
        response?.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(settingsResponse: LocationSettingsResponse?) {
                requestLocation()
            }
        })?.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                // Status codes other than these two produce no request and no message.
                when ((exception as ApiException).statusCode) {
                    CommonStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            (exception as? ResolvableApiException)?.startResolutionForResult(context as Activity, REQUEST_RESOLUTION_CODE)
                        } catch (e: IntentSender.SendIntentException) {
                            Toast.makeText(context, context.getString(R.string.gps_error_unknown), Toast.LENGTH_SHORT).show()
                        }
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Toast.makeText(context, context.getString(R.string.gps_error_unknown), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    fun disconnectClient() {
        fusedLocationProviderClient.removeLocationUpdates(this)
    }

    override fun onLocationResult(result: LocationResult?) {
        super.onLocationResult(result)
        L.d("FusedLocationManager onLocationResult ${result?.locations}")

        // LocationResult can carry several locations, but only the first one is reported.
        val bestResult = result?.locations?.firstOrNull()
        L.d("FusedLocationManager onLocationResult accuracy: ${bestResult?.accuracy}")
        val mListener = listener as? LatLngListener
        if (mListener != null) {
            bestResult?.also {
                mListener.onLocationResult(it.latitude, it.longitude, it.accuracy, null)
            } ?: run {
                // With no location, the listener still gets a callback: zeroed coordinates plus
                // the unknown-error message.
                mListener.onLocationResult(0.0, 0.0, 0.0f, R.string.gps_error_unknown)
            }
            // Returning here means a listener that implements both interfaces only ever receives
            // coordinates.
            return
        }
        if (listener is PrefectureListener) {
            bestResult?.also {
                inferenceAddress(it.latitude, it.longitude)
            } ?: run {
                // Unlike the coordinate path, a missing location here shows only a toast, and the
                // PrefectureListener is not called.
                Toast.makeText(context, context.resources.getString(R.string.gps_error_no_result), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * resultCode is compared with PackageManager grant constants, so callers pass the permission
     * grant result, not an Activity result code. Any other value does nothing.
     */
    fun requestPermissionResult(requestCode: Int, resultCode: Int) {
        if (requestCode != PermissionHandler.REQUEST_PERMISSION_RESULT_CODE) {
            return
        }
        when(resultCode) {
            PackageManager.PERMISSION_DENIED -> {
                L.d("FusedLocationManager requestPermissionResult PERMISSION_DENIED")
                Toast.makeText(context, context.resources.getString(R.string.gps_error_permission), Toast.LENGTH_SHORT).show()
            }

            PackageManager.PERMISSION_GRANTED -> {
                L.d("FusedLocationManager requestPermissionResult PERMISSION_GRANTED")
                connectClient()
            }
        }
    }
}
