// Small stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which needs
// Google Play services on the device. Only the members the app calls, with the same names.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
