/*
 * Stand-in for a TestLink server's XML-RPC API (lib/api/xmlrpc/v1/xmlrpc.php), for the result update
 * of TestLink (TestLinkUtils through testlink-java-api).
 *
 *   java stubs/TestLinkServer.java <port, 0 for any free one> <store file>
 *
 * The store file holds the developer keys and the TestLink data, one a line: "type; field=value; ...",
 * e.g. "devkey; key=abc", "testproject; id=1; name=Demo; prefix=DM",
 * "testplan; id=2; name=Regression; testproject_id=1", "build; id=3; name=B1; testplan_id=2",
 * "testsuite; id=4; name=Set1; parent_id=1", "testcase; id=5; name=Login; parent_id=4; testplan_id=2"
 * (a case of the suite, linked to the plan). The executions and attachments it receives are appended to it
 * the same way; the bytes of an attachment go to "<store file>.files". Served: POST
 * [/<folder>]/lib/api/xmlrpc/v1/xmlrpc.php with the methods tl.checkDevKey, tl.getProjects,
 * tl.getTestPlanByName, tl.getBuildsForTestPlan, tl.getTestSuitesForTestPlan, tl.getTestCasesForTestSuite,
 * tl.reportTCResult and tl.uploadExecutionAttachment. Prints "listening on <port>" when ready.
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers TestLink's XML-RPC calls from records held in one list, which is read once at start from
 * the store file's "type; field=value" lines; each execution and attachment it creates is appended
 * to that file as well. handle parses the methodCall body into Java values, and call checks the
 * developer key before it dispatches on the method name. The result, or an ApiError as [{code,
 * message}], is written back as an XML-RPC response, and any other failure gives an empty 500. New
 * ids are one above the largest numeric id held, and find hands out copies of the records without
 * their type field. Unlike a real TestLink server, it keeps no database: all of its data is the
 * store file's lines.
 */
public class TestLinkServer {

	private static Path store;
	private static final List<Map<String, String>> records = new ArrayList<>();

