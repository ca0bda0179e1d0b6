package com.dorvitra.dmc.processor.http;

/**
 * Where the app's own HTTP server listens: HOST is the phone's address on the renderer's network.
 */
public class HTTPServerData {

	public static String HOST = "127.0.0.1";
	public static int PORT = 8192;
}
