/*
 * Fetches an app catalogue as XML from one fixed URL on a new background thread, parses its app
 * elements into AppItem objects and reports them through the listener. onStartPorcess runs on the
 * caller's thread before the worker starts; onSearchComplete or onFail then run on the worker
 * thread, so UI updates must be posted back.
 */
package com.dorvitra.dmc.processor.impl;

import android.util.Log;

import com.dorvitra.dmc.gui.adapter.AppItem;
import com.dorvitra.dmc.processor.interfaces.AppItemProcessor;
import com.dorvitra.dmc.utility.XMLParser;

import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class AppItemProcessorImpl implements AppItemProcessor {
	private static final String QUERY_VIDEO = "http://www.appcatalog.example/resources/app/app.xml";

	public AppItemProcessorImpl() {

	}

	@Override
	public void executeQueryAsync(final String query,final ITv189ProcessorListener callback) {
		callback.onStartPorcess();
		Log.d("BDA", " call executeQueryAsync ");
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// A network, parse or reflection failure in this block goes to onFail.
					String tmp = IOUtils.toString(new URL(QUERY_VIDEO), "utf-8");
					XMLParser xml = new XMLParser(tmp);

					List<AppItem> appItems = xml.getListByTag("app", AppItem.class);

					Log.d("BDA", " appItems size  === " + appItems.size());
					callback.onSearchComplete(appItems);

				} catch (Exception ex) {
					callback.onFail(ex);
				}

			}
		}).start();

	}

}
