// Stand-in for Google Play services' LocationSettingsResponse (play-services-location): the
// successful answer of SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
