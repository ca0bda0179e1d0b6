package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.MpovDeviceRule;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.WebRun;
import com.dorvitra.dmc.gui.video.VideoDetailActivity;
import com.dorvitra.dmc.utility.Cache;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXVideoObject;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.RendererStandIn;
import standin.WebServer;

/** The recommended list from Share's Top10 button, and a video's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class Top10ActivityTest {

	/**
	 * Host and path plus query, the key the app's list request is matched against.
	 */
	private static final String LIST = "video-api.example/video/ShareCmRecommend.do?cnlid=1";

	/**
	 * The episode's source URL, which a push must hand to the renderer and a share must carry.
	 */
	private static final String STREAM = "http://video-api.example/s/v1.m3u8";

	@Rule
	public WebRun web = new WebRun();
	@Rule
	public MpovDeviceRule box = new MpovDeviceRule();

	private ActivityController<MainActivity> controller;
	private RendererStandIn renderer;
	private ActivityController<VideoDetailActivity> detail;

	@After
	public void tearDown() {
		Cache.clear();
		if (detail != null) {
			detail.pause().stop().destroy();
		}
		controller.pause().stop().destroy();
		if (renderer != null) {
			renderer.stop();
		}
	}

	/**
	 * One video object of the list JSON; picUrl is built from the id, so v1's thumbnail lives at
	 * img/v1.png.
	 */
	private static String video(String id, String title, int count) {
		return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"picUrl\":\"http://video-api.example/img/" + id
				+ ".png\",\"watchCount\":\"" + count + "\"}";
	}

	/** Home, Share, then the Top10 button, with a renderer in Wi-Fi mode. */
	private Top10Activity openTop10() {
		controller = AppRun.launch();
		MainActivity main = controller.get();
		// Status 2 is Wi-Fi mode, where the Top10 button is available.
		MainActivity.mstatus = 2;
		main.getCurrentActivity().findViewById(R.id.home_btn_share).performClick();
		main.getCurrentActivity().findViewById(R.id.btn_mpo).performClick();
		return (Top10Activity) main.getCurrentActivity();
	}

	/**
	 * Waits for both the adapter count and the laid-out children, so getChildAt can be used on the
	 * result.
	 */
	private static GridView grid(Top10Activity top10, int count) {
		GridView grid = (GridView) top10.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == count && grid.getChildCount() == count, 5000));
		return grid;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEveryGroupInThreeColumnsAndRefreshes() throws Exception {
		// A 640x480 PNG served as v1's thumbnail, to check the decode size.
		Bitmap thumb = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, png);
		web.put("video-api.example/img/v1.png", png.toByteArray());
		// Two groups, flattened into one grid of three in group order.
		web.put(LIST, "{\"data\":[{\"videos\":[" + video("v1", "One", 12) + "," + video("v2", "Two", 5) + "]},"
				+ "{\"videos\":[" + video("v3", "Three", 7) + "]}]}");
		Top10Activity top10 = openTop10();
		GridView grid = grid(top10, 3);
		assertEquals(3, grid.getNumColumns());
		assertEquals("One", text(grid.getChildAt(0), R.id.title));
		assertEquals("12", text(grid.getChildAt(0), R.id.hot));
		assertEquals("Three", text(grid.getChildAt(2), R.id.title));
		ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.icon);
		// The thumbnail loads asynchronously. The expected height of 60 comes from the width: 640
		// takes three halvings, to 320, 160 and 80, to fit 120, and the height 480 goes to 240,
		// 120 and 60.
		assertTrue(AppRun.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap() != null, 5000));
		// decoded at the grid's size: halved until it fits 120
		assertEquals(60, ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());

		// Refresh must fetch the list again and replace the grid's three items with one.
		web.put(LIST, "{\"data\":[{\"videos\":[" + video("v4", "Four", 1) + "]}]}");
		top10.findViewById(R.id.btn_refresh).performClick();
		assertEquals("Four", text(grid(top10, 1).getChildAt(0), R.id.title));

		// Without a list the refresh fails and shows the data-timeout toast.
		web.remove(LIST);
		top10.findViewById(R.id.btn_refresh).performClick();
		assertTrue(AppRun.waitFor(() -> top10.getString(R.string.getdatatimeout).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** With a renderer of that name current, a tap on the list's one video opens its detail. */
	private VideoDetailActivity openDetail(String rendererName) throws Exception {
		// A non-AP address, so the app takes this renderer as current and mIp becomes it.
		renderer = new RendererStandIn(rendererName, "10.77.0.2", 60).start();
		web.put(LIST, "{\"data\":[{\"videos\":[" + video("v1", "One", 12) + "]}]}");
		web.put("video-api.example/video/ShareCmVideoDetail.do?vid=v1&cnlid=1", "{\"data\":{\"info\":{\"title\":\"One\","
				+ "\"picUrl\":\"\",\"actor\":\"Ann\",\"director\":\"Dan\",\"writer\":\"Wes\",\"language\":\"Thai\","
				+ "\"releaseDate\":\"1999\",\"description\":\"A story.\"},"
				+ "\"episodes\":[{\"sources\":[{\"m3uUrl\":\"" + STREAM + "\"}]}]}}");
		Top10Activity top10 = openTop10();
		GridView grid = grid(top10, 1);
		// The tap needs this renderer to be current, or the detail screen's push has no target.
		assertTrue(AppRun.waitFor(() -> MainActivity.mIp.equals("10.77.0.2"), 10000));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(top10).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
		View play = detail.get().findViewById(R.id.video_mpov_play);
		// The M-POV play button only appears once the detail has loaded.
		assertTrue(AppRun.waitFor(() -> play.getVisibility() == View.VISIBLE, 5000));
		return detail.get();
	}

	@Test
	public void tapShowsDetailPushesItToMpovAndSharesIt() throws Exception {
		VideoDetailActivity activity = openDetail("M-POV Box");
		View root = activity.getWindow().getDecorView();
		assertEquals("One", text(root, R.id.top_title));
		assertEquals("Ann", text(root, R.id.textViewActors));
		assertEquals("Dan", text(root, R.id.textViewDirector));
		// The detail's writer field is shown in the area view.
		assertEquals("Wes", text(root, R.id.textViewArea));
		assertEquals("Thai", text(root, R.id.textViewLan));
		assertEquals("1999", text(root, R.id.textViewYear));
		assertEquals("A story.", text(root, R.id.textViewIntroduction));

		activity.findViewById(R.id.video_mpov_play).performClick();
		// The push sends the first source of the first episode and starts playback.
		assertTrue(AppRun.waitFor(() -> STREAM.equals(renderer.getUri()) && renderer.getState() == TransportState.PLAYING, 5000));
		assertEquals(ControlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// An M-POV renderer reports the device's mac with the watch count.
		assertTrue(AppRun.waitFor(() -> WebServer.POSTED.contains("cip.vendor.example/video/ShareCmWatchCountAdd.do?mac=0A1B2C3D4E5F&vid=v1 "), 5000));

		// The WeChat share carries the title and stream URL, then closes the screen.
		activity.findViewById(R.id.video_share_weixin).performClick();
		assertEquals("One", WXAPIFactory.LAST_REQ.message.title);
		assertEquals(STREAM, ((WXVideoObject) WXAPIFactory.LAST_REQ.message.mediaObject).videoUrl);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushToAnotherRendererReportsOtherDevice() throws Exception {
		openDetail("Living room TV").findViewById(R.id.video_mpov_play).performClick();
		// For a renderer with another name, the watch count carries other_device instead of a mac.
		assertTrue(AppRun.waitFor(() -> WebServer.POSTED.contains("cip.vendor.example/video/ShareCmWatchCountAdd.do?mac=other_device&vid=v1 "), 5000));
	}
}
