/*
 * Shows a hybrid map with a draggable marker at the saved position, a marker on the Kaaba and a
 * straight red line between them. The draggable marker is titled with the qibla direction.
 * onMapReady reads the position and zoom from "MyPrefs", computes the rhumb-line bearing and its
 * corrected forms, and draws the overlays. Dragging redraws the line, and releasing the marker
 * recomputes everything. After release, an address lookup runs on a single background thread, and
 * the UI thread then saves the results and enqueues PrayerTimes work for the new place.
 */
package net.jalrodex.qiblasalat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import geomagnetic.GeomagneticModel;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    GoogleMap googleMap;

    String prefsName = "MyPrefs";

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    double qiblaGrads;

    /**
     * Read from "zoom" with a default of 18, and rewritten whenever the camera comes to rest.
     */
    Float zoomLevel;

    String lngPref;
    String latPref;

    Marker qiblaMarker;
    Polyline qiblaLine;
    Marker kaabaMarker;

    /**
     * Results of the latest bearing computation: onMapReady sets them first and each drag end
     * overwrites them. The UI-thread save reads whatever they hold when it runs.
     */
    double offset360;
    double qiblaOffset;
    double declination;
    double qiblaBearing;
    double qiblaBearingDeg;
    double qiblaBearingRad;
    double deltaLongitude;
    double kaabaLatitudeRad;
    double longitudeRad;
    double latitudeRad;

    double kaabaLongitudeRad;
    double projectedLatitudeDelta;
    double latitude;
    double longitude;


    private boolean hanafiMadhab;

    List<Address> addresses;
    String addressLine;
    String addressText;
    String latText;
    String lngText;
    String qiblaBearingText;
    String offsetGradsText;
    String declinationText;
    String qiblaOffsetText;
    String offset360Text;
    /**
     * True while the qibla marker's info window should be showing. Clicks flip it and each drag
     * end sets it back to true.
     */
    private boolean markerToggled = true;
    // One thread for the address lookups of every drag, so their results come back in order.
    static final Executor geocoderThread = Executors.newSingleThreadExecutor();


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs once the map is ready, and every listener is installed there, so nothing
        // reacts to the map before that.
        mapFragment.getMapAsync( this );
    }


    @Override
    public void onMapReady ( GoogleMap googleMap ) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled( true );
        googleMap.getUiSettings().setCompassEnabled( true );
        googleMap.setMapType( GoogleMap.MAP_TYPE_HYBRID );
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Coordinates are stored as strings and parsed with Double.parseDouble, which needs a dot
        // as the decimal mark. The defaults apply on first launch.
        latPref = prefs.getString("lat", "48.8946897");
        lngPref = prefs.getString("lng", "2.34700529");
        zoomLevel = prefs.getFloat("zoom",18);

        latitude = Double.parseDouble( latPref );
        longitude = Double.parseDouble( lngPref );

        hanafiMadhab = prefs.getBoolean("Hanafi", false);

        LatLng place = new LatLng( latitude, longitude);
        LatLng kaaba = new LatLng (21.4224698, 39.8262066);

        // Degrees to radians, for example 180 becomes π.
        latitudeRad = (latitude * Math.PI)/180;
        longitudeRad = (longitude * Math.PI)/180;

        kaabaLatitudeRad = (21.4224698 * Math.PI)/180;
        kaabaLongitudeRad = (39.8262066 * Math.PI)/180;

        // rhumb-line bearing from the place to the Kaaba
        deltaLongitude = kaabaLongitudeRad - longitudeRad;
        // Difference of Mercator-projected latitudes. For the default place it is about 0.383 −
        // 0.982 = −0.598, negative because the Kaaba lies further south.
        projectedLatitudeDelta = Math.log(Math.tan(kaabaLatitudeRad/2 + Math.PI/4) / Math.tan(latitudeRad/2 + Math.PI/4));
        // Takes the shorter way round. At longitude −150 the difference is 189.83°, which is over
        // 180°, so it becomes −(360 − 189.83) = −170.17°, a westward course.
        if (Math.abs(deltaLongitude) > Math.PI)
            deltaLongitude = deltaLongitude > 0 ? -(2 * Math.PI - deltaLongitude) : (2 * Math.PI + deltaLongitude);
        // atan2(east, north) gives the angle clockwise from north. For the default place,
        // atan2(0.654, −0.598) is about 132.4°.
        qiblaBearingRad = Math.atan2(deltaLongitude, projectedLatitudeDelta);
        qiblaBearingDeg = (qiblaBearingRad * 180) / Math.PI;
        // Maps atan2's range of −180° to 180° onto 0° to 360°, so for example −30° becomes 330°.
        qiblaBearing = qiblaBearingDeg >= 0 ? qiblaBearingDeg : (qiblaBearingDeg + 360);

        // magnetic declination at the place for the epoch 2016.5
        GeomagneticModel dec = new GeomagneticModel();
        declination = dec.getDeclination(latitude,longitude,2016.5,0);
        // Subtracts the model's declination from the rhumb bearing. qiblaOffset is the first of
        // the three numbers shown in the marker title.
        qiblaOffset = qiblaBearing-declination;

        // Worked example: a qiblaOffset of 90 gives offset360 = 270 and qiblaGrads = 270 / 360 ×
        // 400 = 300, since a full circle is 400 grads.
        offset360 = 360 - qiblaOffset;
        qiblaGrads = offset360 / 360 * 400;

        // The camera jumps without animation to the saved place at the saved zoom before the
        // overlays are added.
        googleMap.moveCamera( CameraUpdateFactory.newLatLngZoom( place, zoomLevel));

        kaabaMarker = googleMap.addMarker(new MarkerOptions()
                .title(getString(R.string.kaaba))
                .alpha(0.90f)
                .position(kaaba));

        // The title holds qiblaOffset, offset360 and qiblaGrads to two decimals, separated by
        // bars. String.format uses the default locale, so the decimal mark may be a comma.
        qiblaMarker = googleMap.addMarker( new MarkerOptions()
                .title(getString(R.string.qiblah_maps)+ " " + String.format("%.2f", qiblaOffset)+" | "+String.format("%.2f", offset360)+" | "+String.format("%.2f", qiblaGrads))
                .position( place )
                .draggable( true )
                .alpha(0.80f));
        qiblaMarker.showInfoWindow();


        // geodesic(false) draws a straight segment on the Mercator map, which is the rhumb line
        // whose bearing was just computed.
        qiblaLine = googleMap.addPolyline(new PolylineOptions()
                .geodesic(false)
                .add(place)
                .add(kaaba)
                .width( 5.0f )
                .color( 0xFFFF0000 ));



        // Only qiblaMarker is draggable, so the marker passed to these callbacks is always that
        // one.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart (Marker marker) {qiblaMarker.hideInfoWindow();}
            @Override
            public void onMarkerDrag (Marker marker) {
                qiblaMarker.hideInfoWindow();
                // The previous line is removed before a new one is added from the current drag
                // position, so only one line is on the map while dragging.
                qiblaLine.remove();
                qiblaLine = googleMap.addPolyline(new PolylineOptions()
                        .geodesic(false)
                        .add(marker.getPosition())
                        .add(kaaba)
                        .width( 5.0f )
                        .color( 0xFFFF0000 ));

            }
            @Override
            public void onMarkerDragEnd (Marker marker) {
                googleMap.animateCamera( CameraUpdateFactory.newLatLng(marker.getPosition()));

                // All three overlays are removed here and added again further down from the drop
                // position.
                qiblaMarker.remove();
                kaabaMarker.remove();
                qiblaLine.remove();

                // Same rhumb-line computation as in onMapReady, now from the position where the
                // marker was released.
                latitudeRad = (marker.getPosition().latitude * Math.PI)/180;
                longitudeRad = (marker.getPosition().longitude * Math.PI)/180;

                kaabaLatitudeRad = (21.4224698 * Math.PI)/180;
                kaabaLongitudeRad = (39.8262066 * Math.PI)/180;

                deltaLongitude = kaabaLongitudeRad - longitudeRad;
                projectedLatitudeDelta = Math.log(Math.tan(kaabaLatitudeRad/2 + Math.PI/4) / Math.tan(latitudeRad/2 + Math.PI/4));
                if (Math.abs(deltaLongitude) > Math.PI)
                    deltaLongitude = deltaLongitude > 0 ? -(2 * Math.PI - deltaLongitude) : (2 * Math.PI + deltaLongitude);
                qiblaBearingRad = Math.atan2(deltaLongitude, projectedLatitudeDelta);
                qiblaBearingDeg = (qiblaBearingRad * 180) / Math.PI;
                qiblaBearing = qiblaBearingDeg >= 0 ? qiblaBearingDeg : (qiblaBearingDeg + 360);

                GeomagneticModel dec = new GeomagneticModel();
                // The declination is taken at the drop position with the same epoch and altitude
                // 0.
                declination = dec.getDeclination(marker.getPosition().latitude,marker.getPosition().longitude,2016.5,0);
                qiblaOffset = qiblaBearing-declination;

                offset360 = 360 - qiblaOffset;
                qiblaGrads = offset360 / 360 * 400;

                qiblaMarker = googleMap.addMarker( new MarkerOptions()
                        .title(getString(R.string.qiblah_maps)+ " " + String.format("%.2f", qiblaOffset)+" | "+String.format("%.2f", offset360)+" | "+String.format("%.2f", qiblaGrads))
                        .position( marker.getPosition())
                        .draggable( true )
                        .alpha(0.80f));
                qiblaMarker.showInfoWindow();
                // Matches the info window just shown, so the next click hides it.
                markerToggled = true;


                kaabaMarker = googleMap.addMarker(new MarkerOptions()
                        .title(getString(R.string.kaaba))
                        .alpha(0.70f)
                        .position(kaaba));

                qiblaLine = googleMap.addPolyline(new PolylineOptions()
                        .geodesic(false)
                        .add(marker.getPosition())
                        .add(kaaba)
                        .width( 5.0f )
                        .color( 0xFFFF0000 ));

                // Both values are final so that the background runnable can capture them.
                final LatLng position = marker.getPosition();
                final Geocoder gcd = new Geocoder(MapsActivity.this);

                // The lookup may wait on the network, so it runs on the geocoder thread, one drag
                // after another, and the rest of the drag is posted back with its result.
                geocoderThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Asks for at most one result. An empty or null list makes get(0) throw,
                            // and the inner catch then falls back to the coordinates as text, as
                            // the outer one does when the service fails.
                            addresses = gcd.getFromLocation(position.latitude, position.longitude, 1);
                            try{
                                addressLine = addresses.get(0).getAddressLine(0);
                            }catch (Exception e){
                                e.printStackTrace();
                                addressLine = "Lat: "+ String.format("%.2f", position.latitude)+" / "+"Lng: "+String.format("%.2f", position.longitude);
                            }
                            } catch (IOException e) {
                            e.printStackTrace();
                            addressLine = "Lat: "+ String.format("%.2f", position.latitude)+" / "+"Lng: "+String.format("%.2f", position.longitude);
                        }
                        // Copied into a final local so that the UI-thread runnable keeps this
                        // lookup's text even if a later drag overwrites the addressLine field.
                        final String place = addressLine;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addressText = place;
                                // The coordinate texts come from the marker as it stands when this
                                // runs on the UI thread, while the address comes from the position
                                // captured at drag end.
                                latText = String.format("%.2f", marker.getPosition().latitude);
                                lngText = String.format("%.2f", marker.getPosition().longitude);
                                qiblaBearingText = String.format("%.2f", qiblaBearing);
                                declinationText = String.format("%.2f", declination);
                                qiblaOffsetText = String.format("%.2f", qiblaOffset);
                                offset360Text = String.format("%.2f", offset360);
                                offsetGradsText = String.format("%.2f", qiblaGrads);


                                prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                                prefsEditor = prefs.edit();
                                hanafiMadhab = prefs.getBoolean("Hanafi", false);

                                // Hands the new coordinates and place text to PrayerTimes as
                                // queued work with the action "location_position".
                                Intent service = new Intent(MapsActivity.this, PrayerTimes.class);
                                service.setAction("location_position");
                                service.putExtra("latitude", marker.getPosition().latitude);
                                service.putExtra("longitude", marker.getPosition().longitude);
                                service.putExtra("uplace", addressText);
                                PrayerTimes.enqueueWork(MapsActivity.this, service);

                                // stored with a dot so that Double.parseDouble can read it back in any locale
                                prefsEditor.putString("lat" , String.valueOf(marker.getPosition().latitude));
                                prefsEditor.putString("lng" , String.valueOf(marker.getPosition().longitude));
                                prefsEditor.putString("capms" , String.format("%.2f", qiblaOffset));
                                prefsEditor.putString("uplace" , addressText);
                                prefsEditor.putString("latT" , latText);
                                prefsEditor.putString("lngT" , lngText);
                                prefsEditor.putString("cap" , qiblaBearingText);
                                prefsEditor.putString("decs" , declinationText);
                                prefsEditor.putFloat("capms" , (float) qiblaOffset);
                                prefsEditor.putFloat("com360s" , (float) offset360);
                                prefsEditor.putFloat("com400s" , (float) qiblaGrads);
                                // apply updates the in-memory preferences at once and writes them
                                // to disk in the background.
                                prefsEditor.apply();
                            }
                        });
                    }
                });
            }
        });



        // Any marker click, including one on the Kaaba marker, toggles only the qibla marker's
        // info window. Returning true consumes the click, so the map does not center on the marker
        // or open its window by itself.
        googleMap.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {
              @Override
              public boolean onMarkerClick(Marker marker) {
                  if (!markerToggled) {
                      qiblaMarker.showInfoWindow();
                      markerToggled = true;
                  } else {
                      qiblaMarker.hideInfoWindow();
                      markerToggled = false;
                  }
                  return true;
              }
        });


        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener(){
            @Override
            public void onCameraIdle() {
                // Saving the zoom once the camera rests lets the next onMapReady reopen at the
                // same zoom.
                zoomLevel = googleMap.getCameraPosition().zoom;
                prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putFloat("zoom" , zoomLevel);
                prefsEditor.apply();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
