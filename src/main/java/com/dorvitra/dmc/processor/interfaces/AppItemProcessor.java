/*
 * Declares an asynchronous query over AppItem results, whose outcomes arrive through the nested
 * listener instead of a return value.
 */
package com.dorvitra.dmc.processor.interfaces;

import com.dorvitra.dmc.gui.adapter.AppItem;

import java.util.List;

public interface AppItemProcessor {
	void executeQueryAsync(String query,
			ITv189ProcessorListener listener);

	interface ITv189ProcessorListener {
		void onStartPorcess();

		void onSearchComplete(List<AppItem> itemList);

		void onGetLinkComplete(AppItem item);

		void onFail(Exception e);
	}
}
