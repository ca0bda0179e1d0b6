/*
 * Exercises the phone's own media server, reached through MainActivity's UPnP processor, against a
 * RendererStandIn. Each test writes a folder of generated photos, two songs and a video under
 * external storage, stores it as the share_directory setting and launches the app. It then checks
 * the photo and music libraries, paging with a load-more entry, rotation, photo quality, folder
 * picking and play-to from a file or content URI. Every controller started goes into activities,
 * and teardown destroys them in reverse order before stopping the renderer.
 */
package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.interfaces.PlaylistProcessor;
import com.dorvitra.dmc.processor.upnp.LocalContentDirectoryService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RendererStandIn;

/** The phone's media server, the libraries, the shared folder and playing local files. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

	/**
	 * Index 0 is always the main screen when a test launches; screens opened later follow in
	 * order.
	 */
	private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
	private RendererStandIn renderer;
	private MainActivity main;

	@After
	public void stop() {
		// Later screens such as Settings or the folder list are destroyed before the main screen
		// that opened them.
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).pause().stop().destroy();
		}
		if (renderer != null) {
			renderer.stop();
		}
	}

	/** A folder made for the test: photos p00.. of w x h, two songs and a video. */
	private static File folder(String name, int photos, int w, int h) throws Exception {
		// Under external storage; mkdirs also makes parents, as with "share/sub".
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		dir.mkdirs();
		for (int i = 0; i < photos; i++) {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// Each photo gets its own color; for example, i = 2 gives 0xFF141618.
			bitmap.eraseColor(0xFF000000 | i * 0x0A0B0C);
			// Two-digit names keep p00 to p24 in name order.
			try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("p%02d.jpg", i)))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		for (String media : new String[] { "song1.mp3", "song2.mp3", "clip.mp4" }) {
			// The media files only hold their own names as bytes; they are never decoded.
			Files.write(new File(dir, media).toPath(), media.getBytes());
		}
		return dir;
	}

	/** The folder made the shared one, as a setting. */
	private static File share(File dir) {
		// share_directory is the setting key the app reads for its shared folder.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("share_directory", dir.getPath()).commit();
		return dir;
	}

	/** The app from the launcher, once its media server is up and the renderer (items last seconds) found. */
	private MainActivity launch(int seconds) throws Exception {
		// seconds sets how long each item plays on the renderer before it ends.
		renderer = new RendererStandIn("Living room TV", "10.77.0.2", seconds).start();
		activities.add(AppRun.launch());
		main = (MainActivity) activities.get(0).get();
		// Waits up to 15 s for the local server to show up in the server list and for mstatus to
		// reach 2.
		assertTrue(AppRun.waitFor(() -> localServer() != null && MainActivity.mstatus == 2, 15000));
		return main;
	}

	/**
	 * The first LocalDevice in the processor's server list, or null while none is listed.
	 */
	private static Device localServer() {
		for (Device device : MainActivity.UPNP_PROCESSOR.getDMSList()) {
			if (device instanceof LocalDevice) {
				return device;
			}
		}
		return null;
	}

	/** Share, then one of its media buttons: the tab's activity once it lists count objects. */
	private <T> T open(int button, int count) {
		// Both clicks go through the current activity: first Home's share button, then the media
		// button on the share tab.
		main.getCurrentActivity().findViewById(R.id.home_btn_share).performClick();
		main.getCurrentActivity().findViewById(button).performClick();
		GridView grid = (GridView) main.getCurrentActivity().findViewById(R.id.lv_ServerContent);
		// Loading is asynchronous, so the test polls until the grid shows count entries.
		assertTrue(AppRun.waitFor(() -> grid.getCount() == count, 10000));
		@SuppressWarnings("unchecked")
		T tab = (T) main.getCurrentActivity();
		return tab;
	}

	private static void tap(GridView grid, int position) {
		// A null view is passed, and the position doubles as the item id.
		grid.performItemClick(null, position, position);
	}

	private static String url(GridView grid, int position) {
		return ((DIDLObject) grid.getItemAtPosition(position)).getFirstResource().getValue();
	}

	private static String url(String path) {
		// The URL the app's content service gives for a file path, without browsing.
		return LocalContentDirectoryService.getDIDLObjectFromPath(path).getFirstResource().getValue();
	}

	private static byte[] fetch(String url) throws Exception {
		return new URL(url).openStream().readAllBytes();
	}

	private static boolean shows(View view, int drawable) {
		// Compares the drawable resource the image was created from, polling up to 5 s.
		return AppRun.waitFor(() -> shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable, 5000);
	}

	private boolean plays(String url) {
		return AppRun.waitFor(() -> url.equals(renderer.getUri()) && renderer.getState() == TransportState.PLAYING,
				8000);
	}

	/**
	 * Down at (400, 300) and up 100 ms later shifted by dx; a negative dx is a swipe to the left.
	 */
	private static void swipe(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
	}

	@Test
	public void mediaServerIsFoundAndServesItsPage() throws Exception {
		share(folder("share", 3, 40, 30));
		launch(60);
		// Makes the local server the current one, and its HTTP page must answer.
		MainActivity.setMpoDMS();
		assertEquals(localServer(), MainActivity.UPNP_PROCESSOR.getCurrentDMS());
		assertTrue(main.checkHttpServer());
	}

	@Test
	public void photoLibrarySharesSwipesAndRotates() throws Exception {
		File dir = share(folder("share", 3, 40, 30));
		// 3: a p00.jpg of its own in a subfolder
		folder("share/sub", 1, 40, 60);
		launch(60);
		// Four entries: the three photos in the folder plus the subfolder's photo.
		ImageLibraryActivity photos = open(R.id.btn_image, 4);
		GridView grid = (GridView) photos.findViewById(R.id.lv_ServerContent);
		View picture = photos.findViewById(R.id.album_pic);
		tap(grid, 0);
		// The tapped 40 by 30 photo is shown at its full width of 40.
		assertEquals(40, ((ImageView) picture).getDrawable().getIntrinsicWidth());
		((CheckBox) photos.findViewById(R.id.check_share)).performClick();
		assertTrue(plays(url(grid, 0)));
		int pushes = ShadowToast.shownToastCount();
		// Tapping the photo already shown adds exactly one toast.
		tap(grid, 0);
		assertEquals(pushes + 1, ShadowToast.shownToastCount());
		// A swipe to the left shows the next photo and a swipe to the right the previous; a swipe
		// of 0 hides the grid.
		swipe(picture, -300);
		assertTrue(plays(url(grid, 1)));
		swipe(picture, 300);
		assertTrue(plays(url(grid, 0)));
		swipe(picture, 0);
		assertEquals(View.GONE, grid.getVisibility());
		View handle = photos.findViewById(R.id.control_imageview);
		// The handle ends up at the bottom of its parent once the grid is gone.
		assertTrue(AppRun.waitFor(() -> handle.getBottom() == ((View) handle.getParent()).getHeight(), 2000));

		photos.findViewById(R.id.button2).performClick();
		// Slashes of the photo's path without extension become underscores, and "1.jpg" is
		// appended; for example, /x/share/p00 becomes mpov/rotate/_x_share_p001.jpg.
		File rotated = new File(Environment.getExternalStorageDirectory(), "mpov/rotate/"
				+ new File(dir, "p00").getPath().replace('/', '_') + "1.jpg");
		assertTrue(plays(url(rotated.getPath())));
		byte[] bytes = fetch(renderer.getUri());
		Bitmap served = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The 40 by 30 photo is expected turned to 30 by 40 and served at half size, 15 by 20.
		assertEquals(15, served.getWidth());
		assertEquals(20, served.getHeight());
		pushes = ShadowToast.shownToastCount();
		// button1 shows one toast and puts the original photo back on the renderer.
		photos.findViewById(R.id.button1).performClick();
		assertEquals(pushes + 1, ShadowToast.shownToastCount());
		assertTrue(plays(url(grid, 0)));
		tap(grid, 3);
		assertTrue(plays(url(grid, 3)));
		// The subfolder photo is 40 by 60; turned, it is 60 by 40, and at half size its width is
		// 30.
		photos.findViewById(R.id.button2).performClick();
		assertTrue(AppRun.waitFor(() -> !url(grid, 3).equals(renderer.getUri())
				&& renderer.getState() == TransportState.PLAYING, 8000));
		bytes = fetch(renderer.getUri());
		assertEquals(30, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
		tap(grid, 2);
		// The photo is deleted while it is shown, and button1 stays visible afterwards.
		new File(dir, "p02.jpg").delete();
		photos.findViewById(R.id.button1).performClick();
		assertEquals(View.VISIBLE, photos.findViewById(R.id.button1).getVisibility());

		// The rotation button must send a datagram to local UDP port 65121 within 5 s, or receive
		// throws a timeout.
		try (DatagramSocket device = new DatagramSocket(65121)) {
			device.setSoTimeout(5000);
			photos.findViewById(R.id.rotation).performClick();
			device.receive(new DatagramPacket(new byte[64], 64));
		}
	}

	@Test
	public void photosPageWithLoadMoreAndEmptyFolderSaysNotFound() throws Exception {
		share(folder("many", 25, 8, 6));
		launch(60);
		// Twenty-five photos show as 21 entries: the first 20 plus a load-more entry at position
		// 20 with id "-1".
		ImageLibraryActivity photos = open(R.id.btn_image, 21);
		GridView grid = (GridView) photos.findViewById(R.id.lv_ServerContent);
		assertEquals("-1", ((DIDLObject) grid.getItemAtPosition(20)).getId());
		tap(grid, 20);
		// Tapping the load-more entry replaces it with the remaining photos: 20 + 5 = 25.
		assertTrue(AppRun.waitFor(() -> grid.getCount() == 25, 5000));
		assertEquals("p24.jpg", ((DIDLObject) grid.getItemAtPosition(24)).getTitle());
		PlaylistProcessor playlist = MainActivity.UPNP_PROCESSOR.getPlaylistProcessor();
		// The playlist holds every photo, so next after index 23 is p24.jpg.
		playlist.setCurrentItem(23);
		assertEquals("p24.jpg", playlist.next().getTitle());

		File empty = new File(Environment.getExternalStorageDirectory(), "empty");
		empty.mkdirs();
		// Re-scans an empty folder, then returns to the share tab (index 3) with browseOldId set
		// to "-1".
		LocalContentDirectoryService.initPhotos(main, empty.getPath());
		main.browseOldId = "-1";
		main.setTab(3);
		main.getCurrentActivity().findViewById(R.id.btn_image).performClick();
		// An empty library shows the error layout and hides the grid.
		assertTrue(AppRun.waitFor(() -> photos.findViewById(R.id.error_rl).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void musicLibraryPlaysAndItsControlsReachTheRenderer() throws Exception {
		share(folder("share", 0, 0, 0));
		launch(60);
		// The folder has no photos, and only song1.mp3 and song2.mp3 count as audio, so two
		// entries are expected.
		LibraryActivity music = open(R.id.btn_audio, 2);
		GridView list = (GridView) music.findViewById(R.id.lv_ServerContent);
		assertEquals("song1.mp3", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemName))
				.getText().toString());
		tap(list, 0);
		assertTrue(plays(url(list, 0)));
		View playPause = music.findViewById(R.id.btn_playPause);
		// While the renderer plays, the button shows the pause icon.
		assertTrue(shows(playPause, R.drawable.ic_media_pause));
		playPause.performClick();
		assertTrue(AppRun.waitFor(() -> renderer.getState() == TransportState.PAUSED_PLAYBACK, 5000));
		assertTrue(shows(playPause, R.drawable.ic_media_play));
		playPause.performClick();
		assertTrue(plays(url(list, 0)));

		SeekBar volume = (SeekBar) music.findViewById(R.id.sb_volume);
		// setProgress alone does not finish a drag, so the listener's stop-tracking call is made
		// by hand.
		volume.setProgress(30);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertTrue(AppRun.waitFor(() -> renderer.getVolume() == 30, 5000));
		// The volume icon mutes to 0, and a second click brings back the 30.
		music.findViewById(R.id.volume).performClick();
		assertTrue(AppRun.waitFor(() -> renderer.getVolume() == 0, 5000));
		music.findViewById(R.id.volume).performClick();
		assertTrue(AppRun.waitFor(() -> renderer.getVolume() == 30, 5000));
		SeekBar position = (SeekBar) music.findViewById(R.id.sb_duration);
		// Seeks to 40 s of the 60-second item.
		position.setProgress(40);
		shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
		assertTrue(AppRun.waitFor(() -> renderer.getPosition() >= 40, 5000));

		music.findViewById(R.id.btn_next).performClick();
		assertTrue(plays(url(list, 1)));
		music.findViewById(R.id.btn_prev).performClick();
		assertTrue(plays(url(list, 0)));
		// Stop leaves the renderer STOPPED and the button on the play icon.
		music.findViewById(R.id.btn_playStop).performClick();
		assertTrue(AppRun.waitFor(() -> renderer.getState() == TransportState.STOPPED, 5000));
		assertTrue(shows(playPause, R.drawable.ic_media_play));
		// a tap after Stop: the bar follows the renderer again
		tap(list, 1);
		assertTrue(plays(url(list, 1)));
		assertTrue(shows(playPause, R.drawable.ic_media_pause));
	}

	@Test
	public void libraryLoadsMoreAfterATabSwitch() throws Exception {
		File dir = share(folder("share", 0, 0, 0));
		// Adds s00 to s20, giving 23 songs: 20 shown plus a load-more entry, and 23 after loading
		// more.
		for (int i = 0; i < 21; i++) {
			Files.write(new File(dir, String.format("s%02d.mp3", i)).toPath(), new byte[1]);
		}
		launch(60);
		LibraryActivity music = open(R.id.btn_audio, 21);
		// Leaves the music tab and comes back before using its load-more entry.
		main.setTab(0);
		main.setTab(2);
		GridView list = (GridView) music.findViewById(R.id.lv_ServerContent);
		tap(list, 20);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 23, 5000));
	}

	@Test
	public void autoNextPlaysTheNextItemWhenOneEnds() throws Exception {
		share(folder("share", 0, 0, 0));
		// auto_next is set before launch, and each item lasts 3 s, so the next song must follow
		// within 10 s.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("auto_next", true).commit();
		launch(3);
		LibraryActivity music = open(R.id.btn_audio, 2);
		GridView list = (GridView) music.findViewById(R.id.lv_ServerContent);
		tap(list, 0);
		assertTrue(plays(url(list, 0)));
		assertTrue(AppRun.waitFor(() -> url(list, 1).equals(renderer.getUri()), 10000));
	}

	/** SettingsActivity from the menu's config item. */
	private SettingsActivity settings() {
		// Clicked without opening the menu; the started intent is then built into a real
		// SettingsActivity.
		main.findViewById(R.id.main_menu_config).performClick();
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		activities.add(controller);
		return controller.get();
	}

	@Test
	public void photoQualityChangesTheServedPhoto() throws Exception {
		File dir = share(folder("share", 1, 1000, 750));
		launch(60);
		String photo = new File(dir, "p00.jpg").getPath();
		// Before the change, the 1000 by 750 photo is served at full width.
		assertEquals(1000, BitmapFactory.decodeStream(new URL(url(photo)).openStream()).getWidth());
		@SuppressWarnings("deprecation")
		ListPreference quality = (ListPreference) settings().findPreference("image_qualitiy");
		// After the "640" setting, the test expects 500 by 375, half of each side.
		quality.getOnPreferenceChangeListener().onPreferenceChange(quality, "640");
		Bitmap served = BitmapFactory.decodeStream(new URL(url(photo)).openStream());
		assertEquals(500, served.getWidth());
		assertEquals(375, served.getHeight());
	}

	@Test
	public void sharedFolderIsPickedAndRescanned() throws Exception {
		File other = folder("other", 1, 8, 6);
		share(folder("share", 2, 8, 6));
		launch(60);
		@SuppressWarnings("deprecation")
		Preference config = settings().findPreference("config");
		// The folder picker is started by the settings screen, which is activities.get(1).
		config.getOnPreferenceClickListener().onPreferenceClick(config);
		ActivityController<ListDirectoryActivity> controller = Robolectric.buildActivity(ListDirectoryActivity.class,
				shadowOf(activities.get(1).get()).getNextStartedActivity()).setup();
		activities.add(controller);
		ListDirectoryActivity folders = controller.get();
		GridView grid = (GridView) folders.findViewById(R.id.gridview);
		// Stays -1 if no row names the other folder; when several rows do, the last one counts.
		int row = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getAdapter().getItem(i).toString().contains(other.getPath())) {
				row = i;
			}
		}
		grid.performItemClick(null, row, row);
		assertEquals(other.getPath(), ((TextView) folders.findViewById(R.id.titlebar)).getText().toString());
		folders.findViewById(R.id.main_ok).performClick();
		// The picked folder becomes the scan directory, and its single photo shows in the library.
		assertEquals(other.getPath(), LocalContentDirectoryService.getScanDirectory(main));
		assertTrue(folders.isFinishing());
		open(R.id.btn_image, 1);
	}

	/** Stands in for the MediaStore: the photo at the path named by the URI's last segment. */
	public static class PhotoStore extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { Environment.getExternalStorageDirectory() + "/share/" + uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports a JPEG type.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opens OpenDlnaActivity with a VIEW intent for the URI, waits until one renderer is listed
	 * and picks it.
	 */
	private OpenDlnaActivity playTo(Uri uri) {
		ActivityController<OpenDlnaActivity> controller = Robolectric.buildActivity(OpenDlnaActivity.class,
				new Intent(Intent.ACTION_VIEW, uri)).setup();
		activities.add(controller);
		ListView list = (ListView) controller.get().findViewById(R.id.dmrList);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 1, 10000));
		list.performItemClick(null, 0, 0);
		return controller.get();
	}

	@Test
	public void playToPlaysALocalFileOrAPhotoOfTheStore() throws Exception {
		File dir = share(folder("share", 2, 8, 6));
		// The app is not launched here; the play-to screen alone finds the renderer.
		renderer = new RendererStandIn("Living room TV", "10.77.0.2", 60).start();
		File photo = new File(dir, "p00.jpg");
		playTo(Uri.fromFile(photo));
		assertTrue(plays(url(photo.getPath())));
		// The renderer's URL serves the photo's bytes unchanged.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(renderer.getUri()));

		Robolectric.setupContentProvider(PhotoStore.class, "media");
		playTo(Uri.parse("content://media/external/images/media/p01.jpg"));
		assertTrue(plays(url(new File(dir, "p01.jpg").getPath())));

		// A file that does not exist ends in the cannot_play_item dialog.
		OpenDlnaActivity unknown = playTo(Uri.fromFile(new File(dir, "none.jpg")));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(unknown.getString(R.string.cannot_play_item), shadowOf(dialog).getTitle().toString());
	}
}
