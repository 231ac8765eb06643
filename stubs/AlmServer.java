/*
 * Stand-in for an HP ALM / Quality Center server (its REST API under /qcbin), for the result update
 * of HP ALM (ALMResultUpdateUtils through RestConnector and ALMSession).
 *
 *   java stubs/AlmServer.java <port, 0 for any free one> <store file>
 *
 * The store file holds the users, projects and entities, one a line: "type; field=value; ...",
 * e.g. "user; name=alm; password=secret", "project; domain=DEFAULT; name=Demo",
 * "test-set-folder; id=1; name=Lab; parent-id=0", "test-set; id=2; name=Set1; parent-id=1",
 * "test; id=3; name=Login", "test-instance; id=4; cycle-id=2; test-id=3; test-config-id=5".
 * Runs and attachments it receives, logins and logouts are appended to it the same way; the bytes of an
 * attachment go to "<store file>.files". Served, under /qcbin: GET authentication-point/authenticate
 * (Basic), POST rest/site-session, GET authentication-point/logout, GET rest/domains/{d}/projects/{p}/
 * {test-set-folders|test-sets|tests|test-instances}?query={field[value];...}, POST .../runs and
 * POST .../runs/{id}/attachments (multipart). Prints "listening on <port>" when ready.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlmServer {

	private static final Pattern ENTITIES = Pattern
			.compile("/qcbin/rest/domains/([^/]+)/projects/([^/]+)/([a-z-]+)/?");
	private static final Pattern ATTACHMENTS = Pattern
			.compile("/qcbin/rest/domains/([^/]+)/projects/([^/]+)/runs/(\\d+)/attachments/?");
	private static final List<String> QUERIED = List.of("test-set-folders", "test-sets", "tests", "test-instances");

	private static Path store;
	private static final List<Map<String, String>> records = new ArrayList<>();
	/** LWSSO token to user name, for the logged-in users. */
	private static final Map<String, String> tokens = new ConcurrentHashMap<>();
	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws Exception {
		store = Path.of(args[1]);
		for (String line : Files.readAllLines(store)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				records.add(parse(line));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/qcbin/", AlmServer::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			Matcher entities = ENTITIES.matcher(path);
			Matcher attachments = ATTACHMENTS.matcher(path);
			if (method.equals("GET") && path.equals("/qcbin/authentication-point/authenticate")) {
				authenticate(exchange);
			} else if (method.equals("GET") && path.equals("/qcbin/authentication-point/logout")) {
				String user = tokens.remove(String.valueOf(cookie(exchange, "LWSSO_COOKIE_KEY")));
				sessions.remove(String.valueOf(cookie(exchange, "QCSession")));
				if (user != null) {
					keep(record("logout", "user", user));
				}
				exchange.getResponseHeaders().add("Set-Cookie", "LWSSO_COOKIE_KEY=; Path=/qcbin; Max-Age=0");
				exchange.getResponseHeaders().add("Set-Cookie", "QCSession=; Path=/qcbin; Max-Age=0");
				send(exchange, 200, "");
			} else if (!tokens.containsKey(String.valueOf(cookie(exchange, "LWSSO_COOKIE_KEY")))) {
				send(exchange, 401, "<QCRestException><Id>qccore.session-has-expired</Id></QCRestException>");
			} else if (method.equals("POST") && path.equals("/qcbin/rest/site-session")) {
				String session = UUID.randomUUID().toString();
				sessions.add(session);
				exchange.getResponseHeaders().add("Set-Cookie", "QCSession=" + session + "; Path=/qcbin");
				exchange.getResponseHeaders().add("Set-Cookie", "XSRF-TOKEN=" + UUID.randomUUID() + "; Path=/qcbin");
				send(exchange, 201, "");
			} else if (!sessions.contains(String.valueOf(cookie(exchange, "QCSession")))) {
				send(exchange, 401, "<QCRestException><Id>qccore.no-site-session</Id></QCRestException>");
			} else if (attachments.matches() && method.equals("POST")) {
				if (project(attachments.group(1), attachments.group(2))) {
					attach(exchange, attachments.group(3));
				} else {
					send(exchange, 404, "");
				}
			} else if (entities.matches() && project(entities.group(1), entities.group(2))) {
				String collection = entities.group(3);
				if (method.equals("GET") && QUERIED.contains(collection)) {
					query(exchange, collection);
				} else if (method.equals("POST") && collection.equals("runs")) {
					createRun(exchange);
				} else {
					send(exchange, 405, "");
				}
			} else {
				send(exchange, 404, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "<QCRestException><Title>" + xml(String.valueOf(e.getMessage()))
					+ "</Title></QCRestException>");
		}
	}

	private static void authenticate(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
					StandardCharsets.UTF_8).split(":", 2);
			for (Map<String, String> user : find("user")) {
				if (credentials.length == 2 && credentials[0].equals(user.get("name"))
						&& credentials[1].equals(user.get("password"))) {
					String token = UUID.randomUUID().toString();
					tokens.put(token, credentials[0]);
					keep(record("login", "user", credentials[0]));
					exchange.getResponseHeaders().add("Set-Cookie", "LWSSO_COOKIE_KEY=" + token + "; Path=/qcbin");
					send(exchange, 200, "");
					return;
				}
			}
		}
		exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ALM\"");
		send(exchange, 401, "");
	}

	/** Entities of the collection whose fields equal every condition of query={a[x];b[y]}. */
	private static void query(HttpExchange exchange, String collection) throws IOException {
		Map<String, String> conditions = new LinkedHashMap<>();
		String rawQuery = exchange.getRequestURI().getQuery();
		if (rawQuery != null && rawQuery.startsWith("query=")) {
			String query = rawQuery.substring(6).trim().replaceAll("^\\{|\\}$", "");
			for (String condition : query.split(";")) {
				Matcher m = Pattern.compile("\\s*([a-z-]+)\\s*\\[(.*)\\]\\s*").matcher(condition);
				if (!m.matches()) {
					send(exchange, 400, "<QCRestException><Title>Bad query</Title></QCRestException>");
					return;
				}
				conditions.put(m.group(1), m.group(2).replaceAll("^[\"']|[\"']$", ""));
			}
		}
		String type = collection.substring(0, collection.length() - 1);
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> entity : find(type)) {
			// Each condition here must equal the field exactly. ALM's own query language also
			// accepts operators such as >, <, OR and NOT, and * wildcards, which this stub treats
			// as literal text.
			if (conditions.entrySet().stream().allMatch(c -> c.getValue().equals(entity.get(c.getKey())))) {
				found.add(entity);
			}
		}
		StringBuilder body = new StringBuilder("<Entities TotalResults=\"" + found.size() + "\">");
		for (Map<String, String> entity : found) {
			body.append(entityXml(entity));
		}
		send(exchange, 200, body.append("</Entities>").toString());
	}

	private static void createRun(HttpExchange exchange) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
		Map<String, String> run = record("run", "id", String.valueOf(nextId()));
		NodeList fields = doc.getElementsByTagName("Field");
		for (int i = 0; i < fields.getLength(); i++) {
			Element field = (Element) fields.item(i);
			if (!field.getAttribute("Name").equals("id")) {
				run.put(field.getAttribute("Name"), field.getTextContent().trim());
			}
		}
		if (find("test-instance").stream().noneMatch(i -> i.get("id").equals(run.get("testcycl-id")))) {
			send(exchange, 404, "<QCRestException><Title>No test instance " + xml(String.valueOf(run.get("testcycl-id")))
					+ "</Title></QCRestException>");
			return;
		}
		keep(run);
		exchange.getResponseHeaders().add("Location", url(exchange) + "/" + run.get("id"));
		send(exchange, 201, entityXml(run));
	}

	private static void attach(HttpExchange exchange, String runId) throws IOException {
		if (find("run").stream().noneMatch(r -> r.get("id").equals(runId))) {
			send(exchange, 404, "");
			return;
		}
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		// Only multipart/form-data is accepted. ALM also takes a raw application/octet-stream body
		// with the file name in a Slug header, which this stub answers with 415.
		if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
			send(exchange, 415, "");
			return;
		}
		// ISO-8859-1 keeps every byte as one char, so the file part comes back unchanged.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new LinkedHashMap<>();
		String fileName = null;
		byte[] content = null;
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String value = part.substring(headerEnd + 4).replaceAll("\r\n$", "");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				fileName = file.group(1);
				content = value.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name.find()) {
				fields.put(name.group(1), value.trim());
			}
		}
		if (fileName == null) {
			send(exchange, 400, "<QCRestException><Title>No file</Title></QCRestException>");
			return;
		}
		String name = fields.getOrDefault("filename", fileName);
		Map<String, String> attachment = record("attachment", "id", String.valueOf(nextId()));
		attachment.put("parent-type", "run");
		attachment.put("parent-id", runId);
		attachment.put("name", name);
		attachment.put("description", fields.getOrDefault("description", ""));
		attachment.put("file-size", String.valueOf(content.length));
		Path files = Path.of(store + ".files");
		Files.createDirectories(files);
		Files.write(files.resolve(attachment.get("id") + "-" + Path.of(name).getFileName()), content);
		keep(attachment);
		exchange.getResponseHeaders().add("Location", url(exchange) + "/" + name);
		send(exchange, 201, entityXml(attachment));
	}

	private static boolean project(String domain, String name) {
		return find("project").stream().anyMatch(p -> domain.equals(p.get("domain")) && name.equals(p.get("name")));
	}

	private static List<Map<String, String>> find(String type) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : records) {
			if (type.equals(record.get("type"))) {
				found.add(record);
			}
		}
		return found;
	}

	private static int nextId() {
		int max = 0;
		for (Map<String, String> record : records) {
			if (record.containsKey("id") && record.get("id").matches("\\d+")) {
				max = Math.max(max, Integer.parseInt(record.get("id")));
			}
		}
		return max + 1;
	}

	private static Map<String, String> record(String type, String key, String value) {
		Map<String, String> record = new LinkedHashMap<>();
		record.put("type", type);
		record.put(key, value);
		return record;
	}

	/** Holds the record and appends it to the store file. */
	private static void keep(Map<String, String> record) throws IOException {
		records.add(record);
		StringBuilder line = new StringBuilder(record.get("type"));
		record.forEach((k, v) -> {
			if (!k.equals("type")) {
				line.append("; ").append(k).append('=').append(v.replace(';', ',').replace('\n', ' '));
			}
		});
		Files.writeString(store, line.append('\n'), StandardOpenOption.APPEND);
	}

	private static Map<String, String> parse(String line) {
		String[] parts = line.split(";");
		Map<String, String> record = new LinkedHashMap<>();
		record.put("type", parts[0].trim());
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			record.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
		}
		return record;
	}

	private static String entityXml(Map<String, String> entity) {
		StringBuilder xml = new StringBuilder("<Entity Type=\"" + entity.get("type") + "\"><Fields>");
		entity.forEach((k, v) -> {
			if (!k.equals("type")) {
				xml.append("<Field Name=\"").append(k).append("\"><Value>").append(xml(v)).append("</Value></Field>");
			}
		});
		return xml.append("</Fields></Entity>").toString();
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String cookie(HttpExchange exchange, String name) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static String url(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
				.replaceAll("/$", "");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > 0) {
			exchange.getResponseHeaders().add("Content-Type", "application/xml");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
