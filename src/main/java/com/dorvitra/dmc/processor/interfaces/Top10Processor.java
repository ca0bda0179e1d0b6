/*
 * Declares two asynchronous lookups, each reporting through its own nested listener: a query that
 * yields Top10Item lists and a detail fetch by movie id that yields a VideoDetailItem.
 */
package com.dorvitra.dmc.processor.interfaces;

import com.dorvitra.dmc.gui.adapter.Top10Item;
import com.dorvitra.dmc.gui.adapter.VideoDetailItem;

import java.util.List;

public interface Top10Processor {

	void executeQueryAsync(String query, ITop10ProcessorListener listener);

	void getDetailAsync(String movieId, ITop10DetailListener listener);

	interface ITop10DetailListener {
		void onStartPorcess();

		void onGetDetailComplete(VideoDetailItem item);

		void onFail(Exception e);
	}

	/**
	 * Listener for executeQueryAsync; onSearchComplete gets a whole list, while onGetLinkComplete
	 * gets a single Top10Item.
	 */
	interface ITop10ProcessorListener {
		void onStartPorcess();

		void onSearchComplete(List<Top10Item> itemList);

		void onGetLinkComplete(Top10Item item);

		void onFail(Exception e);
	}
}
