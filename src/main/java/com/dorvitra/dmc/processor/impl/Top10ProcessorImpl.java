package com.dorvitra.dmc.processor.impl;

import android.util.Log;

import com.dorvitra.dmc.gui.adapter.Top10Item;
import com.dorvitra.dmc.gui.adapter.VideoDetailItem;
import com.dorvitra.dmc.processor.interfaces.Top10Processor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the recommended list and video details over HTTP, starting a new thread for each call.
 */
public class Top10ProcessorImpl implements Top10Processor {
	private static final String LIST_VIDEO = "http://video-api.example/video/ShareCmRecommend.do?cnlid=1";
	private static final String DETAIL_VIDEO = "http://video-api.example/video/ShareCmVideoDetail.do?vid={vid}&cnlid=1";

	@Override
	public void executeQueryAsync(final String query,
			final ITop10ProcessorListener callback) {

		// Runs on the caller's thread before any network work starts.
		callback.onStartPorcess();
		Log.d("BDA", " call executeQueryAsync ");
		// The completion and failure callbacks run on this worker thread, so listeners that touch
		// views must switch threads.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL jsonURL = new URL(LIST_VIDEO);
					String jsonTxt = IOUtils.toString(jsonURL, "utf-8");
					JSONObject jj = new JSONObject(jsonTxt);
					List<Top10Item> youtubeItems = new ArrayList<Top10Item>();
					JSONArray datas = jj.getJSONArray("data");
					// Videos from every group in "data" are flattened into one list, in group
					// order.
					for (int d = 0; d < datas.length(); d++) {
						JSONArray entries = datas.getJSONObject(d).getJSONArray("videos");
						Log.d("BDA", "videos"+d+" length = " + entries.length());
						for (int i = 0; i < entries.length(); i++) {
							Top10Item youtubeItem = new Top10Item();
							youtubeItem.setId(entries.getJSONObject(i).getString("id"));
							youtubeItem.setTitle(entries.getJSONObject(i).getString("title"));
							youtubeItem.setThumbnail(entries.getJSONObject(i).getString("picUrl"));
							// the author field carries the watch count
							youtubeItem.setAuthor(entries.getJSONObject(i).getString("watchCount"));
							youtubeItems.add(youtubeItem);
						}
					}

					callback.onSearchComplete(youtubeItems);
				} catch (Exception ex) {
					callback.onFail(ex);
				}
			}
		}).start();
	}

	
	@Override
	public void getDetailAsync(final String vid, final ITop10DetailListener callback) {
		callback.onStartPorcess();
		Log.d("BDA", " call getDetailAsync ");
		new Thread(new Runnable() {
			public void run() {
				try {
					URL jsonURL = new URL(DETAIL_VIDEO.replace("{vid}", vid));
					String jsonTxt = IOUtils.toString(jsonURL, "utf-8");
					JSONObject jj = new JSONObject(jsonTxt);
					JSONObject info = jj.getJSONObject("data").getJSONObject("info");
					// stream URL of the first source of the first episode
					String url = jj.getJSONObject("data").getJSONArray("episodes").getJSONObject(0).getJSONArray("sources").getJSONObject(0).getString("m3uUrl");
					VideoDetailItem youtubeItems = new VideoDetailItem(vid,info.getString("title"),url,info.getString("picUrl"),info.getString("actor"),info.getString("director"),info.getString("writer"),info.getString("language"),info.getString("releaseDate"),info.getString("description"));
					
					callback.onGetDetailComplete(youtubeItems);
				} catch (Exception ex) {
					callback.onFail(ex);
				}
			}
		}).start();
	}

}
