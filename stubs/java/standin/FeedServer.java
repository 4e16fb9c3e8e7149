package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's outside HTTP servers: the plane feed (the text feed PPService posts its
 * query to, and the JSON source named by pref_source_radarcape/pref_source_rcaddress) and the
 * version server UpdateHelper reads. Listens on 127.0.0.1 at a port chosen at start and serves
 * the files it is given, read at each request:
 * - GET /planes.json: the planes file as it is, a JSON array of flat objects with uti, hex, fli,
 *   lat, lon, alt, spd, trk, org, des, typ, reg, squ, vrt (and optional src, shr, shv: origin,
 *   sharers and share count of the text feed, which the JSON reader skips);
 * - POST /planes.txt: the same planes as fixed-width text lines, one a plane;
 * - GET /version: the version file.
 * More pages are added with handle(path, contentType, body).
 */
public class FeedServer {
	public interface Body {
		byte[] get() throws IOException;
	}

	public final HttpServer server;

	public FeedServer(Path planes, Path version) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		handle("/planes.json", "application/json", () -> Files.readAllBytes(planes));
		handle("/planes.txt", "text/plain", () -> toLines(Files.readString(planes)).getBytes(StandardCharsets.US_ASCII));
		handle("/version", "text/plain", () -> Files.readAllBytes(version));
		server.start();
	}

	public void handle(String path, String contentType, Body body) {
		server.createContext(path, exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] bytes = body.get();
			exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	static final Pattern OBJECT = Pattern.compile("\\{[^}]*\\}");
	static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\s]+))");

	/**
	 * One line a plane: flight (8), registration (8), hex code (6), 2 blanks, type (4), route
	 * "org>des" (9), then latitude, longitude, altitude, track, speed, time, origin and sharers,
	 * share count, squawk and vertical speed, right-aligned in fixed widths: 118 characters. Planes
	 * below 10 ft or 10 kt get more blanks than the app's line pattern allows, so it skips them.
	 */
	public static String toLines(String json) {
		StringBuilder lines = new StringBuilder();
		Matcher object = OBJECT.matcher(json);
		while (object.find()) {
			java.util.Map<String, String> p = new java.util.HashMap<>();
			Matcher field = FIELD.matcher(object.group());
			while (field.find()) {
				p.put(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
			}
			String route = p.getOrDefault("org", "") + ">" + p.getOrDefault("des", "");
			lines.append(String.format(Locale.US,
					"%-8.8s%-8.8s%-6.6s  %-4.4s%-9.9s%10.6f %11.6f %8.1f %5.1f %6.1f %010d %-11.11s %2d %4.4s %5d\n",
					p.getOrDefault("fli", ""), p.getOrDefault("reg", ""), p.get("hex"), p.getOrDefault("typ", ""),
					route.length() > 1 ? route : "", number(p, "lat"), number(p, "lon"), number(p, "alt"),
					number(p, "trk"), number(p, "spd"), (long) number(p, "uti"),
					p.getOrDefault("src", "0") + p.getOrDefault("shr", ""), (int) number(p, "shv"),
					p.getOrDefault("squ", "0000"), (int) number(p, "vrt")));
		}
		return lines.toString();
	}

	static double number(java.util.Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null || value.equals("null") ? 0 : Double.parseDouble(value);
	}
}
