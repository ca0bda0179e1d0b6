package com.dorvitra.dmc.processor.interfaces;

import java.util.List;
import java.util.Map;

import org.jupnp.support.model.DIDLObject;

/**
 * Browses the current media server page by page.
 */
public interface DMSProcessor {

	void browse(String objectID, int pageIndex, DMSProcessorListner listener);

	void nextPage(DMSProcessorListner listener);

	void back(DMSProcessorListner listener);

	interface DMSProcessorListner {
		/** result holds the page's objects under "Items" */
		void onBrowseComplete(String objectID, boolean haveNext, boolean havePrev,
				Map<String, List<? extends DIDLObject>> result);

		void onBrowseFail(String message);
	}
}
