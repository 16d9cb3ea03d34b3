// Small stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which needs
// Google Play services on the device. Only the members the app calls, with the same names.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera change: whatever is not null replaces the same part of the current camera. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final Float tilt;
    final Float bearing;

    CameraUpdate(LatLng target, Float zoom, Float tilt, Float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target,
                zoom != null ? zoom : current.zoom,
                tilt != null ? tilt : current.tilt,
                bearing != null ? bearing : current.bearing);
    }
}