	/** A TestLink API error: answered as [{code, message}]. */
	private static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		store = Path.of(args[1]);
		for (String line : Files.readAllLines(store)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				records.add(parse(line));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", TestLinkServer::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.matches("(/[^/]+)?/lib/api/xmlrpc/v1/xmlrpc.php")) {
			send(exchange, 404, "");
			return;
		}
		if (!exchange.getRequestMethod().equals("POST")) {
			send(exchange, 405, "");
			return;
		}
		String methodName = "";
		Object result;
		try {
			Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
			methodName = child(call, "methodName").getTextContent().trim();
			Element params = child(call, "params");
			Element param = params == null ? null : child(params, "param");
			@SuppressWarnings("unchecked")
			Map<String, Object> args = param == null ? Map.of() : (Map<String, Object>) value(child(param, "value"));
			result = call(methodName, args);
		} catch (ApiError e) {
			Map<String, Object> error = new LinkedHashMap<>();
			error.put("code", e.code);
			error.put("message", e.getMessage());
			result = List.of(error);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "");
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><params><param>");
		write(xml, result);
		send(exchange, 200, xml.append("</param></params></methodResponse>").toString());
		System.out.println(methodName);
	}

	private static Object call(String method, Map<String, Object> args) throws Exception {
		String devKey = String.valueOf(args.get("devKey"));
		if (find("devkey").stream().noneMatch(k -> devKey.equals(k.get("key")))) {
			throw new ApiError(2000, "Can not authenticate client: invalid developer key");
		}
		switch (method) {
		case "tl.checkDevKey":
			return true;
		case "tl.getProjects":
			return find("testproject");
		case "tl.getTestPlanByName": {
			Map<String, String> project = one("testproject", "name", arg(args, "testprojectname"), 7011,
					"Test project not found");
			return List.of(one(match("testplan", "testproject_id", project.get("id")), "name", arg(args, "testplanname"),
					3033, "Test plan not found"));
		}
		case "tl.getBuildsForTestPlan":
			return match("build", "testplan_id", plan(args).get("id"));
		case "tl.getTestSuitesForTestPlan": {
			List<Map<String, String>> suites = new ArrayList<>();
			for (Map<String, String> testCase : match("testcase", "testplan_id", plan(args).get("id"))) {
				Map<String, String> suite = one("testsuite", "id", testCase.get("parent_id"), 8000, "Test suite not found");
				if (!suites.contains(suite)) {
					suites.add(suite);
				}
			}
			return suites;
		}
		case "tl.getTestCasesForTestSuite": {
			Map<String, String> suite = one("testsuite", "id", arg(args, "testsuiteid"), 8000, "Test suite not found");
			boolean deep = !"false".equals(String.valueOf(args.get("deep")));
			List<Map<String, String>> testCases = new ArrayList<>();
			casesOf(suite.get("id"), deep, testCases);
			return testCases;
		}
		case "tl.reportTCResult":
			return List.of(report(args));
		case "tl.uploadExecutionAttachment":
			return upload(args);
		default:
			throw new ApiError(3000, "The call to the xml-rpc client failed: unknown method " + method);
		}
	}

	private static Map<String, String> report(Map<String, Object> args) throws Exception {
		Map<String, String> testCase = one("testcase", "id", arg(args, "testcaseid"), 5000, "Test case not found");
		Map<String, String> plan = plan(args);
		if (!plan.get("id").equals(testCase.get("testplan_id"))) {
			throw new ApiError(3030, "Test case " + testCase.get("name") + " is not linked to test plan " + plan.get("name"));
		}
		List<Map<String, String>> builds = match("build", "testplan_id", plan.get("id"));
		Map<String, String> build = args.get("buildid") != null
				? one(builds, "id", String.valueOf(args.get("buildid")), 4000, "Build not found")
				: one(builds, "name", arg(args, "buildname"), 4000, "Build not found");
		String status = arg(args, "status");
		if (!List.of("p", "f", "b", "n").contains(status)) {
			throw new ApiError(6000, "Invalid status code " + status);
		}
		Map<String, String> execution = record("execution", nextId());
		execution.put("testcaseid", testCase.get("id"));
		execution.put("testplanid", plan.get("id"));
		execution.put("buildid", build.get("id"));
		execution.put("status", status);
		execution.put("notes", String.valueOf(args.getOrDefault("notes", "")));
		keep(execution);
		Map<String, String> response = new LinkedHashMap<>();
		response.put("status", "1");
		response.put("operation", "reportTCResult");
		response.put("overwrite", "0");
		response.put("message", "Success!");
		response.put("id", execution.get("id"));
		return response;
	}

	private static Map<String, String> upload(Map<String, Object> args) throws Exception {
		String executionId = arg(args, "executionid");
		one("execution", "id", executionId, 6004, "Execution not found");
		byte[] content = Base64.getMimeDecoder().decode(arg(args, "content"));
		Map<String, String> attachment = record("attachment", nextId());
		attachment.put("fk_id", executionId);
		attachment.put("fk_table", "executions");
		attachment.put("title", String.valueOf(args.getOrDefault("title", "")));
		attachment.put("description", String.valueOf(args.getOrDefault("description", "")));
		attachment.put("file_name", arg(args, "filename"));
		attachment.put("file_type", String.valueOf(args.getOrDefault("filetype", "")));
		attachment.put("file_size", String.valueOf(content.length));
		Path files = Path.of(store + ".files");
		Files.createDirectories(files);
		Files.write(files.resolve(attachment.get("id") + "-" + Path.of(attachment.get("file_name")).getFileName()), content);
		keep(attachment);
		return attachment;
	}

	private static Map<String, String> plan(Map<String, Object> args) throws ApiError {
		return one("testplan", "id", arg(args, "testplanid"), 3000, "Test plan not found");
	}

	private static void casesOf(String suiteId, boolean deep, List<Map<String, String>> testCases) {
		testCases.addAll(match("testcase", "parent_id", suiteId));
		if (deep) {
			for (Map<String, String> child : match("testsuite", "parent_id", suiteId)) {
				casesOf(child.get("id"), true, testCases);
			}
		}
	}

	private static String arg(Map<String, Object> args, String name) throws ApiError {
		Object value = args.get(name);
		if (value == null) {
			throw new ApiError(200, "Parameter " + name + " is required, but has not been provided");
		}
		return String.valueOf(value);
	}

	private static Map<String, String> one(String type, String field, String value, int code, String message)
			throws ApiError {
		return one(find(type), field, value, code, message);
	}

	/** The first of the records whose field has the value. */
	private static Map<String, String> one(List<Map<String, String>> list, String field, String value, int code,
			String message) throws ApiError {
		for (Map<String, String> record : list) {
			if (value.equals(record.get(field))) {
				return record;
			}
		}
		throw new ApiError(code, message + ": " + value);
	}

	private static List<Map<String, String>> match(String type, String field, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : find(type)) {
			if (value.equals(record.get(field))) {
				found.add(record);
			}
		}
		return found;
	}

	private static List<Map<String, String>> find(String type) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : records) {
			if (type.equals(record.get("type"))) {
				Map<String, String> copy = new LinkedHashMap<>(record);
				copy.remove("type");
				found.add(copy);
			}
		}
		return found;
	}

	private static String nextId() {
		int max = 0;
		for (Map<String, String> record : records) {
			if (record.containsKey("id") && record.get("id").matches("\\d+")) {
				max = Math.max(max, Integer.parseInt(record.get("id")));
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

	/** Holds the record and appends it to the store file; the answer leaves out its type. */
	private static void keep(Map<String, String> record) throws IOException {
		records.add(new LinkedHashMap<>(record));
		StringBuilder line = new StringBuilder(record.remove("type"));
		record.forEach((k, v) -> line.append("; ").append(k).append('=').append(v.replace(';', ',').replace('\n', ' ')));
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

	/** An XML-RPC value element as Java: String, Integer, Boolean, Double, Map or List. */
	private static Object value(Element value) {
		Element typed = null;
		for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				typed = (Element) n;
			}
		}
		if (typed == null) {
			return value.getTextContent();
		}
		String text = typed.getTextContent();
		switch (typed.getLocalName() != null ? typed.getLocalName() : typed.getTagName()) {
		case "int":
		case "i4":
		case "i8":
			return Integer.valueOf(text.trim());
		case "boolean":
			return text.trim().equals("1");
		case "double":
			return Double.valueOf(text.trim());
		case "nil":
			return null;
		case "struct": {
			Map<String, Object> struct = new LinkedHashMap<>();
			for (Node m = typed.getFirstChild(); m != null; m = m.getNextSibling()) {
				if (m instanceof Element) {
					struct.put(child((Element) m, "name").getTextContent(), value(child((Element) m, "value")));
				}
			}
			return struct;
		}
		case "array": {
			List<Object> array = new ArrayList<>();
			for (Node v = child(typed, "data").getFirstChild(); v != null; v = v.getNextSibling()) {
				if (v instanceof Element) {
					array.add(value((Element) v));
				}
			}
			return array;
		}
		default:
			return text;
		}
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static void write(StringBuilder xml, Object value) {
		xml.append("<value>");
		if (value instanceof Boolean) {
			xml.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
		} else if (value instanceof Integer) {
			xml.append("<int>").append(value).append("</int>");
		} else if (value instanceof Map) {
			xml.append("<struct>");
			((Map<?, ?>) value).forEach((k, v) -> {
				xml.append("<member><name>").append(escape(String.valueOf(k))).append("</name>");
				write(xml, v);
				xml.append("</member>");
			});
			xml.append("</struct>");
		} else if (value instanceof List) {
			xml.append("<array><data>");
			((List<?>) value).forEach(v -> write(xml, v));
			xml.append("</data></array>");
		} else {
			xml.append("<string>").append(escape(String.valueOf(value))).append("</string>");
		}
		xml.append("</value>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > 0) {
			exchange.getResponseHeaders().add("Content-Type", "text/xml");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
