/*
 * Stand-in for the maker's firmware server (an outside host the program must not call): serves a
 * folder (stubs/firmware-server: the dm670FirmwareUpdates.xml manifest and its zip) over HTTP on
 * the loopback address only, at http://localhost:8080/firmware/, the preferences' default server
 * path. Run: java firmwareserver.FirmwareServer [folder] [port]
 */
package firmwareserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FirmwareServer {
	public static final String CONTEXT = "/firmware/";
	public static final int DEFAULT_PORT = 8080;
	public static final String DEFAULT_FOLDER = "stubs/firmware-server";

	private final HttpServer server;

	/** Serves the files of folder at http://localhost:port/firmware/NAME (no sub folders). */
	public FirmwareServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CONTEXT, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring(CONTEXT.length());
				File file = new File(folder, name);
				if (!"GET".equals(exchange.getRequestMethod()) || name.length() == 0 || name.contains("/") || name.contains("..")
						|| !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : DEFAULT_FOLDER);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		new FirmwareServer(folder, port).start();
		System.out.println("Firmware server: " + folder.getAbsolutePath() + " at http://localhost:" + port + CONTEXT);
	}
}
