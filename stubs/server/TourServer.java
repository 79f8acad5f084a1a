/*
 * Replacement for the tour's content and statistics server (outside code that cannot be had
 * here): a small working HTTP server over a content folder.
 *   GET  /update        the live update list: contentFiles XML (version, root, one <file> per
 *                       file of the folder with its CRC32 and size)
 *   GET  /files/<path>  a file of the content folder
 *   POST /updater       the charging screen's updater: for the posted contentFiles, the files
 *                       the device lacks or holds with another CRC32 (action="update") and the
 *                       device's files the folder no longer has (action="delete")
 *   POST /events        stores the posted events XML as <data>/events-N.xml
 *   POST /survey?...    stores the survey answers (the query) as <data>/survey-N.txt
 * Run: java stubs/server/TourServer.java <content folder> <port> [version] [data folder]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TourServer {
	private final Path content;
	private final Path data;
	private final int version;
	private HttpServer http;

	public TourServer(Path content, int version, Path data) {
		this.content = content;
		this.version = version;
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		Path content = Path.of(args[0]);
		int version = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		Path data = args.length > 3 ? Path.of(args[3]) : Path.of("server-data");
		new TourServer(content, version, data).start(Integer.parseInt(args[1]));
		System.out.println("Tour server on port " + args[1] + " serving " + content.toAbsolutePath());
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			if (path.equals("/update")) {
				reply(ex, 200, list(root(ex), contentFiles(), Map.of()));
			} else if (path.startsWith("/files/")) {
				Path f = content.resolve(path.substring(7)).normalize();
				if (f.startsWith(content) && Files.isRegularFile(f))
					reply(ex, 200, Files.readAllBytes(f));
				else
					reply(ex, 404, new byte[0]);
			} else if (path.equals("/updater")) {
				Map<String, Long> local = new TreeMap<>(), device = deviceFiles(body);
				for (Map.Entry<String, Long> e : contentFiles().entrySet())
					if (!e.getValue().equals(device.get(e.getKey())))
						local.put(e.getKey(), e.getValue());
				device.keySet().removeAll(contentFiles().keySet());
				reply(ex, 200, list(root(ex), local, device));
			} else if (path.equals("/events")) {
				reply(ex, 200, store("events", ".xml", body));
			} else if (path.equals("/survey")) {
				reply(ex, 200, store("survey", ".txt", ex.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8)));
			} else {
				reply(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String root(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/files";
	}

	/** Relative path to CRC32 of every file of the content folder. */
	private Map<String, Long> contentFiles() throws IOException {
		Map<String, Long> files = new TreeMap<>();
		try (var walk = Files.walk(content)) {
			for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator)
				files.put(content.relativize(f).toString().replace(File.separatorChar, '/'), crc(Files.readAllBytes(f)));
		}
		return files;
	}

	private static long crc(byte[] bytes) {
		CRC32 c = new CRC32();
		c.update(bytes);
		return c.getValue();
	}

	private static Map<String, Long> deviceFiles(byte[] xml) throws Exception {
		Map<String, Long> files = new TreeMap<>();
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml)).getElementsByTagName("file");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element f = (Element) nodes.item(i);
			NodeList sum = f.getElementsByTagName("checksum");
			files.put(f.getElementsByTagName("path").item(0).getTextContent(),
					sum.getLength() == 0 ? 0L : Long.parseLong(sum.item(0).getTextContent()));
		}
		return files;
	}

	private byte[] list(String root, Map<String, Long> update, Map<String, Long> delete) throws IOException {
		StringBuilder sb = new StringBuilder("<contentFiles version=\"" + version + "\" root=\"" + root + "\">\n");
		for (Map.Entry<String, Long> e : update.entrySet())
			sb.append("<file action=\"update\"><path>").append(e.getKey()).append("</path><checksum>").append(e.getValue())
					.append("</checksum><size>").append(Files.size(content.resolve(e.getKey()))).append("</size></file>\n");
		for (String p : delete.keySet())
			sb.append("<file action=\"delete\"><path>").append(p).append("</path></file>\n");
		return sb.append("</contentFiles>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private synchronized byte[] store(String kind, String ext, byte[] body) throws IOException {
		Files.createDirectories(data);
		int n = 0;
		while (Files.exists(data.resolve(kind + "-" + n + ext)))
			n++;
		Files.write(data.resolve(kind + "-" + n + ext), body);
		return ("stored " + kind + "-" + n + ext).getBytes(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
