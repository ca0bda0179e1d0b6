package com.dorvitra.dmc.utility;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The app's one bitmap cache, keyed by image URL or path.
 */
public class Cache {

	private static final HashMap<String, Bitmap> BITMAPS = new HashMap<String, Bitmap>();

	public static HashMap<String, Bitmap> getBitmapCache() {
		return BITMAPS;
	}

	public static void clear() {
		BITMAPS.clear();
	}
}
