/*
 * Shows a map with a draggable marker at the saved location, a Kaaba marker and a straight red
 * line between them; the marker title holds the distance and two bearings from QiblaCalculator.
 * onCreate reads the saved coordinates and finds the sensors, then onMapReady draws the first
 * markers and attaches the listeners. Tapping the map or releasing a dragged marker runs
 * updateQiblaDirection, which rebuilds all three overlays. While the compass switch is on,
 * filtered accelerometer and magnetic readings give an azimuth that rotates the camera around
 * userLocation. userLocation stays null until onMapReady runs, which holds back camera moves.
 */
package net.jalrodex.qiblasalat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.MarkerOptions;

import app.prayer.QiblaCalculator;

public class MapsCompass extends FragmentActivity implements OnMapReadyCallback, SensorEventListener {

    final float lowPassFactor = 0.97F;
    /**
     * Fixed end point of the qibla line and the position of the Kaaba marker.
     */
    final LatLng kaabaLocation = new LatLng(21.4224698, 39.8262066);
    /**
     * Raw text of the saved coordinates, read from keys "latT" and "lngT" and parsed in onCreate.
     */
    String savedLatitudeText;
    String savedLongitudeText;
    /**
     * Elements 2, 3 and 4 of the QiblaCalculator result; they are rounded into the three *Text
     * fields for the marker title.
     */
    double kaabaDistance;
    double kaabaBearingFirst;
    double kaabaBearingSecond;
    String prefsName = "MyPrefs";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    double userLatitude;
    double userLongitude;
    /**
     * Camera target for compass rotation. onMapReady and onCameraIdle set it, but
     * updateQiblaDirection does not, so a tap leaves the camera where it is.
     */
    LatLng userLocation;
    Marker kaabaMarker;
    String distanceText;
    String bearingFirstText;
    String bearingSecondText;
    Marker qiblahMarker;
    Polyline qiblaLine;
    /**
     * Zoom used by moveCameraToAzimuth. Each camera idle overwrites it and writes it to
     * preferences under "zoom".
     */
    float zoomLevel = 18;
    private SensorManager sensorManager;
    Sensor accelerometerSensor;
    Sensor magneticSensor;
    /**
     * Low-pass filter state, starting at zero. The first accelerometer reading of 10 gives only
     * 0.3, so filtered values climb over many events.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticValues = new float[3];
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    /**
     * Filtered heading in degrees, in the range 0 to under 360.
     */
    float azimuth;
    /**
     * True while the qibla marker's info window shows: onMapReady and updateQiblaDirection call
     * showInfoWindow() on a new marker and set it, and onMarkerClicked flips it.
     */
    private boolean infoWindowShown = true;
    SwitchMaterial mapSwitch;
    SwitchMaterial compassSwitch;

    GoogleMap googleMap;

