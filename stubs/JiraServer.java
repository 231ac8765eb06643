/*
 * Stand-in for a Jira Server with the Xray, TM4J (Zephyr Scale) and AIO Tests apps, for the result updates of
 * Jira Xray (JiraServerXRAYTestManagementHandler), Jira TM4J (JiraServerTM4JTestManagementHandler) and AIO Tests
 * (AIOTestManagementHandler, with the Jira issues it creates for failures).
 *
 *   java stubs/JiraServer.java <port, 0 for any free one> <store file>
 *
 * The store file holds the users, access tokens and the Jira data, one a line: "type; field=value; ...", e.g.
 * "user; name=jira; password=secret" (logs in a session), "token; value=abc" (a personal access token, sent as
 * "Authorization: Bearer abc"), "issue; key=DM-1; summary=Login" (a Jira issue, e.g. an Xray test or test
 * execution), "testrun; id=11; testKey=DM-1; testExecKey=DM-9; status=TODO" (an Xray test run),
 * "testcase; key=DM-T1; name=Login" and "cycle-item; testRunKey=DM-C1; testCaseKey=DM-T1; status=Not Executed"
 * (a TM4J test case in a test cycle), "testcase; key=DM-TC-1; title=Login; project=DM; cycle=DM-CY-1" (an AIO
 * test case of the project's test cycle). What it receives is appended the same way: changed test runs and
 * cycle items (a later line with the same key wins), TM4J "testresult" lines, AIO "testrun" lines, "attachment"
 * lines (the bytes go to "<store file>.files") and "issue" lines for the Jira issues it creates.
 * Served: POST /rest/auth/1/session; Jira: GET /rest/api/2/issue/{key}, POST /rest/api/2/issue,
 * POST /rest/api/2/issue/{key}/attachments; Xray: GET /rest/raven/latest/api/testexec/{key}/test,
 * GET .../api/test/{key}/testruns, GET .../api/testrun/{id}/status, PUT .../api/testrun/{id};
 * TM4J: GET /rest/atm/1.0/testrun/{key}, GET /rest/atm/1.0/testcase/{key},
 * PUT /rest/atm/1.0/testrun/{key}/testcase/{key}/testresult, POST /rest/atm/1.0/testresult/{id}/attachments;
 * AIO Tests, under /rest/aio-tcms-api/1.0: GET project/{p}/testcycle/{c}/testcase,
 * POST project/{p}/testcycle/{c}/testcase/{t}/testrun, POST project/{p}/testcycle/{c}/testrun/{id}/attachment.
 * Prints "listening on <port>" when ready.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiraServer {

	private static final String AIO = "/rest/aio-tcms-api/1.0/project/([^/]+)/testcycle/([^/]+)";

	private static Path store;
	/** Type to the records of that type, in store order; a record replaces an earlier one with the same key. */
	private static final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws Exception {
		store = Path.of(args[1]);
		for (String line : Files.readAllLines(store)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				hold(parse(line));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/rest/", JiraServer::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			// Jira's servlet container treats a doubled slash as one.
			String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceAll("(.)/$", "$1");
			String route = exchange.getRequestMethod() + " " + path;
			Matcher m;
			if (route.equals("POST /rest/auth/1/session")) {
				login(exchange);
			} else if (!sessions.contains(String.valueOf(cookie(exchange, "JSESSIONID"))) && find("token", "value",
					String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "")).isEmpty()) {
				// Only a session cookie from the login route or a bearer token listed in the store
				// file gets past this check. Jira Server also accepts HTTP Basic credentials on
				// its REST API, but here a Basic Authorization header gets 401.
				send(exchange, 401, error("You are not authenticated. Authentication required to perform this operation."));
			} else if ((m = match("GET /rest/raven/latest/api/testexec/([^/]+)/test", route)) != null) {
				issue(m.group(1));
				List<Object> tests = new ArrayList<>();
				for (Map<String, String> run : find("testrun", "testExecKey", m.group(1))) {
					Map<String, Object> test = new LinkedHashMap<>();
					test.put("id", number(issue(run.get("testKey")).getOrDefault("id", run.get("id"))));
					test.put("key", run.get("testKey"));
					test.put("status", run.get("status"));
					tests.add(test);
				}
				send(exchange, 200, tests);
			} else if ((m = match("GET /rest/raven/latest/api/test/([^/]+)/testruns", route)) != null) {
				issue(m.group(1));
				send(exchange, 200, json(find("testrun", "testKey", m.group(1))));
			} else if ((m = match("GET /rest/raven/latest/api/testrun/(\\d+)/status", route)) != null) {
				byte[] status = one("testrun", "id", m.group(1)).get("status").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/plain");
				exchange.sendResponseHeaders(200, status.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(status);
				}
				System.out.println(route + " -> 200");
			} else if ((m = match("PUT /rest/raven/latest/api/testrun/(\\d+)", route)) != null) {
				Map<String, String> run = new LinkedHashMap<>(one("testrun", "id", m.group(1)));
				Object status = ((Map<?, ?>) new Json(body(exchange)).value()).get("status");
				if (status == null) {
					send(exchange, 400, error("No status given"));
					return;
				}
				run.put("status", status.toString());
				keep(run);
				send(exchange, 200, json(run));
			} else if ((m = match("GET /rest/api/2/issue/([^/]+)", route)) != null) {
				Map<String, String> issue = issue(m.group(1));
				Map<String, Object> fields = new LinkedHashMap<>();
				// Only the summary goes into fields, and the id is an empty string when the record
				// has none. Jira returns every field of the issue, a self link and a numeric
				// string id.
				fields.put("summary", issue.get("summary"));
				Map<String, Object> answer = new LinkedHashMap<>();
				answer.put("id", issue.getOrDefault("id", ""));
				answer.put("key", issue.get("key"));
				answer.put("fields", fields);
				send(exchange, 200, answer);
			} else if ((m = match("POST /rest/api/2/issue/([^/]+)/attachments", route)) != null) {
				issue(m.group(1));
				send(exchange, 200, List.of(json(attach(exchange, "issue", m.group(1)))));
			} else if ((m = match("GET /rest/atm/1.0/testrun/([^/]+)", route)) != null) {
				List<Map<String, String>> items = find("cycle-item", "testRunKey", m.group(1));
				if (items.isEmpty()) {
					throw new Failure(404, "Test run " + m.group(1) + " not found");
				}
				Map<String, Object> answer = new LinkedHashMap<>();
				answer.put("key", m.group(1));
				answer.put("items", json(items));
				send(exchange, 200, answer);
			} else if ((m = match("GET /rest/atm/1.0/testcase/([^/]+)", route)) != null) {
				send(exchange, 200, json(one("testcase", "key", m.group(1))));
			} else if ((m = match("PUT /rest/atm/1.0/testrun/([^/]+)/testcase/([^/]+)/testresult", route)) != null) {
				Map<String, String> item = null;
				for (Map<String, String> candidate : find("cycle-item", "testRunKey", m.group(1))) {
					if (candidate.get("testCaseKey").equals(m.group(2))) {
						item = new LinkedHashMap<>(candidate);
					}
				}
				Object status = ((Map<?, ?>) new Json(body(exchange)).value()).get("status");
				if (item == null || status == null) {
					send(exchange, item == null ? 404 : 400, error("No test case " + m.group(2) + " in test run "
							+ m.group(1) + ", or no status"));
					return;
				}
				item.put("status", status.toString());
				keep(item);
				Map<String, String> result = record("testresult", nextId());
				result.put("testRunKey", m.group(1));
				result.put("testCaseKey", m.group(2));
				result.put("status", status.toString());
				keep(result);
				send(exchange, 200, Map.of("id", number(result.get("id"))));
			} else if ((m = match("POST /rest/atm/1.0/testresult/(\\d+)/attachments", route)) != null) {
				one("testresult", "id", m.group(1));
				send(exchange, 201, Map.of("id", number(attach(exchange, "testresult", m.group(1)).get("id"))));
			} else if ((m = match("GET " + AIO + "/testcase", route)) != null) {
				List<Object> items = json(cases(m.group(1), m.group(2)));
				Map<String, Object> answer = new LinkedHashMap<>();
				answer.put("startAt", 0L);
				answer.put("total", (long) items.size());
				answer.put("isLast", true);
				answer.put("items", items);
				send(exchange, 200, answer);
			} else if ((m = match("POST " + AIO + "/testcase/([^/]+)/testrun", route)) != null) {
				Map<String, String> testCase = null;
				for (Map<String, String> candidate : cases(m.group(1), m.group(2))) {
					if (candidate.get("key").equals(m.group(3))) {
						testCase = candidate;
					}
				}
				if (testCase == null) {
					throw new Failure(404, "Test case " + m.group(3) + " is not in test cycle " + m.group(2));
				}
				Map<?, ?> run = (Map<?, ?>) new Json(body(exchange)).value();
				if (run.get("testRunStatus") == null) {
					throw new Failure(400, "testRunStatus is required");
				}
				Map<String, String> testRun = record("testrun", nextId());
				testRun.put("project", m.group(1));
				testRun.put("cycle", m.group(2));
				testRun.put("testCaseKey", m.group(3));
				run.forEach((k, v) -> testRun.put(String.valueOf(k), Json.write(v).replaceAll("^\"|\"$", "")));
				keep(testRun);
				send(exchange, 200, Map.of("ID", number(testRun.get("id"))));
			} else if ((m = match("POST " + AIO + "/testrun/(\\d+)/attachment", route)) != null) {
				one("testrun", "id", m.group(3));
				send(exchange, 200, json(attach(exchange, "testrun", m.group(3))));
			} else if (route.equals("POST /rest/api/2/issue")) {
				Object fields = field(new Json(body(exchange)).value(), "fields");
				Object project = field(field(fields, "project"), "key");
				if (project == null || field(fields, "summary") == null) {
					throw new Failure(400, "project and summary are required");
				}
				Map<String, String> issue = record("issue", nextId());
				// The key number is the count of issues already stored for the project plus one.
				// For example, with DM-1 and DM-5 stored the next key is DM-3. Jira instead takes
				// the next value of a per-project counter and rejects an unknown project with 400;
				// the project is not checked here.
				issue.put("key", project + "-" + (issues(project.toString()) + 1));
				issue.put("project", project.toString());
				issue.put("summary", field(fields, "summary").toString());
				issue.put("issuetype", String.valueOf(field(field(fields, "issuetype"), "name")));
				issue.put("description", String.valueOf(field(fields, "description")));
				keep(issue);
				Map<String, Object> answer = new LinkedHashMap<>();
				// The answer holds only id and key, without the self link Jira adds to a created
				// issue.
				answer.put("id", issue.get("id"));
				answer.put("key", issue.get("key"));
				send(exchange, 201, answer);
			} else {
				send(exchange, 404, error("No such resource: " + route));
			}
		} catch (Failure e) {
			send(exchange, e.status, error(e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, error(String.valueOf(e.getMessage())));
		}
	}

	/** The member of a JSON object, or null. */
	private static Object field(Object object, String name) {
		return object instanceof Map ? ((Map<?, ?>) object).get(name) : null;
	}

	/** The test cases of the project's test cycle. */
	private static List<Map<String, String>> cases(String project, String cycle) throws Failure {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> testCase : find("testcase", "cycle", cycle)) {
			if (project.equals(testCase.get("project"))) {
				found.add(testCase);
			}
		}
		if (found.isEmpty()) {
			throw new Failure(404, "No test cycle " + cycle + " in project " + project);
		}
		return found;
	}

	/** The number of issues of the project. */
	private static int issues(String project) {
		int count = 0;
		for (Map<String, String> issue : find("issue", null, null)) {
			count += issue.get("key").startsWith(project + "-") ? 1 : 0;
		}
		return count;
	}

	/** An answer other than success: its status and message. */
	private static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static void login(HttpExchange exchange) throws IOException {
		Map<?, ?> credentials = (Map<?, ?>) new Json(body(exchange)).value();
		for (Map<String, String> user : find("user", null, null)) {
			if (user.get("name").equals(credentials.get("username")) && user.get("password").equals(credentials.get("password"))) {
				String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				sessions.add(session);
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
				Map<String, Object> cookie = new LinkedHashMap<>();
				cookie.put("name", "JSESSIONID");
				cookie.put("value", session);
				// The answer carries only the session object, without the loginInfo object that
				// Jira also returns.
				send(exchange, 200, Map.of("session", cookie));
				return;
			}
		}
		send(exchange, 401, error("Login failed"));
	}

	/** Keeps a multipart upload's file part. */
	private static Map<String, String> attach(HttpExchange exchange, String parentType, String parent) throws Exception {
		if (!"nocheck".equals(exchange.getRequestHeaders().getFirst("X-Atlassian-Token"))) {
			throw new Failure(403, "XSRF check failed");
		}
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
			throw new Failure(415, "Not multipart/form-data");
		}
		// ISO-8859-1 keeps every byte as one char, so the file part comes back unchanged.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		// Only the first part named file is stored, and the caller gets a one-element list. Jira
		// stores every file part of the upload and lists them all.
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
			if (file.find()) {
				byte[] content = part.substring(headerEnd + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1);
				Map<String, String> attachment = record("attachment", nextId());
				attachment.put(parentType, parent);
				attachment.put("filename", file.group(1));
				attachment.put("size", String.valueOf(content.length));
				Path files = Path.of(store + ".files");
				Files.createDirectories(files);
				Files.write(files.resolve(attachment.get("id") + "-" + Path.of(file.group(1)).getFileName()), content);
				keep(attachment);
				return attachment;
			}
		}
		throw new Failure(400, "No part named file");
	}

	private static Matcher match(String pattern, String route) {
		Matcher m = Pattern.compile(pattern).matcher(route);
		return m.matches() ? m : null;
	}

	private static Map<String, String> issue(String key) throws Failure {
		return one("issue", "key", key);
	}

	private static Map<String, String> one(String type, String field, String value) throws Failure {
		List<Map<String, String>> found = find(type, field, value);
		if (found.isEmpty()) {
			throw new Failure(404, "No " + type + " with " + field + " " + value);
		}
		return found.get(0);
	}

	/** The records of the type whose field has the value (all of them when field is null). */
	private static List<Map<String, String>> find(String type, String field, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : records.getOrDefault(type, List.of())) {
			if (field == null || value.equals(record.get(field))) {
				found.add(record);
			}
		}
		return found;
	}

	private static String nextId() {
		int max = 0;
		for (List<Map<String, String>> list : records.values()) {
			for (Map<String, String> record : list) {
				if (record.getOrDefault("id", "").matches("\\d+")) {
					max = Math.max(max, Integer.parseInt(record.get("id")));
				}
			}
		}
		return String.valueOf(max + 1);
	}

	private static Map<String, String> record(String type, String id) {
		Map<String, String> record = new LinkedHashMap<>();
		record.put("type", type);
		record.put("id", id);
		return record;
	}

	/** The key of a record: its id, key (with its test cycle, if any), name, value, or test run and test case keys. */
	private static String key(Map<String, String> record) {
		for (String field : List.of("id", "key", "name", "value")) {
			if (record.containsKey(field)) {
				return record.get(field) + (field.equals("key") && record.containsKey("cycle") ? "/" + record.get("cycle") : "");
			}
		}
		return record.get("testRunKey") + "/" + record.get("testCaseKey");
	}

	private static void hold(Map<String, String> record) {
		List<Map<String, String>> list = records.computeIfAbsent(record.get("type"), t -> new ArrayList<>());
		for (int i = 0; i < list.size(); i++) {
			if (key(list.get(i)).equals(key(record))) {
				list.set(i, record);
				return;
			}
		}
		list.add(record);
	}

	/** Holds the record and appends it to the store file. */
	private static void keep(Map<String, String> record) throws IOException {
		hold(record);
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

	/** A record as a JSON object: without its type, ids as numbers. */
	private static Map<String, Object> json(Map<String, String> record) {
		Map<String, Object> object = new LinkedHashMap<>();
		record.forEach((k, v) -> {
			if (!k.equals("type")) {
				object.put(k, k.equals("id") ? number(v) : v);
			}
		});
		return object;
	}

	private static List<Object> json(List<Map<String, String>> list) {
		List<Object> array = new ArrayList<>();
		list.forEach(record -> array.add(json(record)));
		return array;
	}

	private static Object number(String text) {
		return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
	}

	/**
	 * Jira error bodies also carry an errors object of per-field messages. This stub sends only
	 * errorMessages.
	 */
	private static Map<String, Object> error(String message) {
		return Map.of("errorMessages", List.of(message));
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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

	private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Just enough JSON: objects, arrays, strings, numbers, true, false and null. */
	private static class Json {
		private final String text;
		private int pos;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skip();
			char c = text.charAt(pos);
			if (c == '{') {
				Map<String, Object> object = new LinkedHashMap<>();
				pos++;
				while (next() != '}') {
					String name = (String) value();
					next();
					pos++;
					object.put(name, value());
					if (next() == ',') {
						pos++;
					}
				}
				pos++;
				return object;
			}
			if (c == '[') {
				List<Object> array = new ArrayList<>();
				pos++;
				while (next() != ']') {
					array.add(value());
					if (next() == ',') {
						pos++;
					}
				}
				pos++;
				return array;
			}
			if (c == '"') {
				StringBuilder s = new StringBuilder();
				for (pos++; text.charAt(pos) != '"'; pos++) {
					char ch = text.charAt(pos);
					if (ch == '\\') {
						ch = text.charAt(++pos);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
							pos += 4;
						} else {
							ch = "\"\\/bfnrt".indexOf(ch) < 3 ? ch : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
						}
					}
					s.append(ch);
				}
				pos++;
				return s.toString();
			}
			int start = pos;
			while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
			String word = text.substring(start, pos);
			return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word)
					: word.matches("-?\\d+") ? (Object) Long.valueOf(word) : Double.valueOf(word);
		}

		private char next() {
			skip();
			return text.charAt(pos);
		}

		private void skip() {
			while (Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		static String write(Object value) {
			if (value == null) {
				return "null";
			}
			if (value instanceof Map) {
				StringBuilder s = new StringBuilder("{");
				((Map<?, ?>) value).forEach((k, v) -> s.append(s.length() > 1 ? "," : "").append(write(String.valueOf(k)))
						.append(':').append(write(v)));
				return s.append('}').toString();
			}
			if (value instanceof List) {
				StringBuilder s = new StringBuilder("[");
				((List<?>) value).forEach(v -> s.append(s.length() > 1 ? "," : "").append(write(v)));
				return s.append(']').toString();
			}
			if (value instanceof Number || value instanceof Boolean) {
				return value.toString();
			}
			StringBuilder s = new StringBuilder("\"");
			for (char c : value.toString().toCharArray()) {
				s.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return s.append('"').toString();
		}
	}
}
