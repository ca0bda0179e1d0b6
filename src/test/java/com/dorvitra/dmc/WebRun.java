package com.dorvitra.dmc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import standin.WebServer;

/** Test helper: the web stand-in on port 80 for one test, serving a fresh folder the test fills. */
public final class WebRun extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();
	private WebServer server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		server = new WebServer(folder.getRoot(), 80);
		WebServer.POSTED.clear();
	}

	@Override
	protected void after() {
		server.stop();
		folder.delete();
	}

	/** Serves data at url: host, path and, if it must match, the query ("host/path?query"). */
	public void put(String url, byte[] data) throws IOException {
		File file = new File(folder.getRoot(), url);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	public void put(String url, String text) throws IOException {
		put(url, text.getBytes(StandardCharsets.UTF_8));
	}

	public void remove(String url) {
		new File(folder.getRoot(), url).delete();
	}
}
