/*
 * Runs an in-process HTTP server on a free loopback port that counts requests and answers each
 * path with a zip built from the matching folder under stubs/. It then sets Java's HTTP proxy
 * properties to this server, so later plain-HTTP URL fetches in the JVM reach it. start() must run
 * before any such fetch.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * テスト用の配信サイト: stubs/ のフォルダをzipにして返し、Javaのプロキシをここへ向ける。
 */
public class StubSite {

	/** 受けたリクエストの数 */
	public static int requests;

	/** trueなら壊れたアーカイブとして前半だけを返す */
	public static boolean broken;

	public static void start() throws IOException {
		// Port 0 lets the system choose a free port, which is read back for the proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests++;
				// A path like /a/b/name.zip maps to stubs/a/b/name; every ".zip" in the path is
				// removed.
				File dir = new File("stubs" + exchange.getRequestURI().getPath().replace(".zip", ""));
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				for(File file : dir.listFiles()) {
					zip.putNextEntry(new ZipEntry(file.getName()));
					zip.write(Files.readAllBytes(file.toPath()));
				}
				zip.close();
				// When broken, only the first half is sent with a matching length, so the zip's
				// trailing directory is lost.
				int length = broken ? bytes.size()/2 : bytes.size();
				// The whole zip is built in memory first, so the exact length can be sent up
				// front.
				exchange.sendResponseHeaders(200, length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes.toByteArray(), 0, length);
				out.close();
			}
		});
		server.start();
		// System properties are JVM-wide and affect every later HTTP connection.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}
}
