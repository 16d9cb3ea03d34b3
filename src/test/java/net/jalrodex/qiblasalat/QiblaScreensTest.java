/*
 * Drives the qibla screens under Robolectric: compass, MapsCompass, MapsActivity, MapsPlan and the
 * ProxySensor counter, started from the MainActivity and TvActivity buttons and menu. Tests seed
 * the MyPrefs preferences the screens read, register shadow sensors before the screens start, and
 * push readings through send. They read private screen state by reflection through field:
 * animations, markers, polylines and listeners. faceEast gives a fixed flat, east-facing reading,
 * against which headings, needles and camera bearings are checked. The map screens finish their
 * work in posted callbacks, so tests idle the main looper, and for MapsActivity's lookup off the
 * main thread they poll with awaitPlace.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.location.Address;
import android.location.Geocoder;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.prayer.QiblaCalculator;

@RunWith(RobolectricTestRunner.class)
public class QiblaScreensTest {
	/**
	 * The far end of every red line and the position of the first marker on each map screen.
	 */
	static final LatLng KAABA = new LatLng(21.4224698, 39.8262066);
	Application app;
	SharedPreferences prefs;
	SensorManager sensors;
	TimeZone zone;
	Locale locale;

	@Before
	public void setUp() throws Exception {
		// The zone and locale defaults are JVM-wide, so they are saved here and restored in
		// tearDown.
		zone = TimeZone.getDefault();
		locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		Locale.setDefault(Locale.US);
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("MyPrefs", 0);
		sensors = app.getSystemService(SensorManager.class);
		TestDevice.forgetLibraryState();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Sensors must be added before a screen is set up, since a screen built after a removal
	 * registers no listener.
	 */
	Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors).addSensor(sensor);
		return sensor;
	}

	void send(int type, float... values) {
		// Each event goes to every listener of the default sensor of that type, with a fixed
		// timestamp.
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
	}

	/** A flat device whose top points east (magnetic north lies along -x): azimuth 90. */
	void faceEast() {
		// the smoothed gravity needs four readings to pass a tenth of g
		for (int i = 0; i < 4; i++)
			send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81F);
		// With gravity along z, the horizontal field lies along -x, which gives azimuth 90; 0,20
		// points north and 20,0 west in the heading test.
		send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
	}

	/** Clicks the button showing exactly this text and returns the activity it started. */
	static Intent click(Activity screen, String text) {
		// Text matching here is case-insensitive and by substring, so the loop keeps only a Button
		// whose text is exactly equal.
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
				v.performClick();
				// The activity the click started, or null if it started none.
				return shadowOf(screen).getNextStartedActivity();
			}
		throw new AssertionError("no button " + text);
	}

	void savePlace(String lat, String lng, String place) {
		// as the main screen's locate button saves it
		prefs.edit().putString("latT", lat).putString("lngT", lng).putString("uplace", place).commit();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static float degrees(View view, String which) throws Exception {
		// Reads the named float from the animation last set on the view, such as its start or end
		// angle.
		return (Float) field(view.getAnimation(), which);
	}

	/**
	 * Replays a whole drag on the map's registered listener; the marker moves before onMarkerDrag,
	 * so the screen sees the new spot at drag and at end.
	 */
	static GoogleMap.OnMarkerDragListener drag(GoogleMap map, Marker marker, LatLng to) throws Exception {
		GoogleMap.OnMarkerDragListener listener = field(map, "onMarkerDragListener");
		listener.onMarkerDragStart(marker);
		marker.setPosition(to);
		listener.onMarkerDrag(marker);
		listener.onMarkerDragEnd(marker);
		return listener;
	}

	/** MapsActivity looks a dropped place up off the main thread and posts the rest back: wait for it. */
	void awaitPlace() throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds, running posted work after each; it stops
		// once uplace exists and never fails itself, so a timeout shows up in the asserts that
		// follow.
		for (int i = 0; i < 100 && !prefs.contains("uplace"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** A geocoder whose service is unreachable; it notes the thread that asked. */
	@Implements(Geocoder.class)
	public static class UnreachableGeocoder {
		/**
		 * Static, so the test can compare it with its own thread after the screen's lookup.
		 */
		static Thread caller;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			caller = Thread.currentThread();
			throw new IOException("Service not Available");
		}
	}

	static List<LatLng> line(GoogleMap map) throws Exception {
		// Each map screen must draw exactly one red line; its points are returned for comparison.
		List<Polyline> lines = field(map, "polylines");
		assertEquals(1, lines.size());
		assertEquals(Color.RED, lines.get(0).getColor());
		return lines.get(0).getPoints();
	}

	static String title(double lat, double lng) {
		// Figures 2, 3 and 4 of computeQiblaDirection, rounded to whole numbers, so 131.6 shows as
		// 132.
		double[] q = new QiblaCalculator().computeQiblaDirection(lat, lng);
		return "Qibla " + Math.round(q[2]) + " | " + Math.round(q[3]) + " | " + Math.round(q[4]);
	}

	/** The main screen's compass button; place, qibla, heading, dial and sensors stop on pause. */
	@Test
	public void compassFromMainScreenShowsQiblaAndFollowsHeading() throws Exception {
		// Saved under latT and lngT as the main screen's locate button saves them, so the main
		// screen computes capms from it.
		savePlace("48.8566", "2.3522", "Paris, France");
		addSensor(Sensor.TYPE_ACCELEROMETER);
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// The compass is launched from the intent the main screen's button produced.
		Intent intent = click(Robolectric.buildActivity(MainActivity.class).setup().get(), "Compass");
		float capms = prefs.getFloat("capms", -1); // saved by the main screen

		ActivityController<compass> controller = Robolectric.buildActivity(compass.class, intent).setup();
		compass screen = controller.get();
		assertEquals("Paris, France", text(screen, R.id.place));
		// The compass shows the saved magnetic bearing rounded to whole degrees.
		assertEquals("Qibla " + Math.round(capms), text(screen, R.id.qibla));
		faceEast();
		assertEquals("Heading 90°", text(screen, R.id.tvHeading));
		// Red, because the Paris bearing is far from the 90° heading.
		assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.tvHeading)).getCurrentTextColor());
		// The card turns the opposite way to the heading, ending at -90.
		assertEquals(-90F, degrees(screen.findViewById(R.id.imageViewCompass), "mToDegrees"), 0.01F);
		// The needle's animation starts at the saved bearing.
		assertEquals(capms, degrees(screen.findViewById(R.id.imageViewQibla), "mFromDegrees"), 0.01F);

		// Pausing drops the sensor listener and resuming adds it back.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(screen));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(screen));
	}

	/** Rules of the heading: degree match turns it green, the azimuth wraps into 0..360, readings are smoothed. */
	@Test
	public void compassHeadingRules() throws Exception {
		// 89.6 lies within a degree of the 90° heading that faceEast gives, which turns the text
		// green.
		prefs.edit().putFloat("capms", 89.6F).commit();
		addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		compass screen = Robolectric.buildActivity(compass.class).setup().get();
		TextView heading = screen.findViewById(R.id.tvHeading);
		faceEast();
		assertEquals("Heading 90°", heading.getText().toString());
		assertEquals(Color.parseColor("#4F9C2C"), heading.getCurrentTextColor());
		// one reading pointing north moves the smoothed heading only part way: about 44°, not 0°
		send(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
		assertEquals("Heading 44°", heading.getText().toString());
		// 44° is far from 89.6, so the text turns red again.
		assertEquals(Color.RED, heading.getCurrentTextColor());
		// the next animation starts where the last one ended
		assertEquals(-90F, degrees(screen.findViewById(R.id.imageViewCompass), "mFromDegrees"), 0.01F);

		// facing west: -90° from the sensors shows as 270°
		compass west = Robolectric.buildActivity(compass.class).setup().get();
		for (int i = 0; i < 4; i++)
			send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81F);
		// With the field along +x the azimuth is -90, wrapped into 270.
		send(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
		assertEquals("Heading 270°", text(west, R.id.tvHeading));

		// without a magnetometer nothing listens and the heading stays empty
		shadowOf(sensors).removeSensor(magnet);
		compass none = Robolectric.buildActivity(compass.class).setup().get();
		assertFalse(shadowOf(sensors).hasListener(none));
		assertEquals("", text(none, R.id.tvHeading));
	}

	/** The qibla needle ends at the saved bearing less the heading, relative to the turned card. */
	@Test
	public void compassNeedleEndsAtQiblaLessHeading() throws Exception {
		prefs.edit().putFloat("capms", 119F).commit();
		addSensor(Sensor.TYPE_ACCELEROMETER);
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		compass screen = Robolectric.buildActivity(compass.class).setup().get();
		faceEast();
		assertEquals(-90F, degrees(screen.findViewById(R.id.imageViewCompass), "mToDegrees"), 0.01F);
		// 119 less the 90° heading gives 29.
		assertEquals(29F, degrees(screen.findViewById(R.id.imageViewQibla), "mToDegrees"), 0.01F);
	}

	/** The map buttons of the main and TV screens; markers, line, click, drag, toggles, compass, zoom. */
	@Test
	public void mapsCompassFromMainAndTvScreens() throws Exception {
		savePlace("48.8566", "2.3522", "Paris, France");
		addSensor(Sensor.TYPE_ACCELEROMETER);
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// The TV screen's Map button must open MapsCompass too; only its target is checked.
		Intent fromTv = click(Robolectric.buildActivity(TvActivity.class).setup().get(), "Map");
		assertEquals(MapsCompass.class.getName(), fromTv.getComponent().getClassName());
		Intent intent = click(Robolectric.buildActivity(MainActivity.class).setup().get(), "Map");
		ActivityController<MapsCompass> controller = Robolectric.buildActivity(MapsCompass.class, intent).setup();
		MapsCompass screen = controller.get();
		// Runs the posted map-ready callback that sets googleMap, the markers and the camera.
		ShadowLooper.idleMainLooper();
		GoogleMap map = screen.googleMap;
		LatLng paris = new LatLng(48.8566, 2.3522);
		assertEquals(paris, map.getCameraPosition().target);
		assertEquals(18F, map.getCameraPosition().zoom, 0);
		assertEquals(18F, prefs.getFloat("zoom", 0), 0); // saved by the idle camera
		// Markers in the order added: Kaaba first, then the qibla marker.
		List<Marker> markers = field(map, "markers");
		assertEquals("Kaaba", markers.get(0).getTitle());
		assertEquals(KAABA, markers.get(0).getPosition());
		Marker qibla = markers.get(1);
		assertEquals(title(48.8566, 2.3522), qibla.getTitle());
		assertEquals(paris, qibla.getPosition());
		assertTrue(qibla.isInfoWindowShown() && qibla.isDraggable());
		assertEquals(Arrays.asList(paris, KAABA), line(map));

		// a click on the map moves the qibla marker and the line there
		LatLng cairo = new LatLng(30.0444, 31.2357);
		GoogleMap.OnMapClickListener mapClick = field(map, "onMapClickListener");
		// A click replaces the qibla marker: the old one leaves the map list and the new one is
		// held in qiblahMarker.
		mapClick.onMapClick(cairo);
		assertFalse(markers.contains(qibla));
		assertEquals(title(30.0444, 31.2357), screen.qiblahMarker.getTitle());
		assertEquals(cairo, screen.qiblahMarker.getPosition());
		assertEquals(Arrays.asList(cairo, KAABA), line(map));
		// and so does a drag of the marker
		LatLng tokyo = new LatLng(35.6762, 139.6503);
		drag(map, screen.qiblahMarker, tokyo);
		assertEquals(title(35.6762, 139.6503), screen.qiblahMarker.getTitle());
		assertEquals(Arrays.asList(tokyo, KAABA), line(map));

		// marker clicks toggle the info window, which the drag left shown
		GoogleMap.OnMarkerClickListener markerClick = field(map, "onMarkerClickListener");
		// Returning true consumes the click, so the map's own handling does not run and the
		// screen's toggle alone decides the info window.
		assertTrue(markerClick.onMarkerClick(screen.qiblahMarker));
		assertFalse(screen.qiblahMarker.isInfoWindowShown());
		markerClick.onMarkerClick(screen.qiblahMarker);
		assertTrue(screen.qiblahMarker.isInfoWindowShown());

		// the map-type switch flips hybrid and terrain
		screen.mapSwitch.setChecked(true);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		screen.mapSwitch.setChecked(false);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

		// with the compass switch on, the heading turns the camera
		faceEast();
		assertEquals(0F, map.getCameraPosition().bearing, 0);
		screen.compassSwitch.setChecked(true);
		faceEast();
		assertEquals(90F, map.getCameraPosition().bearing, 0.01F);
		// Turning the camera keeps its target, even though the qibla marker has moved since.
		assertEquals(paris, map.getCameraPosition().target);
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(screen));
	}

	/** MapsCompass rules: no saved place opens at 0,0; the zoom the user leaves is kept for the compass camera. */
	@Test
	public void mapsCompassRules() throws Exception {
		addSensor(Sensor.TYPE_ACCELEROMETER);
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// No place is saved, so the screen starts from 0,0.
		MapsCompass screen = Robolectric.buildActivity(MapsCompass.class).setup().get();
		// sensor events before the map is ready are ignored
		screen.compassSwitch.setChecked(true);
		faceEast();
		ShadowLooper.idleMainLooper();
		GoogleMap map = screen.googleMap;
		assertEquals(new LatLng(0, 0), map.getCameraPosition().target);
		assertEquals(title(0, 0), screen.qiblahMarker.getTitle());
		// the user zooms out to 12 over Medina; the camera idles there
		LatLng medina = new LatLng(24.4672, 39.6111);
		// Moves the camera as a user would; idling then runs the idle callback that saves the
		// zoom.
		map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
				new CameraPosition(medina, 12F, 0F, 0F)));
		ShadowLooper.idleMainLooper();
		assertEquals(12F, prefs.getFloat("zoom", 0), 0);
		// the readings before were smoothed in: one pointing north turns the camera from east to 44°
		send(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
		CameraPosition camera = map.getCameraPosition();
		assertEquals(medina, camera.target);
		assertEquals(12F, camera.zoom, 0);
		// A tolerance of 1° for the smoothing.
		assertEquals(44F, camera.bearing, 1F);
		// the compass switch off stops the sensors
		screen.compassSwitch.setChecked(false);
		assertFalse(shadowOf(sensors).hasListener(screen));
	}

	/** MapsActivity drags and saves the place, hands it to PrayerTimes; MapsPlan shows the saved figures. */
	@Test
	public void mapsActivityAndMapsPlanFromSavedPlace() throws Exception {
		// as PrayerTimes saves a place
		prefs.edit().putString("lat", "48.8566").putString("lng", "2.3522").putFloat("zoom", 15F).commit();
		MapsActivity screen = Robolectric.buildActivity(MapsActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		GoogleMap map = screen.googleMap;
		LatLng paris = new LatLng(48.8566, 2.3522);
		// MapsActivity opens as a hybrid map.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		assertEquals(paris, map.getCameraPosition().target);
		assertEquals(15F, map.getCameraPosition().zoom, 0);
		List<Marker> markers = field(map, "markers");
		assertEquals("Kaaba", markers.get(0).getTitle());
		// MapsActivity titles keep two decimals, unlike the whole numbers of MapsCompass.
		assertEquals("Qibla 131.99 | 228.01 | 253.35", screen.qiblaMarker.getTitle());
		assertEquals(Arrays.asList(paris, KAABA), line(map));

		LatLng newYork = new LatLng(40.7128, -74.0060);
		// The drag recenters the camera and starts the place lookup, which awaitPlace waits for.
		drag(map, screen.qiblaMarker, newYork);
		awaitPlace();
		assertEquals(newYork, map.getCameraPosition().target);
		assertEquals("Qibla 114.17 | 245.83 | 273.15", screen.qiblaMarker.getTitle());
		assertEquals(Arrays.asList(newYork, KAABA), line(map));
		assertEquals("40.7128", prefs.getString("lat", ""));
		// The double is written back as text, so -74.0060 loses its trailing zero.
		assertEquals("-74.006", prefs.getString("lng", ""));
		// Coordinates rounded to two decimals, the same text the unreachable-geocoder test
		// expects.
		assertEquals("Lat: 40.71 / Lng: -74.01", prefs.getString("uplace", ""));
		// The saved bearing equals the first figure of the marker title.
		assertEquals(114.17F, prefs.getFloat("capms", 0), 0.005F);
		// A pending PrayerTimes job under JOB_ID shows that the new place was handed on for
		// recomputing.
		JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(PrayerTimes.JOB_ID);
		assertEquals(PrayerTimes.class.getName(), job.getService().getClassName());

		// the compass and MapsPlan read the figures MapsActivity saved
		assertEquals("Qibla 114", text(Robolectric.buildActivity(compass.class).setup().get(), R.id.qibla));
		MapsPlan plan = Robolectric.buildActivity(MapsPlan.class).setup().get();
		ShadowLooper.idleMainLooper();
		// MapsPlan centers on the lat and lng that MapsActivity saved.
		assertEquals(newYork, plan.map.getCameraPosition().target);
		assertEquals("Qibla 114.17 | 245.83 | 273.15", plan.qiblaMarker.getTitle());
		assertEquals(Arrays.asList(newYork, KAABA), line(plan.map));
	}

	/** A drag looks its place up off the main thread; with the geocoder unreachable the place is the coordinates. */
	@Test
	@Config(shadows = UnreachableGeocoder.class)
	public void mapsActivityDragWithGeocoderUnreachable() throws Exception {
		prefs.edit().putString("lat", "48.8566").putString("lng", "2.3522").commit();
		MapsActivity screen = Robolectric.buildActivity(MapsActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		drag(screen.googleMap, screen.qiblaMarker, new LatLng(40.7128, -74.0060));
		awaitPlace();
		// A caller that is set but is not the test thread proves the lookup ran elsewhere.
		assertTrue(UnreachableGeocoder.caller != null && UnreachableGeocoder.caller != Thread.currentThread());
		assertEquals("Lat: 40.71 / Lng: -74.01", prefs.getString("uplace", ""));
	}

	/** MapsPlan after PrayerTimes saved the figures as floats, and its drag with today's declination. */
	@Test
	public void mapsPlanRules() throws Exception {
		// Saved as floats; the title prints them with two decimals, so 131.2 reads 131.20.
		prefs.edit().putString("lat", "48.8566").putString("lng", "2.3522").putFloat("capms", 131.2F)
				.putFloat("com360s", 228.8F).putFloat("com400s", 254.2F).commit();
		MapsPlan plan = Robolectric.buildActivity(MapsPlan.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Qibla 131.20 | 228.80 | 254.20", plan.qiblaMarker.getTitle());
		// across the antimeridian from Honolulu the shorter way is due west: 270° less today's declination
		LatLng honolulu = new LatLng(21.3069, -157.8583);
		drag(plan.map, plan.qiblaMarker, honolulu);
		// substring(6) drops the six characters of "Qibla ", and the rest splits on the
		// separators.
		String[] figures = plan.qiblaMarker.getTitle().substring(6).split(" \\| ");
		double declination = new android.hardware.GeomagneticField(21.3069F, -157.8583F, 0, System.currentTimeMillis())
				.getDeclination();
		assertEquals(270.04 - declination, Double.parseDouble(figures[0]), 0.5);
		// The second figure is 360 less the first, and the third is the second in 400-grad units:
		// 264.5 gives 95.5, and then 95.5 / 360 * 400 = 106.11.
		assertEquals(360, Double.parseDouble(figures[0]) + Double.parseDouble(figures[1]), 0.011);
		assertEquals(Double.parseDouble(figures[1]) / 360 * 400, Double.parseDouble(figures[2]), 0.011);
		assertEquals(Arrays.asList(honolulu, KAABA), line(plan.map));
	}

	/** The menu's prostration counter counts near readings by halves; reset; no sensor gives a toast. */
	@Test
	public void prostrationCounterFromMenu() throws Exception {
		Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
		// A maximum range of 5 makes a reading of 5 count as far, while 0 and 1 count as near.
		shadowOf(proximity).setMaximumRange(5F);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu item with the id maps_compass opens the counter.
		main.toolbar.getMenu().performIdentifierAction(R.id.maps_compass, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ProxySensor.class.getName(), intent.getComponent().getClassName());
		ProxySensor counter = Robolectric.buildActivity(ProxySensor.class, intent).setup().get();
		// onCreate registers the listener field before it is set; a device refuses a null listener, Robolectric keeps it
		sensors.unregisterListener((android.hardware.SensorEventListener) null);
		send(Sensor.TYPE_PROXIMITY, 0);
		// Each near reading adds a half: one gives 0.5 and two give 1.0.
		assertEquals("0.5", text(counter, R.id.countSensor));
		send(Sensor.TYPE_PROXIMITY, 5); // far: not counted
		send(Sensor.TYPE_PROXIMITY, 1);
		assertEquals("1.0", text(counter, R.id.countSensor));
		counter.findViewById(R.id.resetButton).performClick();
		// Reset shows a bare 0, and counting starts again from zero.
		assertEquals("0", text(counter, R.id.countSensor));
		send(Sensor.TYPE_PROXIMITY, 0);
		assertEquals("0.5", text(counter, R.id.countSensor));

		// With no proximity sensor, a new counter shows a toast and its listener is never
		// registered.
		shadowOf(sensors).removeSensor(proximity);
		ProxySensor none = Robolectric.buildActivity(ProxySensor.class).setup().get();
		assertEquals("No proximity sensor found in device.", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(sensors).hasListener(none.sensorListener));
	}
}
