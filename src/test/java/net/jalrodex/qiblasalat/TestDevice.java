package net.jalrodex.qiblasalat;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/** What the tests put in the device's place, and the library state they clear between tests. */
final class TestDevice {

	/**
	 * JobIntentService keeps the scheduler of its first enqueue, LocalBroadcastManager its
	 * instance with the receivers of that application, and Material's SnackbarManager the
	 * snackbar of a closed screen, which would hold back the next one until the garbage collector
	 * drops it, in static fields that outlive a test.
	 */
	static void forgetLibraryState() throws ReflectiveOperationException {
		Field cache = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Nulling the singleton field makes the next getInstance build a new manager with no
		// receivers.
		instance.set(null, null);
		// Looked up by name through Class.forName, so the field is reached without a compile-time
		// reference.
		Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
		snackbars.setAccessible(true);
		snackbars.set(null, null);
	}

	/** The job scheduler: also keeps the work handed to JobIntentServices, so a test can run it. */
	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		static final List<Intent> work = new ArrayList<>();

		@Override
		@Implementation
		public int enqueue(JobInfo job, JobWorkItem item) {
			// A copy of the work intent gets the job's service as its component, so services() can
			// name the target later. The call is then passed on, so the scheduler still records
			// the job.
			work.add(new Intent(item.getIntent()).setComponent(job.getService()));
			return super.enqueue(job, item);
		}

		static String services() {
			StringBuilder s = new StringBuilder();
			for (Intent i : work)
				s.append(i.getComponent().getClassName().replaceAll(".*\\.", "")).append(':').append(i.getAction()).append(' ');
			return s.toString().trim();
		}
	}

	/** Every Geocoder the app makes answers with {@link #found}, or fails as when offline. */
	@Implements(Geocoder.class)
	public static class Geo {
		static final List<Address> found = new ArrayList<>();
		static boolean fail;
		static String asked;

		static void answer(String line, String country, double lat, double lng) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, line);
			a.setCountryCode(country);
			a.setLatitude(lat);
			a.setLongitude(lng);
			// Each answer replaces the previous one, so found holds one address at most.
			found.clear();
			found.add(a);
		}

		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present, so the app takes the lookup path.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
			// The query is recorded before the possible failure, so a test can check what was
			// asked even when offline.
			asked = lat + "," + lng;
			if (fail)
				throw new IOException("offline");
			// Returns a copy, so changes made by the caller never reach found; max is ignored.
			return new ArrayList<>(found);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			// Reuses the offline failure of getFromLocation; the recorded query is then replaced
			// by the name.
			getFromLocation(0, 0, max);
			asked = name;
			return new ArrayList<>(found);
		}
	}
}
