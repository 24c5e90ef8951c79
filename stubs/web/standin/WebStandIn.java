// Stand-in for the four web sites that the app reads, which can't be had here. One server on
// 127.0.0.1:80 (the hosts file beside this folder points the sites' names at it) plays each site
// by the Host header, from a data folder (README.md, "The web stand-in").
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class WebStandIn implements HttpHandler {

	final File folder;
	/** The reports posted to war.php: id, user, boss, temps (GMT), serveur. */
	public final List<String[]> reports = new ArrayList<String[]>();
	HttpServer server;

	WebStandIn(File folder) {
		this.folder = folder;
	}

	public static WebStandIn start(File folder) throws IOException {
		WebStandIn web = new WebStandIn(folder);
		web.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		web.server.createContext("/", web);
		web.server.start();
		return web;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		byte[] body = null;
		if (host.equals("www.regnumonline.com.ar") && path.equals("/ranking/index.php")) {
			body = fortPage(query.get("world"));
		} else if (host.equals("www.regnumonline.com.ar") && path.startsWith("/ranking/data/")) {
			body = file(path.substring("/ranking/data/".length()));
		} else if (host.equals("www.championsofregnum.com") && path.equals("/ranking/index.php")) {
			body = ranking(query.get("world"), query.get("realm"), query.get("filter"));
		} else if (host.equals("regnum-fans.de") && path.startsWith("/images/")) {
			body = file(path.substring("/images/".length()));
		} else if (host.equals("www.war-status.example") && path.equals("/war.php")) {
			body = war(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
		} else if (host.equals("www.war-status.example")) {
			body = file(path.substring(1));
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			// No Content-Type header is sent, whereas real web servers label their pages.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
		exchange.close();
	}

	byte[] file(String relative) throws IOException {
		File f = new File(folder, relative);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** The world's nine fort images, in page order, named after their owners in world/forts.txt. */
	byte[] fortPage(String world) throws IOException {
		StringBuilder page = new StringBuilder("<html><body><table>\n");
		File forts = new File(folder, world + "/forts.txt");
		if (forts.isFile()) {
			for (String owner : Files.readString(forts.toPath()).trim().split("\\s+")) {
				page.append("<tr><td><img src=\"images/fort_").append(owner).append(".gif\"></td></tr>\n");
			}
		}
		return page.append("</table></body></html>\n").toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * The players of world/ranking.txt (name;realm;job;race;level;rp) of that realm and job, any when
	 * empty, best rp first: a row's rank, name, realm, race, level and rp each on a line.
	 */
	byte[] ranking(String world, String realm, String job) throws IOException {
		List<String[]> players = new ArrayList<String[]>();
		File f = new File(folder, world + "/ranking.txt");
		if (f.isFile()) {
			for (String line : Files.readAllLines(f.toPath())) {
				String[] p = line.split(";");
				if (p.length == 6 && (empty(realm) || p[1].equalsIgnoreCase(realm))
						&& (empty(job) || p[2].equalsIgnoreCase(job))) {
					players.add(p);
				}
			}
		}
		players.sort(Comparator.comparingLong((String[] p) -> Long.parseLong(p[5])).reversed());
		StringBuilder page = new StringBuilder("<html><body><table>\n");
		for (int i = 0; i < players.size(); i++) {
			String[] p = players.get(i);
			page.append("<tr>\n<td class=\"ranking_td\" align=\"left\">#").append(i + 1).append("</td>\n");
			page.append("<td class=\"ranking_td\" align=\"left\">").append(p[0]).append("</td>\n");
			for (int c : new int[] { 1, 3, 4, 5 }) {
				page.append("<td class=\"ranking_td\">").append(p[c]).append("</td>\n");
			}
			page.append("</tr>\n");
		}
		return page.append("</table></body></html>\n").toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Stores a report (rep_user, rep_boss, rep_temps, rep_serveur), or answers a server's reports
	 * of the last days (serv, day) as a JSON array; none gives null, as PHP's json_encode of an
	 * unset array does.
	 */
	synchronized byte[] war(Map<String, String> form) {
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String answer;
		try {
			if (form.containsKey("rep_user")) {
				reports.add(new String[] { "" + (reports.size() + 1), form.get("rep_user"), form.get("rep_boss"),
						gmt.format(gmt.parse(form.get("rep_temps"))), form.get("rep_serveur") });
				answer = "1";
			} else {
				long since = System.currentTimeMillis() - Long.parseLong(form.get("day")) * 86400000L;
				StringBuilder json = new StringBuilder();
				for (String[] r : reports) {
					if (r[4].equals(form.get("serv")) && gmt.parse(r[3]).getTime() >= since) {
						json.append(json.length() == 0 ? "[" : ",").append("{\"id\":").append(r[0])
								.append(",\"user\":\"").append(escape(r[1])).append("\",\"boss\":\"")
								.append(escape(r[2])).append("\",\"temps\":\"").append(r[3])
								.append("\",\"serveur\":\"").append(escape(r[4])).append("\"}");
					}
				}
				answer = json.length() == 0 ? "null" : json.append("]").toString();
			}
		} catch (ParseException | RuntimeException e) {
			answer = "error: " + e;
		}
		return answer.getBytes(StandardCharsets.ISO_8859_1);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.ISO_8859_1),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1) : "");
			}
		}
		return values;
	}
}