    /**
     * Bound to the compass switch in onCreate; turning it off unregisters both sensors at once.
     */
    private void onCompassSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            startSensors();
        } else {
            stopSensors();
        }
    }

    // Switches between map types 4 and 3
    private void onMapSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        this.googleMap.setMapType(isChecked ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_TERRAIN);
    }

    /**
     * A tap anywhere moves the qibla marker to that point.
     */
    private void onMapClicked(LatLng latLng) {
        updateQiblaDirection(latLng.latitude, latLng.longitude);
    }

    private boolean onMarkerClicked(Marker marker) {
        // Each click alternates between showInfoWindow() and hideInfoWindow() on the qibla
        // marker. Both branches return true.
        if (!this.infoWindowShown) {
            this.qiblahMarker.showInfoWindow();
            this.infoWindowShown = true;
        } else {
            this.qiblahMarker.hideInfoWindow();
            this.infoWindowShown = false;
        }
        // Returning true consumes the click, so the map's default marker-click behaviour does not
        // run and the toggle alone controls the info window.
        return true;

    }

    // Stores the current camera target and zoom level
    private void onCameraIdle() {
        // Saving the target lets later compass rotations pivot on the point the user panned to,
        // not on the original marker.
        this.userLocation = this.googleMap.getCameraPosition().target;
        this.zoomLevel = this.googleMap.getCameraPosition().zoom;
        SharedPreferences sharedPreferences = getSharedPreferences(this.prefsName, MODE_PRIVATE);
        this.prefs = sharedPreferences;
        this.prefsEditor = sharedPreferences.edit();
        // Only the zoom is persisted; the target is kept just in memory.
        this.prefsEditor.putFloat("zoom", this.zoomLevel);
        this.prefsEditor.apply();
    }

    private void startSensors() {
        // If the device lacks either sensor, nothing is registered and the compass switch has no
        // effect.
        if (magneticSensor == null || accelerometerSensor == null) {
            return;
        }
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void stopSensors() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        map.getUiSettings().setZoomControlsEnabled(true);
        // There is no else branch, so an unchecked switch leaves the map's default type until the
        // switch is toggled. The listener is attached only here, so toggles made before the map is
        // ready are not applied.
        if (this.mapSwitch.isChecked()) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        this.mapSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onMapSwitchChanged(compoundButton, isChecked));
        this.prefs = getSharedPreferences(this.prefsName, MODE_PRIVATE);
        double[] qiblaDirection = new QiblaCalculator().computeQiblaDirection(this.userLatitude, this.userLongitude);
        this.kaabaDistance = qiblaDirection[2];
        this.kaabaBearingFirst = qiblaDirection[3];
        this.kaabaBearingSecond = qiblaDirection[4];
        // Math.round returns a long, so the title shows whole numbers, e.g. 1234.6 becomes "1235".
        this.distanceText = String.valueOf(Math.round(this.kaabaDistance));
        this.bearingFirstText = String.valueOf(Math.round(this.kaabaBearingFirst));
        this.bearingSecondText = String.valueOf(Math.round(this.kaabaBearingSecond));
        LatLng latLng = new LatLng(this.userLatitude, this.userLongitude);
        this.userLocation = latLng;
        // Always starts at zoom 18 on the saved location, whatever zoom was stored in preferences.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0F));
        this.kaabaMarker = this.googleMap.addMarker(new MarkerOptions()
                .title(MapsCompass.this.getString(R.string.kaaba))
                .alpha(0.9F)
                .position(this.kaabaLocation));
        // The title reads as the localized label followed by "1235 | 45 | 225" for distance 1235
        // and bearings 45 and 225.
        this.qiblahMarker = this.googleMap.addMarker(new MarkerOptions()
                .title(MapsCompass.this.getString(R.string.qiblah_maps) + " " + this.distanceText + " | " + this.bearingFirstText + " | " + this.bearingSecondText)
                .position(this.userLocation)
                .draggable(true)
                .alpha(0.8F));
        Marker marker = this.qiblahMarker;
        if (marker != null) {
            marker.showInfoWindow();
        }
        // geodesic(false) draws a straight segment on the map projection, not a great-circle arc.
        this.qiblaLine = this.googleMap.addPolyline(new PolylineOptions()
                .geodesic(false)
                .add(this.userLocation)
                .add(this.kaabaLocation)
                .width(5)
                .color(Color.RED));
        this.googleMap.setOnMapClickListener(location -> onMapClicked(location));
        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                MapsCompass.this.qiblahMarker.hideInfoWindow();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                MapsCompass.this.qiblahMarker.hideInfoWindow();
                // The old polyline must be removed first, or every drag event would leave another
                // stale line behind.
                MapsCompass.this.qiblaLine.remove();
                // Removes the line and redraws it from marker.getPosition() to the Kaaba location.
                MapsCompass.this.qiblaLine = MapsCompass.this.googleMap.addPolyline(new PolylineOptions().geodesic(false).add(marker.getPosition()).add(MapsCompass.this.kaabaLocation).width(5).color(Color.RED));
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Recomputes distance and bearings for marker.getPosition().
                MapsCompass.this.updateQiblaDirection(marker.getPosition().latitude, marker.getPosition().longitude);
            }
        });
        // Both listeners are set only after the markers and line exist, since their handlers
        // dereference them.
        googleMap.setOnMarkerClickListener(this::onMarkerClicked);
        googleMap.setOnCameraIdleListener(this::onCameraIdle);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_maps);
        // getMapAsync calls onMapReady later on the main thread. If the fragment is missing,
        // onMapReady never runs, so userLocation stays null and the compass never moves the
        // camera.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        }
        this.compassSwitch = findViewById(R.id.switchComp);
        this.mapSwitch = findViewById(R.id.switchMap);
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager = sensorManager;
        this.magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.accelerometerSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        SharedPreferences sharedPreferences = getSharedPreferences(this.prefsName, MODE_PRIVATE);
        this.prefs = sharedPreferences;
        // With nothing saved, the default "0" puts the start at latitude 0, longitude 0. Text that
        // is not a number makes Double.valueOf throw a NumberFormatException.
        this.savedLatitudeText = sharedPreferences.getString("latT", "0");
        this.savedLongitudeText = this.prefs.getString("lngT", "0");
        this.userLatitude = Double.valueOf(this.savedLatitudeText).doubleValue();
        this.userLongitude = Double.valueOf(this.savedLongitudeText).doubleValue();
        // The switch's initial state is honoured before its listener is attached, so this start
        // call is not repeated by the listener.
        if (this.compassSwitch.isChecked()) {
            startSensors();
        }
        this.compassSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onCompassSwitchChanged(compoundButton, isChecked));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are dropped while the activity is paused. onResume registers them again only
        // if the compass switch is still checked.
        stopSensors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.compassSwitch.isChecked()) {
            startSensors();
        }
    }

    public void moveCameraToAzimuth(float bearing) {
        // userLocation is null until onMapReady runs, so sensor events before the map is ready are
        // ignored.
        if (this.userLocation != null) {
            try {
                // Tilt is forced to 0 and bearing set to the azimuth, so the map turns with the
                // device while the target and zoom stay put. Any exception from the move is
                // swallowed.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(this.userLocation).zoom(this.zoomLevel).bearing(bearing).tilt(0.0F).build();
                this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
            }
        }
    }

    public void updateQiblaDirection(double latitude, double longitude) {
        // googleMap, qiblahMarker and qiblaLine are used without null checks, so this must not run
        // before onMapReady.
        this.qiblahMarker.remove();
        this.qiblaLine.remove();
        this.kaabaMarker.remove();
        LatLng latLng = new LatLng(latitude, longitude);
        double[] qiblaDirection = new QiblaCalculator().computeQiblaDirection(latitude, longitude);
        this.kaabaDistance = qiblaDirection[2];
        this.kaabaBearingFirst = qiblaDirection[3];
        this.kaabaBearingSecond = qiblaDirection[4];
        this.distanceText = String.valueOf(Math.round(this.kaabaDistance));
        this.bearingFirstText = String.valueOf(Math.round(this.kaabaBearingFirst));
        this.bearingSecondText = String.valueOf(Math.round(this.kaabaBearingSecond));
        this.qiblahMarker = this.googleMap.addMarker(new MarkerOptions()
                .title(MapsCompass.this.getString(R.string.qiblah_maps) + " " + this.distanceText + " | " + this.bearingFirstText + " | " + this.bearingSecondText)
                .position(latLng)
                .draggable(true).alpha(0.8F));
        Marker marker = this.qiblahMarker;
        if (marker != null) {
            marker.showInfoWindow();
            // Resetting the flag keeps onMarkerClicked's toggle in step with the new marker, whose
            // info window is now showing.
            this.infoWindowShown = true;
        }
        this.kaabaMarker = this.googleMap.addMarker(new MarkerOptions()
                .title(MapsCompass.this.getString(R.string.kaaba))
                .alpha(0.7F)
                .position(this.kaabaLocation));
        this.qiblaLine = this.googleMap.addPolyline(new PolylineOptions()
                .geodesic(false)
                .add(latLng)
                .add(this.kaabaLocation)
                .width(5)
                .color(Color.RED));
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Low-pass filter the raw sensor readings
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] gravity = this.accelerometerValues;
            // 0.029999971F is 1 − 0.97 in float. Each new value is 97% old plus 3% reading: old 0
            // and reading 10 give 0.3, and the next reading of 10 gives 0.591.
            gravity[0] = (gravity[0] * 0.97F) + (sensorEvent.values[0] * 0.029999971F);
            gravity[1] = (gravity[1] * 0.97F) + (sensorEvent.values[1] * 0.029999971F);
            gravity[2] = (gravity[2] * 0.97F) + (sensorEvent.values[2] * 0.029999971F);
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            float[] geomagnetic = this.magneticValues;
            geomagnetic[0] = (geomagnetic[0] * 0.97F) + (sensorEvent.values[0] * 0.029999971F);
            geomagnetic[1] = (geomagnetic[1] * 0.97F) + (sensorEvent.values[1] * 0.029999971F);
            geomagnetic[2] = (geomagnetic[2] * 0.97F) + (sensorEvent.values[2] * 0.029999971F);
        }
        // getRotationMatrix returns false when it cannot compute a matrix, and then the camera is
        // left unchanged.
        if (SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelerometerValues, this.magneticValues)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(this.rotationMatrix, orientation);
            // orientation[0] is in radians from −π to π. Adding 360 and taking the remainder maps
            // it into 0 to under 360, e.g. −90° becomes 270°.
            float degrees = (float) (Math.toDegrees(orientation[0]) + 360.0d) % 360.0f;
            this.azimuth = degrees;
            // Every successful sensor event moves the camera, so it turns with every accelerometer
            // or magnetic update.
            moveCameraToAzimuth(degrees);
        }
    }
}
