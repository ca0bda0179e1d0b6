/*
 * Jetty handler serving the local media server's files so a renderer can fetch them by URL.
 * startServer and stopServer share one static server with a use count, and startServer also sets
 * the address published in HTTPServerData.HOST. handle looks up the id after the leading slash in
 * LocalContentDirectoryService. It streams the file at the item's creator path with the item's
 * content format. Photos larger than photoSize are re-encoded smaller before sending.
 */
package com.dorvitra.dmc.processor.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvitra.dmc.processor.upnp.LocalContentDirectoryService;
import com.dorvitra.dmc.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;

/**
 * The app's HTTP server at HTTPServerData.PORT: serves each item of the local media server at "/"
 * + its id (a photo no larger than the chosen quality) and /index.html.
 */
public class HTTPServer extends AbstractHandler {

	private static Server server;
	/**
	 * Counts startServer calls not yet matched by stopServer while a server runs.
	 */
	private static int users;

	/** Starts the server for one more user; HOST becomes this machine's network address. */
	public static synchronized void startServer() throws Exception {
		if (server == null) {
			Server jetty = new Server(HTTPServerData.PORT);
			jetty.setHandler(new HTTPServer());
			jetty.start();
			// Stored only after start succeeds, so a failed start leaves server null and the count
			// unchanged.
			server = jetty;
			// HOST ends as the last up, non-loopback IPv4 address found; it keeps its earlier
			// value when there is none.
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(network.getInetAddresses())) {
					if (network.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
						HTTPServerData.HOST = address.getHostAddress();
					}
				}
			}
		}
		users++;
	}

	/** Stops the server when its last user stops it. */
	public static synchronized void stopServer() {
		// Only the call that brings the count to zero stops Jetty; calls while no server runs
		// change nothing.
		if (server != null && --users == 0) {
			try {
				server.stop();
			} catch (Exception e) {
			}
			server = null;
		}
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Marked handled first, so Jetty takes this handler's response for every target, errors
		// included.
		baseRequest.setHandled(true);
		if (target.equals("/index.html")) {
			response.setContentType("text/html");
			response.getWriter().print("<html><body>DMC media server</body></html>");
			return;
		}
		// The target is "/" plus the item id; e.g. "/42" looks up id "42".
		Item item = LocalContentDirectoryService.getItem(target.substring(1));
		File file = item == null ? null : new File(item.getCreator());
		if (file == null || !file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String mime = item.getFirstResource().getProtocolInfo().getContentFormat();
		int size = LocalContentDirectoryService.photoSize;
		if (item instanceof ImageItem) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the image's width and height, without decoding pixels, to decide whether
			// it must shrink.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			// E.g. with photoSize 1024, a 4000 by 3000 photo is re-encoded from
			// Utility.getBitmapFromPath, while an 800 by 600 one is sent unchanged.
			if (Math.max(options.outWidth, options.outHeight) > size) {
				// PNG is re-encoded as PNG and anything else as JPEG at quality 90; the content
				// type sent matches the encoding.
				boolean png = mime.equals("image/png");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				Utility.getBitmapFromPath(file.getPath(), size).compress(
						png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, bytes);
				response.setContentType(png ? mime : "image/jpeg");
				// Encoded into memory first so the exact length can be sent.
				response.setContentLength(bytes.size());
				bytes.writeTo(response.getOutputStream());
				return;
			}
		}
		response.setContentType(mime);
		// All other files are streamed unchanged with their length; the stream is closed even when
		// copying fails.
		response.setContentLengthLong(file.length());
		InputStream in = new FileInputStream(file);
		try {
			IOUtils.copy(in, response.getOutputStream());
		} finally {
			in.close();
		}
	}
}
