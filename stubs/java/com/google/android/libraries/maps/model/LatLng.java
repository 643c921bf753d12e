// Stand-in for the Maps SDK v3 beta's LatLng: latitude clamped to [-90, 90], longitude wrapped to
// [-180, 180).
package com.google.android.libraries.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (latitude > 90.0) {
            latitude = 90.0;
        } else if (latitude < -90.0) {
            latitude = -90.0;
        }
        this.latitude = latitude;
        // the remainder is exact and lies in (-360, 360); one turn at most brings it into range
        double lng = longitude % 360.0;
        if (lng >= 180.0) {
            lng -= 360.0;
        } else if (lng < -180.0) {
            lng += 360.0;
        }
        this.longitude = lng;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        long lat = Double.doubleToLongBits(latitude);
        long lng = Double.doubleToLongBits(longitude);
        return 31 * (int) (lat ^ (lat >>> 32)) + (int) (lng ^ (lng >>> 32));
    }

    @Override
    public String toString() {
        return "LatLng[" + latitude + " " + longitude + "]";
    }
}
