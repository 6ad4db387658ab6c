/*
 * Stand-in for the two download sites that the code names (the KSJ site in map.ksj.Warehouse and the GSI
 * data25k site in Main), which can't be reached here. Run from the project's root:
 *     java stubs/StubServer.java PORT
 * and start the programs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. For a request path
 * /a/b/name.zip it serves a zip of the text files in stubs/a/b/name/, and 404 for what it does not hold.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", StubServer::serve);
		server.start();
		System.out.println("serving stubs/ on 127.0.0.1:" + args[0]);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File dir = new File("stubs" + path.replaceAll("\\.zip$", ""));
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		if (!path.endsWith(".zip") || !dir.isDirectory()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		exchange.sendResponseHeaders(200, bytes.size());
		OutputStream out = exchange.getResponseBody();
		out.write(bytes.toByteArray());
		out.close();
	}
}
