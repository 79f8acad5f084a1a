/*
 * Replacement for the audio-sync server the audioSync command reads (outside code that cannot be
 * had here): a small working HTTP server holding one playback clock.
 *   GET /start     starts the clock again from 0 (playback begins); answers "started"
 *   GET /position  the milliseconds since the clock started, as a bare integer; 503 before the
 *                  first start
 * A tour names them in its variables audioSync.startUrl (http://127.0.0.1:<port>/start) and in
 * the audioSync command's data (http://127.0.0.1:<port>/position).
 * Run: java stubs/server/AudioSyncServer.java <port>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AudioSyncServer {
	private HttpServer http;
	/** System.nanoTime() of the last start, or -1 before the first. */
	private volatile long started = -1;

	public static void main(String[] args) throws IOException {
		new AudioSyncServer().start(Integer.parseInt(args[0]));
		System.out.println("Audio-sync server on port " + args[0]);
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The port the server listens on (useful when started on port 0). */
	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/start")) {
			started = System.nanoTime();
			reply(ex, 200, "started");
		} else if (path.equals("/position")) {
			long t = started;
			if (t < 0)
				reply(ex, 503, "not started");
			else
				reply(ex, 200, Long.toString((System.nanoTime() - t) / 1000000));
		} else {
			reply(ex, 404, "");
		}
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
