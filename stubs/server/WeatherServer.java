/*
 * Replacement for the weather forecast service the weather command reads (outside code that
 * cannot be had here): a small working HTTP server over a forecast data file, an XML file whose
 * root holds one <weather> element per day (date, tempMaxC, tempMaxF, tempMinC, tempMinF,
 * windspeedMiles, windspeedKmph, winddirection, winddir16Point, winddirDegree, weatherCode,
 * weatherIconUrl, weatherDesc).
 *   GET /free/v1/weather.ashx?key=..&num_of_days=N&cc=no&q=LOCATION
 *                  the first N days of the file, as <data><request>(the query)</request>
 *                  <weather>..</weather>...</data>; 400 with <data><error> when N is missing or
 *                  not a number of days
 *   GET /<path>    a file beside the data file (the days' icons), 404 when there is none
 * The app's URL names the service's own host on port 80: a run points that host at this machine
 * with the JVM setting -Djdk.net.hosts.file=<file holding "127.0.0.1 api.worldweatheronline.com">.
 * Run: java stubs/server/WeatherServer.java <forecast file> [port, default 80]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WeatherServer {
	private final Path forecast;
	private HttpServer http;

	public WeatherServer(Path forecast) {
		this.forecast = forecast.toAbsolutePath();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new WeatherServer(Path.of(args[0])).start(port);
		System.out.println("Weather server on port " + port + " serving " + Path.of(args[0]).toAbsolutePath());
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
		try {
			if (path.equals("/free/v1/weather.ashx")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				int days;
				try {
					days = Integer.parseInt(q.get("num_of_days"));
				} catch (NumberFormatException e) {
					days = 0;
				}
				if (days < 1)
					reply(ex, 400, "<data><error><msg>num_of_days must be a number of days</msg></error></data>".getBytes(StandardCharsets.UTF_8));
				else
					reply(ex, 200, forecast(q.get("q"), days));
			} else {
				Path f = forecast.getParent().resolve(path.substring(1)).normalize();
				if (f.startsWith(forecast.getParent()) && !f.equals(forecast) && Files.isRegularFile(f))
					reply(ex, 200, Files.readAllBytes(f));
				else
					reply(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The first days of the data file, under the request's query. */
	private byte[] forecast(String location, int days) throws Exception {
		var builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		NodeList items = builder.parse(forecast.toFile()).getDocumentElement().getElementsByTagName("weather");
		Document out = builder.newDocument();
		Element data = out.createElement("data");
		out.appendChild(data);
		Element request = out.createElement("request");
		Element type = out.createElement("type");
		type.setTextContent("LatLon");
		Element query = out.createElement("query");
		query.setTextContent(location);
		request.appendChild(type);
		request.appendChild(query);
		data.appendChild(request);
		for (int i = 0; i < items.getLength() && i < days; i++)
			data.appendChild(out.importNode(items.item(i), true));
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(out), new StreamResult(sw));
		return sw.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
