package com.dorvitra.dmc.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

/**
 * Small helpers shared by the screens.
 */
public class Utility {

	/** The M-POV device's own address while it is its own access point (AP mode). */
	public static final String APIP = "192.168.1.1";
	/** Name prefix of M-POV renderers and of their access points. */
	public static final String MPOV = "M-POV";

	/** The host of an authority such as "10.0.0.5:49152". */
	public static String getIp(String authority) {
		int colon = authority.indexOf(':');
		return colon < 0 ? authority : authority.substring(0, colon);
	}

	/** An IPv4 address as WifiInfo gives it, least significant byte first. */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}

	/** Seconds as hh:mm:ss. */
	public static String getTimeString(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/** The SSID without the quotes Android puts around it. */
	public static String subSSID(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The picture at path, scaled down by powers of two until its longer side fits size. */
	public static Bitmap getBitmapFromPath(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize(options, size);
		return BitmapFactory.decodeFile(path, options);
	}

	/** The power of two that scales a picture of options' bounds down until its longer side fits size. */
	private static int sampleSize(BitmapFactory.Options options, int size) {
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > size) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Loads the image at url off the UI thread into cache, scaled down as getBitmapFromPath does,
	 * then shows it if the view still waits for that url (its tag).
	 */
	public static void loadImageItemWeb(final ImageView view, final String url,
			final HashMap<String, Bitmap> cache, final int size) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					byte[] data = IOUtils.toByteArray(in);
					in.close();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize(options, size);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					view.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
