package com.selnovex.sphere.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Sphere analytics server (SphereConfig's base URL, a host that never resolves).
 * Listens on 127.0.0.1, takes POST /adid/event (session JSON) and POST /adid/apps (install-apps
 * JSON), keeps each body, and answers as SphereResponse reads: {"code":200,"message":"stored"}, or
 * code 400 for a body that is not a JSON object, 405 for another method.
 * Point the app at it with SphereConfig.setTestServerUrl(server.getUrl()) and useTestServer(true).
 */
public class SphereServer {

	public static final String EVENT_PATH = "/adid/event";
	public static final String APPS_PATH = "/adid/apps";

	private final HttpServer mServer;
	private final Map<String, List<String>> mBodies = new HashMap<String, List<String>>();

	/**
	 * @param port the port on 127.0.0.1, 0 for any free one
	 */
	public SphereServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String body = read(exchange.getRequestBody());
				int code;
				if (!"POST".equals(exchange.getRequestMethod())) {
					code = 405;
				} else if (!body.trim().startsWith("{") || !body.trim().endsWith("}")) {
					code = 400;
				} else {
					code = 200;
					synchronized (mBodies) {
						if (!mBodies.containsKey(path)) {
							mBodies.put(path, new ArrayList<String>());
						}
						mBodies.get(path).add(body);
					}
				}
				System.out.println("SphereServer: " + exchange.getRequestMethod() + " " + path + " "
					+ body.length() + " bytes -> " + code);
				byte[] answer = ("{\"code\":" + code + ",\"message\":\""
					+ (code == 200 ? "stored" : "rejected") + "\"}").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(code, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		};
		mServer.createContext(EVENT_PATH, handler);
		mServer.createContext(APPS_PATH, handler);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * The base URL to hand to SphereConfig.setTestServerUrl, e.g. http://127.0.0.1:8080.
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/**
	 * The bodies kept for a path, oldest first.
	 */
	public List<String> getBodies(String path) {
		synchronized (mBodies) {
			List<String> bodies = mBodies.get(path);
			return (bodies != null) ? new ArrayList<String>(bodies) : new ArrayList<String>();
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream body = in) {
			return new String(body.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * java -cp target/classes com.selnovex.sphere.server.SphereServer [port]
	 */
	public static void main(String[] args) throws IOException {
		SphereServer server = new SphereServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("SphereServer: listening on " + server.getUrl());
	}
}
