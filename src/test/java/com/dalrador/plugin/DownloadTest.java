/*
 * Tests file downloads against a local HttpServer that serves a fixed 40000-byte body, honours a
 * Range start and has one path that drops the connection. One test goes the whole way from
 * Device.downloadFile through DownloaderService to Lua; the other calls DownloadUtils.download
 * directly to check that a resumed download appends.
 */
package com.dalrador.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadTest extends LaunchBase {
	static final byte[] BODY = new byte[40000];
	HttpServer server;
	String url;

	@Before
	public void serve() throws Exception {
		// The seed 7 fills BODY with the same bytes on every run.
		new java.util.Random(7).nextBytes(BODY);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/game.zip", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Strips every non-digit from the Range header, so "bytes=30000-" becomes 30000 and
			// the server answers 206 with the remaining 10000 bytes.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, BODY.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(BODY, from, BODY.length - from);
			}
		});
		// Sends 10000 bytes and then throws, so the client receives a truncated body.
		server.createContext("/dropped", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(BODY, 0, 10000);
			exchange.getResponseBody().flush();
			throw new java.io.IOException("connection dropped");
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void shut() {
		server.stop(0);
	}

	/**
	 * Robolectric does not run started services on its own. This helper therefore finds
	 * DownloaderService among the started services, builds it and starts it by hand, then waits
	 * until handler 12 is removed.
	 */
	List<String> download(String path, File file) throws Exception {
		launch(AppActivity.class, Device.class);
		Device device = plugin(0);
		device.downloadFile(url + path, file.getPath(), 12);
		Intent started;
		do {
			started = shadowOf(controller.get()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(DownloaderService.class.getName()));
		Robolectric.buildService(DownloaderService.class, started).create().startCommand(0, 1);
		waitFor(() -> lua().contains("remove 12"));
		return lua();
	}

	@Test
	public void downloadsThroughTheServiceAndReportsToLua() throws Exception {
		File file = File.createTempFile("game", ".zip");
		List<String> heard = download("/game.zip", file);
		// Progress calls come before the final 100, successed and remove lines, so there are more
		// than three entries.
		assertEquals(Arrays.asList("call 12 100", "call 12 successed", "remove 12"), heard.subList(heard.size() - 3, heard.size()));
		assertTrue(heard.size() > 3);
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

		// The server has no context for /missing and answers 404, which yields only failed.
		heard = download("/missing", file);
		assertEquals(Arrays.asList("call 12 failed", "remove 12"), heard);

		heard = download("/dropped", file);
		assertEquals(Arrays.asList("call 12 failed", "remove 12"), heard.subList(heard.size() - 2, heard.size()));
	}

	@Test
	public void resumeAppendsTheRestAndCountsTheWholeFile() throws Exception {
		File file = File.createTempFile("game", ".zip");
		// 30000 of the 40000 bytes already exist. Progress counts the whole file, so the first
		// report is at least 30000/40000 = 75%.
		Files.write(file.toPath(), Arrays.copyOf(BODY, 30000));
		final List<Object> heard = new ArrayList<Object>();
		DownloadUtils.download(url + "/game.zip", file, true, new DownloadUtils.DownloadListener() {
			public void downloading(int process) { heard.add(process); }
			public void downloadedSuccessed() { heard.add("successed"); }
			public void downloadedFailed() { heard.add("failed"); }
		});
		assertEquals(Arrays.asList(100, "successed"), heard.subList(heard.size() - 2, heard.size()));
		assertTrue((Integer) heard.get(0) >= 75);
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
	}
}
