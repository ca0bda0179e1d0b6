/*
 * Declares downloads started from a DIDL item or a URL; each start returns an int, the type
 * stopDownload takes.
 */
package com.dorvitra.dmc.processor.interfaces;

import org.jupnp.support.model.DIDLObject;

public interface DownloadProcessor {
	int startDownload(DIDLObject item);

	int startDownload(String url, String filename);

	void stopDownload(int id);

	void stopAllDownloads();
}
