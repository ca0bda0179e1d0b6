/*
 * Loads a recommended-video list and single-video details from a JSON web API, each on a new
 * background thread, and passes the parsed results to listener callbacks. Both methods call
 * onStartPorcess on the caller's thread before the worker starts, so the listener sees the start
 * before any result. Download, parsing and the single completion-or-failure callback all run on
 * the worker thread.
 */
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

public class Top10ProcessorImpl implements Top10Processor {
	private static final String LIST_VIDEO = "http://video-api.example/video/ShareCmRecommend.do?cnlid=1";
	/**
	 * getDetailAsync replaces the {vid} placeholder with the raw id by plain string replacement,
	 * with no URL encoding.
	 */
	private static final String DETAIL_VIDEO = "http://video-api.example/video/ShareCmVideoDetail.do?vid={vid}&cnlid=1";

	@Override
	public void executeQueryAsync(final String query,
			final ITop10ProcessorListener callback) {

		callback.onStartPorcess();
		Log.d("BDA", " call executeQueryAsync ");
		new Thread(new Runnable() {
			public void run() {
				try {
					URL jsonURL = new URL(LIST_VIDEO);
					String jsonTxt = IOUtils.toString(jsonURL, "utf-8");
					JSONObject json = new JSONObject(jsonTxt);
					List<Top10Item> top10Items = new ArrayList<Top10Item>();
					JSONArray datas = json.getJSONArray("data");
					// The response's data array holds groups, each with its own videos array; all
					// groups are flattened into one list in response order.
					for (int d = 0; d < datas.length(); d++) {
						JSONArray entries = datas.getJSONObject(d).getJSONArray("videos");
						Log.d("BDA", "videos"+d+" length = " + entries.length());
						for (int i = 0; i < entries.length(); i++) {
							Top10Item top10Item = new Top10Item();
							top10Item.setId(entries.getJSONObject(i).getString("id"));
							top10Item.setTitle(entries.getJSONObject(i).getString("title"));
							top10Item.setThumbnail(entries.getJSONObject(i).getString("picUrl"));
							// the author field carries the watch count
							top10Item.setAuthor(entries.getJSONObject(i).getString("watchCount"));
							top10Items.add(top10Item);
						}
					}

					// This runs on the worker thread, so a listener that updates views must switch
					// to the UI thread itself.
					callback.onSearchComplete(top10Items);
				} catch (Exception ex) {
					// A network error or any missing JSON key throws before onSearchComplete, so a
					// partial list is never delivered.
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
					JSONObject json = new JSONObject(jsonTxt);
					JSONObject info = json.getJSONObject("data").getJSONObject("info");
					// stream URL of the first source of the first episode
					String url = json.getJSONObject("data").getJSONArray("episodes").getJSONObject(0).getJSONArray("sources").getJSONObject(0).getString("m3uUrl");
					// Every info field is read with getString, so if any one is missing the whole
					// request fails through onFail.
					VideoDetailItem detailItem = new VideoDetailItem(vid,info.getString("title"),url,info.getString("picUrl"),info.getString("actor"),info.getString("director"),info.getString("writer"),info.getString("language"),info.getString("releaseDate"),info.getString("description"));
					
					callback.onGetDetailComplete(detailItem);
				} catch (Exception ex) {
					callback.onFail(ex);
				}
			}
		}).start();
	}

}
