package com.dorvitra.dmc.utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Plain HTTP calls to the web servers.
 */
public class UpdateUtil {

	/** The body at url; throws when the server cannot be reached or does not answer 200. */
	public static String getWeb(String url) throws Exception {
		return request(url, "GET");
	}

	public static String postWeb(String url) throws Exception {
		return request(url, "POST");
	}

	private static String request(String url, String method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setRequestMethod(method);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			return IOUtils.toString(in, "utf-8");
		} finally {
			connection.disconnect();
		}
	}
}
