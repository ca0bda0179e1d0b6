package com.dorvitra.dmc.processor.upnp;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;

/**
 * The ContentDirectory of the phone's own MediaServer: "0/1" music, "0/2" video, "0/3" photos of
 * the shared folder.
 */
public class LocalContentDirectoryService extends AbstractContentDirectoryService {

	/** The shared folder: the setting share_directory, else the external storage. */
	public static String getScanDirectory(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("share_directory",
				Environment.getExternalStorageDirectory().toString());
	}

	public static void scanMedia(Context context) {
	}

	public static void initPhotos(Context context, String path) {
	}

	public static DIDLObject getDIDLObjectFromPath(String path) {
		return null;
	}

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter,
			long firstResult, long maxResults, SortCriterion[] orderby) {
		return new BrowseResult("", 0, 0);
	}
}
