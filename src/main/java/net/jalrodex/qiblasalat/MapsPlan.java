/*
 * Shows a hybrid Google map with a draggable marker at the user's position, a fixed Kaaba marker
 * and a straight red line joining them. onCreate only requests the map, and onMapReady does the
 * setup: it reads the start position, zoom and three caption numbers from the "MyPrefs"
 * preferences, then registers the listeners. When a drag ends, both markers and the line are
 * rebuilt with a title holding a new rhumb-line bearing to the Kaaba, corrected by magnetic
 * declination. The listeners share the fields qiblaMarker, kaabaMarker and qiblaLine, which are
 * replaced on each update rather than edited.
 */
package net.jalrodex.qiblasalat;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;
import java.util.Locale;
import geomagnetic.GeomagneticModel;

public class MapsPlan extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so nothing may touch the map before that callback.
     */
    GoogleMap map;

    String prefsName = "MyPrefs";
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    String                  latText, lngText;
    Float                   mapZoom;
    String                  captionFirst, captionSecond, captionThird;
    /**
     * Hold the results of the most recent drag-end calculation; they are recomputed from scratch
     * on every drop.
     */
    double                  latitude, longitude, qiblaDegrees, qiblaAzimuth, declination, adjustedQibla, complementAngle, gradians;
    double                  latRad, lngRad, kaabaLatRad, kaabaLngRad, deltaLngRad, mercatorY, bearingRad;
    Marker qiblaMarker;
    Marker kaabaMarker;

    Polyline qiblaLine;

    // toggles the qibla info window on marker clicks
    private boolean infoWindowShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Setup continues asynchronously in onMapReady once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        UiSettings setting = map.getUiSettings();
        setting.setZoomControlsEnabled(true);
        setting.setCompassEnabled(true);

        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        preferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Coordinates are stored as strings, so a malformed saved value makes Double.parseDouble
        // throw; the defaults apply only when the key is absent.
        latText              = preferences.getString("lat", "48.8946897");
        lngText              = preferences.getString("lng", "2.34700529");
        mapZoom              = preferences.getFloat("zoom", 18);
        // Locale.US keeps a dot as the decimal separator; a missing key shows as 0.00.
        captionFirst         = String.format(Locale.US, "%.2f", preferences.getFloat("capms", 0));
        captionSecond        = String.format(Locale.US, "%.2f", preferences.getFloat("com360s", 0));
        captionThird         = String.format(Locale.US, "%.2f", preferences.getFloat("com400s", 0));
        latitude             = Double.parseDouble(latText);
        longitude            = Double.parseDouble(lngText);

        final LatLng userLatLng = new LatLng(latitude, longitude);
        // These Kaaba coordinates are repeated in radians in onMarkerDragEnd, so both places must
        // change together.
        final LatLng kaabaLatLng = new LatLng(21.4224698, 39.8262066);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, mapZoom));

        MarkerOptions markOpt = new MarkerOptions();
        markOpt.title(getString(R.string.kaaba));
        markOpt.alpha(0.9f);
        markOpt.position(kaabaLatLng);
        kaabaMarker = map.addMarker(markOpt);

        MarkerOptions mark = new MarkerOptions();
        mark.title(getString(R.string.qiblah_maps) + " " + captionFirst + " | " + captionSecond + " | " + captionThird);
        mark.position(userLatLng);
        // Only this marker is made draggable, so the drag listener below receives this marker.
        mark.draggable(true);
        mark.alpha(0.8f);
        qiblaMarker = map.addMarker(mark);
        // Shown at start, which is why infoWindowShown begins as true.
        qiblaMarker.showInfoWindow();

        PolylineOptions lineOptions = new PolylineOptions();
        // A non-geodesic polyline is drawn straight on the Mercator map, i.e. as a rhumb line,
        // which matches the bearing computed on drag end.
        lineOptions.geodesic(false);
        lineOptions.add(userLatLng);
        lineOptions.add(kaabaLatLng);
        lineOptions.width(5);
        lineOptions.color(0xffff0000);
        qiblaLine = map.addPolyline(lineOptions);
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDrag(Marker marker) {
                qiblaMarker.hideInfoWindow();
                // onMarkerDrag fires repeatedly, so the previous line is removed first; otherwise
                // a line would pile up for every drag step.
                qiblaLine.remove();
                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.geodesic(false);
                lineOptions.add(marker.getPosition());
                lineOptions.add(kaabaLatLng);
                lineOptions.width(5);
                lineOptions.color(0xffff0000);
                qiblaLine = map.addPolyline(lineOptions);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                // The markers and line are removed and re-added because the qibla marker needs a
                // new title built from the new bearing.
                qiblaMarker.remove();
                kaabaMarker.remove();
                qiblaLine.remove();

                // qibla calculation
                latRad = marker.getPosition().latitude * Math.PI / 180.;
                lngRad = marker.getPosition().longitude * Math.PI / 180.;
                kaabaLatRad = 21.4224698 * Math.PI / 180.;
                kaabaLngRad = 39.8262066 * Math.PI / 180.;
                deltaLngRad = kaabaLngRad - lngRad;
                // Difference in Mercator-projected latitude, ln(tan(π/4 + φ/2)), between the Kaaba
                // and the drop point; with the longitude difference it gives the rhumb-line
                // direction.
                mercatorY = Math.log(Math.tan(kaabaLatRad / 2 + Math.PI / 4) / Math.tan(latRad / 2 + Math.PI / 4));
                // Wraps the longitude difference to the shorter way round. Example: drop at
                // longitude −170°, so 39.83 − (−170) = 209.83°, which exceeds 180° and becomes
                // 209.83 − 360 = −150.17°, heading west.
                if (Math.abs(deltaLngRad) > Math.PI) {
                    deltaLngRad = (deltaLngRad > 0. ? -(2 * Math.PI - deltaLngRad) : (2. * Math.PI + deltaLngRad));
                }
                // atan2(east, north) gives a bearing clockwise from true north in the range −π to
                // π.
                bearingRad = Math.atan2(deltaLngRad, mercatorY);
                qiblaDegrees = (bearingRad * 180.) / Math.PI;
                // Shifts negative bearings into 0–360, e.g. −45° becomes 315°.
                if (qiblaDegrees >= 0.) {
                    qiblaAzimuth = qiblaDegrees;
                } else {
                    qiblaAzimuth = qiblaDegrees + 360;
                }

                Calendar mCal = Calendar.getInstance();
                mCal.setTimeInMillis(System.currentTimeMillis());
                double mYear = mCal.get(Calendar.YEAR);
                double mMonth = mCal.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based, so month index 2 (March) adds 3/12 = 0.25 and
                // December adds 1.0, i.e. the next whole year; double operands avoid integer
                // division.
                double decimalfixYear = (mMonth + 1) / 12;
                double fixYear = mYear + decimalfixYear;

                // Asks the model for the declination at the drop point and decimal year, with 0.0
                // as the last argument.
                declination = new GeomagneticModel().getDeclination(
                        marker.getPosition().latitude,
                        marker.getPosition().longitude,
                        fixYear,
                        0.0
                );
                // The result is not wrapped back into 0–360, so azimuth 2 with declination 5 gives
                // −3.
                adjustedQibla = qiblaAzimuth - declination;
                complementAngle = 360 - adjustedQibla;
                // The same complement expressed in gradians, e.g. adjusted 119.5 gives complement
                // 240.5 and 240.5 / 360 × 400 ≈ 267.22.
                gradians = ((360 - adjustedQibla) / 360) * 400;

                MarkerOptions markOpt = new MarkerOptions();
                // The title has the same layout as the one built from the saved captions: bearing,
                // complement in degrees, complement in gradians, each to two decimals.
                markOpt.title(getString(R.string.qiblah_maps) + " " + String.format(Locale.US, "%.2f", adjustedQibla) + " | " + String.format(Locale.US, "%.2f", complementAngle) + " | " + String.format(Locale.US, "%.2f", gradians));
                markOpt.position(marker.getPosition());
                markOpt.draggable(true);
                markOpt.alpha(0.8f);
                qiblaMarker = map.addMarker(markOpt);
                qiblaMarker.showInfoWindow();
                // Keeps the click toggle in step with the info window just shown.
                infoWindowShown = true;

                markOpt = new MarkerOptions();
                markOpt.title(getString(R.string.kaaba));
                markOpt.alpha(0.7f);
                markOpt.position(kaabaLatLng);
                kaabaMarker = map.addMarker(markOpt);

                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.geodesic(false);
                lineOptions.add(marker.getPosition());
                lineOptions.add(kaabaLatLng);
                lineOptions.width(5);
                lineOptions.color(0xffff0000);
                qiblaLine = map.addPolyline(lineOptions);
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                qiblaMarker.hideInfoWindow();
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Any marker click toggles the qibla marker's info window; returning true consumes
                // the event, which suppresses the map's default click behaviour.
                if (!infoWindowShown) {
                    qiblaMarker.showInfoWindow();
                    infoWindowShown = true;
                } else {
                    qiblaMarker.hideInfoWindow();
                    infoWindowShown = false;
                }
                return true;
            }
        });

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // save the current zoom level
                mapZoom = map.getCameraPosition().zoom;
                preferences = getSharedPreferences(prefsName, MODE_PRIVATE);
                preferencesEditor = preferences.edit();
                preferencesEditor.putFloat("zoom", mapZoom);
                // apply writes in the background without blocking the UI thread.
                preferencesEditor.apply();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
