import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the "Reporting" REST server that DBReports records runs at (LOCAL_DB_DETAILS=DB or
 * -ReportsDestination DB; CTAD.properties REPORT_SERVER = its address).
 *
 * Usage: java stubs/ReportServer.java <port, 0 for any free one> <upload folder>
 *
 * Serves under /Reporting/reports/ the calls DBReports makes: the upload folder, saving and
 * updating runs and test cases (it assigns their ids), the reusable list of a test case, test
 * steps with or without attachments (the files go to <upload folder>/<UUID>/), and deleting the
 * steps of a test case. It keeps all of it in memory and shows it at /ReportDashboard_New, the page
 * View Reports opens in DB mode. Listens on 127.0.0.1 and prints its address once ready.
 */
public class ReportServer {

	private static final String API = "/Reporting/reports/";

	private final Path uploadFolder;
	private final Map<Integer, Map<String, Object>> runs = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Object>> testCases = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Object>> testSteps = new LinkedHashMap<>();
	private int lastId = 0;

	ReportServer(Path uploadFolder) {
		this.uploadFolder = uploadFolder.toAbsolutePath();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: java stubs/ReportServer.java <port, 0 for any free one> <upload folder>");
			System.exit(2);
		}
		ReportServer reports = new ReportServer(Path.of(args[1]));
		Files.createDirectories(reports.uploadFolder);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try {
				reports.handle(exchange);
			} catch (RuntimeException | IOException e) {
				reply(exchange, 500, "text/plain", String.valueOf(e));
			}
		});
		server.start();
		System.out.println("ReportServer listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		// DBReports appends "/Reporting/..." to REPORT_SERVER, which may end with "/": double
		// slashes are collapsed in the raw path ("//Reporting" would parse as a host name).
		String path = exchange.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/+", "/");
		String route = exchange.getRequestMethod() + " " + (path.startsWith(API) ? path.substring(API.length()) : path);
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (route.equals("GET server/fileUpload")) {
			reply(exchange, 200, "text/plain", uploadFolder + "/");
		} else if (route.equals("POST save/run")) {
			reply(exchange, 200, "application/json", String.valueOf(save(runs, "runId", json(body))));
		} else if (route.equals("POST save/testcase")) {
			reply(exchange, 200, "application/json", String.valueOf(save(testCases, "testid", json(body))));
		} else if (route.equals("PUT update/run")) {
			update(exchange, runs, "runId", json(body));
		} else if (route.equals("PUT update/testcase")) {
			update(exchange, testCases, "testid", json(body));
		} else if (route.equals("PUT update/testcase/reusable")) {
			// Only the list: the other fields of the body are left at 0 or null.
			Map<String, Object> testCase = json(body);
			testCase.keySet().retainAll(List.of("testid", "reusable"));
			update(exchange, testCases, "testid", testCase);
		} else if (route.equals("POST save/teststep")) {
			reply(exchange, 200, "application/json", "[" + save(testSteps, "testStepId", json(body)) + "]");
		} else if (route.equals("POST save/teststep/screenshot") || route.equals("POST save/teststep/screenshot_html")) {
			reply(exchange, 200, "application/json", "[" + saveWithFiles(exchange, body) + "]");
		} else if (route.startsWith("DELETE delete/testcase/")) {
			Object testCaseId = Integer.valueOf(route.substring(route.lastIndexOf('/') + 1));
			testSteps.values().removeIf(step -> testCaseId.equals(step.get("testCaseId")));
			reply(exchange, 204, null, "");
		} else if (route.equals("GET /ReportDashboard_New")) {
			reply(exchange, 200, "text/html; charset=UTF-8", dashboard());
		} else {
			reply(exchange, 404, "text/plain", "No route " + route);
		}
	}

	/** Keeps a new record under the next id, which it also gets as idField. */
	private int save(Map<Integer, Map<String, Object>> table, String idField, Map<String, Object> record) {
		record.put(idField, ++lastId);
		table.put(lastId, record);
		return lastId;
	}

	/** Sets the given fields of a kept record; null fields leave the kept values. */
	private void update(HttpExchange exchange, Map<Integer, Map<String, Object>> table, String idField, Map<String, Object> fields)
			throws IOException {
		Map<String, Object> record = table.get(fields.get(idField));
		if (record == null) {
			reply(exchange, 404, "text/plain", "No record " + idField + "=" + fields.get(idField));
			return;
		}
		fields.forEach((name, value) -> {
			if (value != null) {
				record.put(name, value);
			}
		});
		reply(exchange, 200, null, "");
	}

	/** A step posted as multipart: its files ("files"), the step as JSON ("testStep") and the user's "UUID". */
	private int saveWithFiles(HttpExchange exchange, byte[] body) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Object> step = new LinkedHashMap<>();
		String uuid = "";
		Map<String, byte[]> files = new LinkedHashMap<>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				files.put(fileName, content);
			} else if ("testStep".equals(name)) {
				step = json(content);
			} else if ("UUID".equals(name)) {
				uuid = new String(content, StandardCharsets.UTF_8);
			}
			start = next;
		}
		Path folder = uploadFolder.resolve(uuid);
		Files.createDirectories(folder);
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			Files.write(folder.resolve(Path.of(file.getKey()).getFileName()), file.getValue());
		}
		step.put("userUUID", uuid);
		return save(testSteps, "testStepId", step);
	}

	private static String attribute(String headers, String name) {
		Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The runs, newest first, each with its test cases and their steps; tables with ids "run-N",
	 * "testcase-N" and "step-N", one row per field (cell class = field name).
	 */
	private String dashboard() {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Report Dashboard</title></head><body>\n");
		List<Integer> runIds = new ArrayList<>(runs.keySet());
		Collections.reverse(runIds);
		for (Integer runId : runIds) {
			html.append("<h2>Run ").append(runId).append("</h2>\n").append(table("run-" + runId, runs.get(runId)));
			for (Map<String, Object> testCase : testCases.values()) {
				if (runId.equals(testCase.get("runId"))) {
					Object testCaseId = testCase.get("testid");
					html.append("<h3>Test case ").append(testCaseId).append("</h3>\n").append(table("testcase-" + testCaseId, testCase));
					for (Map<String, Object> step : testSteps.values()) {
						if (testCaseId.equals(step.get("testCaseId"))) {
							html.append(table("step-" + step.get("testStepId"), step));
						}
					}
				}
			}
		}
		return html.append("</body></html>\n").toString();
	}

	private static String table(String id, Map<String, Object> record) {
		StringBuilder html = new StringBuilder("<table id=\"" + id + "\" border=\"1\">\n");
		record.forEach((name, value) -> html.append("<tr><th>").append(escape(name)).append("</th><td class=\"").append(escape(name)).append("\">")
				.append(escape(text(name, value))).append("</td></tr>\n"));
		return html.append("</table>\n").toString();
	}

	/** Times sent as milliseconds are shown as dates; attachments as their files. */
	private static String text(String name, Object value) {
		if (value instanceof Number && name.endsWith("Time")) {
			return new Date(((Number) value).longValue()).toString();
		}
		if (value instanceof List) {
			StringBuilder files = new StringBuilder();
			for (Object item : (List<?>) value) {
				files.append(item instanceof Map ? ((Map<?, ?>) item).get("filePath") + "/" + ((Map<?, ?>) item).get("fileName") : item).append(" ");
			}
			return files.toString().trim();
		}
		return String.valueOf(value);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(byte[] body) {
		return (Map<String, Object>) new Json(new String(body, StandardCharsets.UTF_8)).value();
	}

	/** Reads the JSON that Jackson and Gson write: objects, arrays, strings, numbers, true, false, null. */
	private static class Json {
		private final String text;
		private int at = 0;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skipSpace();
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> object = new LinkedHashMap<>();
				at++;
				while (next() != '}') {
					String name = (String) value();
					next();
					at++; // ':'
					object.put(name, value());
					if (next() == ',') {
						at++;
					}
				}
				at++;
				return object;
			}
			if (c == '[') {
				List<Object> array = new ArrayList<>();
				at++;
				while (next() != ']') {
					array.add(value());
					if (next() == ',') {
						at++;
					}
				}
				at++;
				return array;
			}
			if (c == '"') {
				StringBuilder string = new StringBuilder();
				for (at++; text.charAt(at) != '"'; at++) {
					char s = text.charAt(at);
					if (s == '\\') {
						s = text.charAt(++at);
						switch (s) {
						case 'n': s = '\n'; break;
						case 't': s = '\t'; break;
						case 'r': s = '\r'; break;
						case 'b': s = '\b'; break;
						case 'f': s = '\f'; break;
						case 'u': s = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16); at += 4; break;
						default: break;
						}
					}
					string.append(s);
				}
				at++;
				return string.toString();
			}
			int start = at;
			while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			String word = text.substring(start, at);
			if (word.equals("null")) {
				return null;
			}
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			}
			if (word.contains(".") || word.contains("e") || word.contains("E")) {
				return Double.valueOf(word);
			}
			long number = Long.parseLong(word);
			return number == (int) number ? (Object) Integer.valueOf((int) number) : (Object) Long.valueOf(number);
		}

		private char next() {
			skipSpace();
			return text.charAt(at);
		}

		private void skipSpace() {
			while (Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}
	}
}
