/*
 * Stand-in for the ad server, which is not rebuilt here. It answers each request on /ad with the
 * next ad of its inventory, in turn (an empty body when it has none), and serves any other path as
 * a file from its image folder. It keeps the query of each ad request for the tests to read.
 *
 * Alone: java stubs/AdServerStub.java PORT INVENTORY.json IMAGE_FOLDER
 * where the inventory is a JSON array of ads in the keys adID, adText, adURL, clickURL, adType,
 * showType, adLogo.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServerStub {

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> ads;
	private final File images;
	private final HttpServer server;
	private int next;

	/** Each ad is the JSON text the server answers with; port 0 takes a free port. */
	public AdServerStub(int port, List<String> ads, File images) throws IOException {
		this.ads = ads;
		this.images = images;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (path.equals("/ad")) {
			requests.add(exchange.getRequestURI().getRawQuery());
			synchronized (this) {
				body = ads.isEmpty() ? new byte[0] : ads.get(next++ % ads.size()).getBytes("UTF-8");
			}
		} else {
			File file = new File(images, new File(path).getName());
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				body = new byte[0];
				status = 404;
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Splits a JSON array into the text of its top-level objects. */
	public static List<String> split(String array) {
		List<String> objects = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i < array.length(); i++) {
			char c = array.charAt(i);
			if (quoted) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == '{' && depth++ == 0) {
				start = i;
			} else if (c == '}' && --depth == 0) {
				objects.add(array.substring(start, i + 1));
			}
		}
		return objects;
	}

	public static void main(String[] args) throws IOException {
		String inventory = new String(Files.readAllBytes(new File(args[1]).toPath()), "UTF-8");
		AdServerStub stub = new AdServerStub(Integer.parseInt(args[0]), split(inventory), new File(args[2]));
		System.out.println("ad server stand-in on " + stub.url("/ad") + " with " + stub.ads.size() + " ads");
	}
}
