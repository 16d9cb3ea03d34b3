/*
 * Robolectric tests for the message screens (InfoTab and InfoTabTv), the ServiceAudio player
 * behind their rows and MediaPlaybackService. setUp binds one real ServiceAudio so that the
 * screens' adapters reach the same instance the tests inspect. It also swaps the framework's media
 * session binder for reflective proxies that route controller commands to the session's callback.
 * Each test stores posts in the Posts table and preferences in "MyPrefs" before building a screen,
 * because the screens read both when they open. The helpers then read tabs, titles and rows from
 * the current ViewPager page, type searches and advance the main looper's clock, which drives the
 * shadow MediaPlayer and the rows' updates.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.prayer.IslamDatabaseHelper;

/**
 * The tall screen lets every row of these small lists be laid out at once; titles() reads only
 * attached children, so rows off screen would go uncounted.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
public class MessageScreensTest {
	/**
	 * Prefix of the intent actions the screens switch on, such as P + "MESSAGE_RECEIVED_EN".
	 */
	static final String P = "net.jalrodex.qiblasalat.";
	Application app;
	/**
	 * The instance every bindService to ServiceAudio returns, so tests can read its player and
	 * session directly.
	 */
	ServiceAudio audio;

	@Before
	public void setUp() throws Exception {
		TestDevice.forgetLibraryState();
		app = RuntimeEnvironment.getApplication();
		// Installed before the service is created, so the session ServiceAudio creates goes
		// through the proxies below.
		standInMediaSessionService();
		// the system binds ServiceAudio for MessageAdapter
		audio = Robolectric.buildService(ServiceAudio.class).create().get();
		// Any later bindService to this component gets audio's binder, so the screen and the test
		// share one player.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceAudio.class), audio.onBind(null));
	}

	/**
	 * Robolectric's media session service drops transport controls; this stand-in hands each
	 * controller command (play, pause, playFromUri, seekTo...) to its session's callback, as the
	 * system's session service does.
	 */
	void standInMediaSessionService() {
		Object manager = app.getSystemService(android.media.session.MediaSessionManager.class);
		Object system = org.robolectric.util.ReflectionHelpers.getField(manager, "mService");
		// Every call except createSession goes on to the original service through reflection on
		// the saved mService.
		org.robolectric.util.ReflectionHelpers.setField(manager, "mService", proxy(android.media.session.ISessionManager.class, (m, a) -> {
			if (!m.getName().equals("createSession"))
				return m.invoke(system, a);
			// The second createSession argument is the session's callback binder, which the
			// controller proxy calls.
			Object cb = a[1];
			Object controller = proxy(android.media.session.ISessionController.class, (c, ca) -> {
				// A controller command maps to the callback method named "on" plus its capitalised
				// name, for example seekTo to onSeekTo and playFromUri to onPlayFromUri.
				String on = "on" + Character.toUpperCase(c.getName().charAt(0)) + c.getName().substring(1);
				for (java.lang.reflect.Method target : cb.getClass().getMethods())
					if (target.getName().equals(on) && target.getParameterCount() == ca.length + 2) {
						Object[] args = new Object[ca.length + 2];
						args[0] = ca[0];
						args[1] = android.os.Process.myPid();
						args[2] = android.os.Process.myUid();
						System.arraycopy(ca, 1, args, 3, ca.length - 1);
						return target.invoke(cb, args);
					}
				// A command with no matching callback method does nothing; proxy() turns the null
				// into a default value.
				return null;
			});
			return proxy(android.media.session.ISession.class, (s, sa) -> {
				if (s.getName().equals("setMetadata")) // what the session's controllers then read
					shadowOf((android.media.session.MediaController) ((android.support.v4.media.session.MediaSessionCompat) org.robolectric.util.ReflectionHelpers
							.getField(audio, "mediaSession")).getController().getMediaController()).setMetadata((android.media.MediaMetadata) sa[0]);
				// Only getController answers with an object; every other session call returns null
				// or the primitive default from proxy().
				return s.getName().equals("getController") ? controller : null;
			});
		}));
	}

	/**
	 * Like InvocationHandler but without the proxy argument, which these handlers never need.
	 */
	interface Handler {
		Object handle(java.lang.reflect.Method m, Object[] a) throws Throwable;
	}

	/**
	 * Builds an interface proxy that can also pass as a binder. asBinder always returns the same
	 * Binder for this proxy. Object methods are answered locally by identity, with toString giving
	 * the interface name. A null from the handler for a primitive return becomes false, 0L, 0f or
	 * Integer 0, since a Proxy may not return null there.
	 */
	static Object proxy(Class<?> type, Handler h) {
		android.os.Binder binder = new android.os.Binder();
		return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Class<?> r = m.getReturnType();
			if (m.getName().equals("asBinder"))
				return binder;
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getName();
			// Calls with no arguments arrive with a null array; an empty one lets handlers read
			// a.length and index safely.
			Object v = h.handle(m, a == null ? new Object[0] : a);
			return v != null || !r.isPrimitive() || r == void.class ? v : r == boolean.class ? (Object) false : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : (Object) 0;
		});
	}

	/** Stores a post as MessageService.insertPost does. */
	void post(String lang, String type, int id, String title, String media) {
		// media comes in three forms across the tests: null, "" and the string "null"; a "null"
		// row shows no player controls.
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("body", "Body of " + title);
		v.put("lang", lang);
		v.put("type", type);
		v.put("id", id);
		v.put("ver", 1);
		v.put("date", "0");
		v.put("media", media);
		// Each call opens a fresh helper and writes the row directly, without going through any
		// screen.
		new IslamDatabaseHelper(app).getWritableDatabase().insert("Posts", null, v);
	}

	static List<String> tabs(TabLayout t) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < t.getTabCount(); i++)
			l.add(String.valueOf(t.getTabAt(i).getText()));
		return l;
	}

	/** The list on the current page. */
	static RecyclerView list(Activity a) {
		// Idling first runs pending fragment transactions and adapter updates before the view tree
		// is searched.
		ShadowLooper.idleMainLooper();
		androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.container);
		// "android:switcher:<container id>:<position>" is the tag FragmentPagerAdapter gives its
		// page fragments; a page not yet created makes this throw NullPointerException.
		return ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.container + ":" + pager.getCurrentItem()).getView().findViewById(R.id.listviewInfo);
	}

	/** The titles the current page shows. */
	static List<String> titles(Activity a) {
		RecyclerView list = list(a);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			l.add(((TextView) list.getChildAt(i).findViewById(R.id.messageTitle)).getText().toString());
		return l;
	}

	static View row(Activity a, String title) {
		// The parent of the title view is the row the tests search for its play, seek and download
		// views; an unknown title throws NullPointerException.
		return (View) byText(list(a), title).getParent();
	}

	static void search(Activity a, String query) {
		// InfoTab's search sits in its toolbar menu. Other screens have no action bar, so a fresh
		// MenuBuilder is filled by the activity's own onCreateOptionsMenu to reach the same
		// searchInfo item.
		android.view.Menu menu = a instanceof InfoTab ? ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu() : new androidx.appcompat.view.menu.MenuBuilder(a);
		if (!(a instanceof InfoTab)) // no action bar: the menu key opens the options menu
			a.onCreateOptionsMenu(menu);
		((androidx.appcompat.widget.SearchView) menu.findItem(R.id.searchInfo).getActionView()).setQuery(query, false);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first, first match wins; contentEquals compares characters, so a styled or spanned
	 * text still matches.
	 */
	static View byText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The main screen's book button opens the messages on the app language's tab; typing filters it. */
	@Test
	public void bookButtonOpensMessagesOnLanguageTabAndSearchFiltersIt() {
		// MessageFr adds its tabs next to the Arabic and app-language ones; the stored place is
		// given to MainActivity as well.
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "en").putBoolean("MessageFr", true)
				.putString("latT", "21.4225").putString("lngT", "39.8262").putString("uplace", "Mecca").commit();
		post("en", "dars", 1, "Patience in prayer", null);
		post("en", "date", 7, "The night journey", "");
		post("en", "dars", 2, "Charity and fasting", "null");
		// A dua in English, which the EN tab must not list.
		post("en", "dua", 3, "A dua", null);
		post("fr", "dars", 1, "La patience", null);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		byText(main.getWindow().getDecorView(), "Messages").performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		InfoTab tab = Robolectric.buildActivity(InfoTab.class, opened).setup().get();
		// The two Arabic tabs come first, then FR and Dou`ā from the MessageFr flag, then EN for
		// the app language.
		assertEquals(List.of("أدعية", "عربي", "FR", "Dou`ā", "EN"), tabs(tab.tabLayout));
		assertEquals("EN", tab.tabLayout.getTabAt(tab.tabLayout.getSelectedTabPosition()).getText());
		// The last stored comes first: ids were stored as 1, 7, 2 and show as 2, 7, 1; the dua is
		// left out.
		assertEquals(List.of("Charity and fasting", "The night journey", "Patience in prayer"), titles(tab));
		// every word of the search must be in the title, in any order
		search(tab, "journey the");
		assertEquals(List.of("The night journey"), titles(tab));
		// An empty query brings back the whole tab.
		search(tab, "");
		assertEquals(3, titles(tab).size());
	}

	/**
	 * The resource the background was inflated from, which tells the play icon from the pause
	 * icon.
	 */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Advances the main looper's clock by ms, running every task due by then.
	 */
	static void idle(long ms) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** Play streams the post's media through ServiceAudio; seek bar, pause/resume and the notification follow. */
	@Test
	public void playStreamsThroughServiceAudioWithSeekPauseResumeAndNotification() {
		String url = "https://media.example/podcast/lesson.mp3";
		// A 240 s track whose preparation takes 500 ms.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(240000, 500));
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "en").commit();
		post("en", "dars", 1, "Lesson", url);
		// The EN action opens the screen on the EN tab.
		InfoTab tab = Robolectric.buildActivity(InfoTab.class, new Intent(app, InfoTab.class).setAction(P + "MESSAGE_RECEIVED_EN")).setup().get();
		assertEquals(List.of("Lesson"), titles(tab));
		View row = row(tab, "Lesson");
		View play = row.findViewById(R.id.playButton);
		android.widget.SeekBar seek = row.findViewById(R.id.seekBar);
		// The row has media, so its controls show before any playback.
		assertEquals(View.VISIBLE, row.findViewById(R.id.controlView).getVisibility());
		play.performClick();
		idle(5600);
		assertEquals(R.drawable.ic_pause, bg(play));
		assertTrue(audio.player.isPlaying());
		// the seek bar follows in seconds: the last tick came 4.5 s after the 0.5 s preparation
		assertEquals(240, seek.getMax());
		assertEquals(4, seek.getProgress());
		android.app.Notification n = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(ServiceAudio.NOTIFICATION_ID);
		assertEquals("Pause", n.actions[0].title.toString());
		assertEquals("Lesson", n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
		// the user drags the seek bar to two minutes
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 120, true);
		idle(1000);
		assertTrue(audio.getCurrentPosition() >= 120000);
		assertEquals(120, seek.getProgress());
		play.performClick();
		idle(1000);
		assertFalse(audio.player.isPlaying());
		assertEquals(R.drawable.ic_play, bg(play));
		n = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(ServiceAudio.NOTIFICATION_ID);
		assertEquals("Play", n.actions[0].title.toString());
		// the notification's Play button resumes, and the row follows
		Intent fromNotification = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		assertEquals(new ComponentName(app, ServiceAudio.class), fromNotification.getComponent());
		audio.onStartCommand(fromNotification, 0, 1);
		idle(1000);
		assertTrue(audio.player.isPlaying());
		assertEquals(R.drawable.ic_pause, bg(play));
		assertEquals("Pause", shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(ServiceAudio.NOTIFICATION_ID).actions[0].title.toString());
		// pause from the row, then resume from the row
		play.performClick();
		idle(1000);
		play.performClick();
		idle(1000);
		assertTrue(audio.player.isPlaying());
		assertEquals(R.drawable.ic_pause, bg(play));
	}

	/** Tabs per language flags, tab of the intent's action, duas oldest first, live refresh, search per tab. */
	@Test
	public void tabsFollowLanguageFlagsAndIntentActionAndNewPostsAppear() {
		// With lang ar and no Message flags only the two Arabic tabs appear.
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "ar").commit();
		post("ar", "dua", 1, "دعاء الصباح", null);
		post("ar", "dua", 2, "دعاء المساء", null);
		post("ar", "dars", 3, "فضل الصيام", null);
		post("ar", "date", 4, "ليلة القدر", null);
		post("en", "dars", 5, "Fasting", null);
		// the notification MessageService posts for a new Arabic dua
		InfoTab tab = Robolectric.buildActivity(InfoTab.class, new Intent(app, InfoTab.class).setAction(P + "MESSAGE_RECEIVED_DUA")).setup().get();
		assertEquals(List.of("أدعية", "عربي"), tabs(tab.tabLayout));
		assertEquals(0, tab.tabLayout.getSelectedTabPosition());
		assertEquals(List.of("دعاء الصباح", "دعاء المساء"), titles(tab));
		// MessageService stores a dua and tells the open screen
		post("ar", "dua", 6, "دعاء السفر", null);
		// LocalBroadcastManager delivers on the main looper, which titles() idles before reading,
		// so the new dua shows up at the end.
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
				.sendBroadcast(new Intent(app, InfoTab.class).setAction(P + "MESSAGE_RECEIVED_DUA"));
		assertEquals(List.of("دعاء الصباح", "دعاء المساء", "دعاء السفر"), titles(tab));
		// searching then goes to the tab the user picked
		tab.tabLayout.getTabAt(1).select();
		assertEquals(List.of("ليلة القدر", "فضل الصيام"), titles(tab));
		search(tab, "الصيام");
		assertEquals(List.of("فضل الصيام"), titles(tab));
		// a search that finds nothing shows an empty list
		search(tab, "zzz");
		assertEquals(List.of(), titles(tab));

		// MessageEn adds an EN tab and the app language adds ES, even with no Spanish posts; the
		// EN action selects EN, showing its one post.
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "es").putBoolean("MessageEn", true).commit();
		tab = Robolectric.buildActivity(InfoTab.class, new Intent(app, InfoTab.class).setAction(P + "MESSAGE_RECEIVED_EN")).setup().get();
		assertEquals(List.of("أدعية", "عربي", "EN", "ES"), tabs(tab.tabLayout));
		assertEquals(List.of("Fasting"), titles(tab));
	}

	/** Media rows, download into Podcasts or the path of a present copy, which play then uses. */
	@Test
	public void downloadQueuesIntoPodcastsOrShowsThePathAndTheCopyPlays() throws Exception {
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "en").commit();
		post("en", "dars", 1, "Talk", "https://media.example/podcast/talk.mp3");
		post("en", "dars", 2, "Clip", "https://media.example/video/clip.mp4");
		post("en", "dars", 3, "Text only", "null");
		InfoTab tab = Robolectric.buildActivity(InfoTab.class, new Intent(app, InfoTab.class).setAction(P + "MESSAGE_RECEIVED_EN")).setup().get();
		// A "null" media row hides the controls; an .mp4 row shows the video view and an .mp3 row
		// hides it.
		assertEquals(View.GONE, row(tab, "Text only").findViewById(R.id.controlView).getVisibility());
		assertEquals(View.VISIBLE, row(tab, "Clip").findViewById(R.id.audioVideo).getVisibility());
		assertEquals(View.GONE, row(tab, "Talk").findViewById(R.id.audioVideo).getVisibility());

		// The request's title is the URL's last path segment and its destination is the public
		// Podcasts directory.
		row(tab, "Talk").findViewById(R.id.downloadButton).performClick();
		org.robolectric.shadows.ShadowDownloadManager dm = shadowOf(app.getSystemService(android.app.DownloadManager.class));
		assertEquals(1, dm.getRequestCount());
		org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0)); // the first id
		assertEquals("https://media.example/podcast/talk.mp3", request.getUri().toString());
		assertEquals("talk.mp3", request.getTitle().toString());
		assertEquals(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PODCASTS), "talk.mp3").getPath(),
				request.getDestination().getPath());

		// once the file is there (Robolectric keeps public dirs apart from the storage root, one place on a device),
		// the button shows its path and downloads nothing
		java.io.File copy = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Podcasts/talk.mp3");
		copy.getParentFile().mkdirs();
		copy.createNewFile();
		// With the file present the same click queues nothing and toasts the file's path.
		row(tab, "Talk").findViewById(R.id.downloadButton).performClick();
		assertEquals(1, dm.getRequestCount());
		assertEquals(copy.getPath(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// and play uses the copy
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(copy.getPath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		row(tab, "Talk").findViewById(R.id.playButton).performClick();
		idle(100);
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(copy.getPath()), shadowOf(audio.player).getDataSource());
		assertTrue(audio.player.isPlaying());
	}

	/** InfoTabTv's tabs by the Message flags and the tab of the intent's action. */
	@Test
	public void tvScreenTabsAndSearchBroadcast() {
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "en").commit();
		post("en", "dars", 1, "Fasting", null);
		InfoTabTv tv = Robolectric.buildActivity(InfoTabTv.class, new Intent(app, InfoTabTv.class).setAction(P + "MESSAGE_RECEIVED_EN")).setup().get();
		// lang en gives the two Arabic tabs plus EN, and the EN action selects EN at index 2.
		assertEquals(List.of("أدعية", "عربي", "EN"), tabs(tv.tabLayout));
		assertEquals(2, tv.tabLayout.getSelectedTabPosition());
		assertEquals(List.of("Fasting"), titles(tv));

		// Flags set to false drop the Arabic tabs and even the app language's EN tab; MessageFr
		// leaves FR and Dou`ā, and the DOUA action selects Dou`ā at index 1.
		app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("MessageAr", false).putBoolean("MessageEn", false).putBoolean("MessageFr", true).commit();
		tv = Robolectric.buildActivity(InfoTabTv.class, new Intent(app, InfoTabTv.class).setAction(P + "MESSAGE_RECEIVED_DOUA")).setup().get();
		assertEquals(List.of("FR", "Dou`ā"), tabs(tv.tabLayout));
		assertEquals(1, tv.tabLayout.getSelectedTabPosition());
	}

	/** InfoTabTv's search narrows the list it shows, here on the tn tab of Arabic duas. */
	@Test
	public void tvScreenSearchNarrowsTheList() {
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "en").commit();
		post("ar", "dua", 1, "Mercy", null);
		post("ar", "dua", 2, "Forgiveness", null);
		// The TN action opens on the Arabic duas, while lang en keeps the screen's own language
		// English.
		InfoTabTv tv = Robolectric.buildActivity(InfoTabTv.class, new Intent(app, InfoTabTv.class).setAction(P + "MESSAGE_RECEIVED_TN")).setup().get();
		assertEquals(2, titles(tv).size());
		// InfoTabTv has no action bar, so search() goes through its options menu.
		search(tv, "Mercy");
		assertEquals(List.of("Mercy"), titles(tv));
	}

	/** MediaPlaybackService gives a media browser no root, so the connection fails. */
	@Test
	public void mediaBrowserIsRefused() {
		MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
		Intent bind = new Intent(android.service.media.MediaBrowserService.SERVICE_INTERFACE).setComponent(new ComponentName(app, MediaPlaybackService.class));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
		// A two-slot array lets the anonymous callback record which outcome happened: slot 0 for
		// connected, slot 1 for failed.
		boolean[] result = new boolean[2];
		android.support.v4.media.MediaBrowserCompat browser = new android.support.v4.media.MediaBrowserCompat(app, bind.getComponent(),
				new android.support.v4.media.MediaBrowserCompat.ConnectionCallback() {
					@Override
					public void onConnected() {
						result[0] = true;
					}

					@Override
					public void onConnectionFailed() {
						result[1] = true;
					}
				}, null);
		browser.connect();
		// The connection runs through posted tasks, so its outcome is known only after idling.
		ShadowLooper.idleMainLooper();
		assertFalse(result[0]);
		assertTrue(result[1]);
	}

	/** InfoTabTv with every message language off (a Turkish app without Arabic) opens with no tab. */
	@Test
	public void tvScreenOpensWithNoLanguageShown() {
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "tr").putBoolean("MessageAr", false).commit();
		// No action and no shown language: setup must still finish and leave the tab bar empty.
		InfoTabTv tv = Robolectric.buildActivity(InfoTabTv.class).setup().get();
		assertEquals(List.of(), tabs(tv.tabLayout));
	}

	/** The list still follows the search once the screen is back from the background. */
	@Test
	public void searchNarrowsTheListAfterTheScreenComesBack() {
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "en").commit();
		post("en", "dars", 1, "Mercy", null);
		post("en", "dars", 2, "Patience", null);
		InfoTab tab = Robolectric.buildActivity(InfoTab.class, new Intent(app, InfoTab.class).setAction(P + "MESSAGE_RECEIVED_EN")).setup()
				.pause().stop().restart().start().resume().get();
		search(tab, "Mercy");
		assertEquals(List.of("Mercy"), titles(tab));
	}

	/** A headset's play or pause reaching the session before any media is loaded leaves ServiceAudio running. */
	@Test
	public void sessionPlayOrPauseBeforeAnyMediaIsIgnored() {
		android.support.v4.media.session.MediaControllerCompat controller = new android.support.v4.media.session.MediaControllerCompat(app, audio.getSessionToken());
		// Both commands reach ServiceAudio's callback through the controller proxy; with nothing
		// loaded no player may be created.
		controller.getTransportControls().play();
		controller.getTransportControls().pause();
		idle(100);
		assertNull(audio.player);
	}

	/** A destroyed ServiceAudio's media session takes no more commands. */
	@Test
	public void destroyedServiceAudioReleasesItsSession() {
		android.support.v4.media.session.MediaControllerCompat controller = new android.support.v4.media.session.MediaControllerCompat(app, audio.getSessionToken());
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("https://media.example/podcast/lesson.mp3"),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(240000, 0));
		// The URL is registered so that only the destroyed session, not a missing media source,
		// keeps a player from being created.
		audio.onDestroy();
		controller.getTransportControls().playFromUri(android.net.Uri.parse("https://media.example/podcast/lesson.mp3"), new android.os.Bundle());
		idle(100);
		assertNull(audio.player);
	}

	/** With two video rows on screen, the video goes on the playing row's surface, whichever row was bound or got its surface last. */
	@Test
	public void videoIsDrawnOnThePlayingRowsSurface() {
		String url = "https://media.example/video/first.mp4";
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "en").commit();
		post("en", "dars", 1, "First", url); // listed last, so bound last
		post("en", "dars", 2, "Second", "https://media.example/video/second.mp4");
		InfoTab tab = Robolectric.buildActivity(InfoTab.class, new Intent(app, InfoTab.class).setAction(P + "MESSAGE_RECEIVED_EN")).setup().get();
		List<android.graphics.SurfaceTexture> shown = new ArrayList<>();
		// Records each texture the service puts the video on, in place of the player the service
		// would build.
		audio.player = new android.media.MediaPlayer() {
			@Override
			public void setSurface(android.view.Surface surface) {
				shown.add(shadowOf(surface).getSurfaceTexture());
			}
		};
		// Lets preparation reach ServiceAudio as it would for the service's own player.
		audio.player.setOnPreparedListener(audio);
		row(tab, "First").findViewById(R.id.playButton).performClick();
		// the playing row's surface comes up first, then the other's
		for (String title : List.of("First", "Second")) {
			android.view.TextureView video = row(tab, title).findViewById(R.id.audioVideo);
			// Texture ids 5 and 6 come from the title lengths, so the two rows' textures differ.
			video.setSurfaceTexture(new android.graphics.SurfaceTexture(title.length()));
			video.getSurfaceTextureListener().onSurfaceTextureAvailable(video.getSurfaceTexture(), 360, 200);
		}
		idle(2000);
		assertTrue(audio.player.isPlaying());
		// Repeats of the playing row's texture collapse in the set; the other row's texture must
		// never have been used.
		assertEquals(java.util.Set.of(((android.view.TextureView) row(tab, "First").findViewById(R.id.audioVideo)).getSurfaceTexture()), new java.util.HashSet<>(shown));
	}

	/** A row holder that showed the playing row's pause and progress shows play and no progress once reused for another row. */
	@Test
	public void reusedRowShowsPlayAndNoProgress() {
		String url = "https://media.example/podcast/lesson.mp3";
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(240000, 0));
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lang", "en").commit();
		// Thirty rows are more than the screen holds, so scrolling reuses row holders.
		for (int i = 1; i <= 30; i++)
			post("en", "dars", i, "Lesson " + i, url);
		InfoTab tab = Robolectric.buildActivity(InfoTab.class, new Intent(app, InfoTab.class).setAction(P + "MESSAGE_RECEIVED_EN")).setup().get();
		RecyclerView list = list(tab);
		list.getChildAt(0).findViewById(R.id.playButton).performClick();
		// The top row is playing and shows progress by now.
		idle(5000);
		// down and back up: the top row comes back on another holder, showing pause; scrolling on, that holder shows another row
		for (int dy : new int[] { 100000, -100000, 400, 400, 400 })
			list.scrollBy(0, dy);
		// After the final 1200 px down, none of the visible rows is the playing one, so each must
		// show play and progress 0.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(R.drawable.ic_play, bg(list.getChildAt(i).findViewById(R.id.playButton)));
			assertEquals(0, ((android.widget.SeekBar) list.getChildAt(i).findViewById(R.id.seekBar)).getProgress());
		}
	}
}
