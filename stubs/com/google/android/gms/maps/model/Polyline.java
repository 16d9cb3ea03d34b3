// Small stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which needs
// Google Play services on the device. Only the members the app calls, with the same names.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    /**
     * Points, width, colour and geodesic are fixed at creation here; the SDK's Polyline also has
     * setters for them.
     */
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;

    /** Made by GoogleMap.addPolyline; owner is the map's list of polylines, left on remove(). */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        geodesic = options.isGeodesic();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void remove() {
        owner.remove(this);
    }
}
