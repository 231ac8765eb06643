/*
 * Runs CSV test cases of REST keywords through Magix_Server_Controller's batch entry against a JDK
 * HTTP server on a loopback port, then checks what the server received and what HtmlReporter
 * wrote. The server records each request in a shared list and answers by path with fixed bodies,
 * content types and statuses. Each test builds a fresh artefacts folder whose environment points
 * at the server and writes any payload files it needs. It then runs one suite and compares the
 * per-test-case status map, the recorded requests, and the HTML pages with their linked request
 * and response files. One server serves the whole class: it is started before all tests and
 * stopped after them.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Behind the expiry check: RESTLibrary keywords in command-line runs against an HTTP server on
 * this machine, reported through HtmlReporter.
 */
class RestKeywordsTest {

	/** Requests the server received: "METHOD path", then the headers the tests look at, then the body. */
	static final List<String> received = new CopyOnWriteArrayList<>();
	/**
	 * Set once in startServer and read by every test through artefacts().
	 */
	static HttpServer server;
	static String baseUrl;

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 asks for a free port; baseUrl is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", RestKeywordsTest::answer);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		iAF_UI.createActionDetailsDirectory();
		// as on a machine where the GUI never ran
		FileUtils.deleteDirectory(Path.of(IAFProperties.PATH_TO_REST_REQUEST_DIRECTORY).toFile());
		FileUtils.deleteDirectory(Path.of(IAFProperties.PATH_TO_REST_RESPONSE_DIRECTORY).toFile());
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	/** Keeps the request and answers by path. */
	static void answer(HttpExchange exchange) throws IOException {
		// The body is read before any answer, so it is recorded even for paths that ignore it.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// The raw URI keeps the query string, so /users/1?after=failure still takes the /users/1
		// branch, while an exact test such as /users would send /users?x to the 404 branch.
		String path = exchange.getRequestURI().toString();
		// Only Content-Type and X-Token are recorded; a missing header appears as the text null,
		// which the tests expect literally.
		received.add(exchange.getRequestMethod() + " " + path + " | Content-Type=" + exchange.getRequestHeaders().getFirst("Content-Type")
				+ " | X-Token=" + exchange.getRequestHeaders().getFirst("X-Token") + " | " + body);
		int status = 200;
		String type = "application/json";
		String answer;
		if (path.startsWith("/users/1")) {
			answer = "{\"id\":1,\"name\":\"magix\",\"roles\":[\"admin\",\"tester\"]}";
		} else if (path.equals("/login") || path.equals("/upload") || path.startsWith("/search")) {
			type = "text/plain";
			answer = "received";
		} else if (path.equals("/users")) {
			// POST /users gets 201 and its own body back, so a test can check the status and the
			// payload that was sent.
			status = 201;
			answer = body;
		} else if (path.equals("/user.xml")) {
			type = "application/xml";
			answer = "<users><user><id>7</id><name>magix</name></user><user><id>8</id><name>iaf</name></user></users>";
		} else {
			status = 404;
			type = "text/plain";
			answer = "no such resource";
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.getResponseHeaders().add("X-Served-By", "local");
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		// The length is the UTF-8 byte count; an empty echo from /users gives 0, which the JDK
		// server treats as a chunked body.
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** Runs the suite of the artefacts through the engine as the server runner does, once a process. */
	static void run(Artefacts artefacts, String suite) {
		// selectedSheets is a static field of the controller; it is cleared first so this run
		// starts with no sheets selected.
		Magix_Server_Controller.selectedSheets.clear();
		// The arguments take the command-line form: the suite to run and, after -u, the artefacts
		// folder.
		new Magix_Server_Controller().executeBatchFile(new String[] { "-testsuite", suite, "-u", artefacts.path() });
	}

	/** Artefacts whose environment points at the server, with the given test case (and none of an earlier build). */
	static Artefacts artefacts(String name, String testCase, String... rows) throws IOException {
		// The folder of an earlier build is deleted first, so stale test cases or settings cannot
		// join this run.
		FileUtils.deleteDirectory(Path.of(IAFProperties.WORKING_DIRECTORY, name).toFile());
		// The environment supplies the variables the rows use as {baseUrl}, {HEADERS} and
		// {FORM_HEADERS}; userName fills ${userName} in payload files.
		return new Artefacts(name).set("EnvironmentDetails", "baseUrl=" + baseUrl, "userName=magix", "HEADERS={\"X-Token\":\"abc\"}",
				"FORM_HEADERS={\"user\":\"magix\",\"pin\":\"1234\"}").write("TestCases/" + testCase, rows);
	}

	/** A payload file where a bare name in the value column finds it. */
	static void payload(String name, String content) throws IOException {
		Path payload = Path.of(IAFProperties.PATH_TO_REST_PAYLOAD_DIRECTORY, name);
		Files.createDirectories(payload.getParent());
		Files.writeString(payload, content);
	}

	/**
	 * The lines of a test case page as "step action status"; the attachments go into the map as
	 * "step label" to their content.
	 */
	static List<String> steps(String page, Map<String, String> attachments) throws IOException {
		// A report row holds step, action, a skipped cell, status, a details cell and an
		// attachments cell; the lazy .*? keeps each match inside its own row. The AUTO row of a
		// terminated run matches too, since \w+ accepts AUTO.
		Matcher rows = Pattern.compile("<tr class=\"\\w+\"><td>(\\w+)</td><td>(\\w+)</td><td>[^<]*</td><td>(Passed|Failed)</td><td class=\"details\">.*?</td><td>(.*?)</td>")
				.matcher(page);
		List<String> steps = new ArrayList<>();
		while (rows.find()) {
			steps.add(rows.group(1) + " " + rows.group(2) + " " + rows.group(3));
			// Links in the attachments cell: the href is a file path relative to
			// HtmlReporter.exePath, and the link text is a label such as Request or Response.
			Matcher links = Pattern.compile("<a href=\"([^\"]+)\">(\\w+)</a>").matcher(rows.group(4));
			while (links.find()) {
				// Keys are the step plus the label, for example "2 Request"; the LinkedHashMap
				// keeps insertion order for the key-list assertions.
				attachments.put(rows.group(1) + " " + links.group(2), Files.readString(Path.of(HtmlReporter.exePath, links.group(1))));
			}
		}
		return steps;
	}

	@Test
	void restRunIsReportedOnTheTestCasePageWithItsRequestAndResponseFiles() throws Exception {
		// ${userName} is substituted when step 2 sends the file; the expected POST body shows the
		// substituted value.
		payload("createUser.json", "{\"name\":\"${userName}\"}");
		Artefacts artefacts = artefacts("RestReport", "Rest/Users.csv",
				"\"1\",\"rest_setHeader\",\"Content-Type\",\"application/json\",\"Y\",\"json\"",
				"\"2\",\"rest_post\",\"{baseUrl}/users\",\"createUser.json\",\"Y\",\"create\"",
				"\"3\",\"rest_assertStatusCode\",\"{V_2_STATUS_CODE}\",\"201\",\"Y\",\"created\"",
				"\"4\",\"rest_get\",\"{baseUrl}/users/1\",\"\",\"Y\",\"read\"",
				"\"5\",\"rest_readJsonStringValue\",\"{V_4_RESPONSE_FILE}\",\"name\",\"Y\",\"name\"",
				"\"6\",\"rest_assertResponseValue\",\"{V_5}\",\"magix\",\"Y\",\"named\"",
				"\"7\",\"rest_assertStatusCode\",\"{V_4_STATUS_CODE}\",\"404\",\"Y\",\"not found\"",
				"\"8\",\"rest_get\",\"{baseUrl}/users/1?after=failure\",\"\",\"Y\",\"never sent\"");
		// Cleared right before the run, so only this run's requests are compared.
		received.clear();
		run(artefacts, "Rest");

		// The one test case fails because step 7 expects 404 while /users/1 answered 200.
		assertEquals(Map.of("/Rest/Users.csv", "failed"), HtmlReporter.map_Of_TestCases_Status_BAT);
		// Only two requests arrive: step 8 is never sent once step 7 fails. Step 1's Content-Type
		// is on both, and X-Token stays null because no HEADERS step ran.
		assertEquals(List.of("POST /users | Content-Type=application/json | X-Token=null | {\"name\":\"magix\"}",
				"GET /users/1 | Content-Type=application/json | X-Token=null | "), received);
		String page = Files.readString(Path.of(HtmlReporter.exePath, "Rest_Users.html"));
		Map<String, String> attachments = new LinkedHashMap<>();
		List<String> steps = steps(page, attachments);
		// After the failing step the report adds an AUTO Terminate row, also marked Failed.
		assertEquals(List.of("1 rest_setHeader Passed", "2 rest_post Passed", "3 rest_assertStatusCode Passed", "4 rest_get Passed",
				"5 rest_readJsonStringValue Passed", "6 rest_assertResponseValue Passed", "7 rest_assertStatusCode Failed", "AUTO Terminate Failed"), steps);
		// Only steps that send link files: step 2 links its request and its response, and the
		// bodiless GET of step 4 links just its response.
		assertEquals(List.of("2 Request", "2 Response", "4 Response"), new ArrayList<>(attachments.keySet()));
		assertEquals("{\"name\":\"magix\"}", attachments.get("2 Request").trim());
		assertTrue(attachments.get("4 Response").contains("\"roles\""));
		// The failure detail names the actual status 200 and the expected 404, each in bold.
		assertTrue(page.contains("Actual HTTP status code: <b>200</b>, Expected status code: <b>404</b>"));
	}

	@Test
	void requestsCarryTheHeadersPayloadsAndFormData() throws Exception {
		payload("updateUser.json", "{\"name\":\"iaf\"}");
		payload("login.json", "{\"user\":\"${userName}\"}");
		Artefacts artefacts = artefacts("RestRequests", "Requests/Requests.csv",
				"\"1\",\"rest_setHeaders\",\"\",\"{HEADERS}\",\"Y\",\"token\"",
				"\"2\",\"rest_put\",\"{baseUrl}/users/1\",\"updateUser.json\",\"Y\",\"update\"",
				"\"3\",\"rest_getHeader\",\"\",\"X-Served-By\",\"Y\",\"header\"",
				"\"4\",\"rest_removeHeaders\",\"\",\"\",\"Y\",\"no token\"",
				"\"5\",\"rest_delete\",\"{baseUrl}/users/1?force=true\",\"\",\"Y\",\"delete\"",
				"\"6\",\"rest_postURLEncoded\",\"{baseUrl}/login\",\"{FORM_HEADERS}\",\"Y\",\"urlencoded\"",
				"\"7\",\"rest_postFormData\",\"{baseUrl}/upload\",\"{FORM_HEADERS}\",\"Y\",\"multipart\"",
				"\"8\",\"rest_getFormData\",\"{baseUrl}/search\",\"{FORM_HEADERS}\",\"Y\",\"form get\"",
				"\"9\",\"rest_getResponseHeaders\",\"{baseUrl}/users\",\"login.json\",\"Y\",\"headers\"",
				// the JDK server sends its header names capitalised so
				"\"10\",\"rest_assertResponseValue\",\"{V_9_X-served-by}\",\"local\",\"Y\",\"served\"");
		received.clear();
		run(artefacts, "Requests");

		assertEquals(Map.of("/Requests/Requests.csv", "passed"), HtmlReporter.map_Of_TestCases_Status_BAT);
		// The requests in send order, with the multipart upload left out and parsed separately
		// below. Step 1's X-Token reaches only the PUT, because step 4 removes the headers before
		// the DELETE. Step 8 sends the form fields as a query string, although its Content-Type
		// names multipart.
		assertEquals(List.of("PUT /users/1 | Content-Type=text/plain; charset=ISO-8859-1 | X-Token=abc | {\"name\":\"iaf\"}",
				"DELETE /users/1?force=true | Content-Type=null | X-Token=null | ",
				"POST /login | Content-Type=application/x-www-form-urlencoded; charset=UTF-8 | X-Token=null | user=magix&pin=1234",
				"GET /search?user=magix&pin=1234 | Content-Type=multipart/form-data; boundary=--MyBoundary | X-Token=null | ",
				"POST /users | Content-Type=text/plain; charset=ISO-8859-1 | X-Token=null | {\"user\":\"magix\"}"),
				received.stream().filter(request -> !request.startsWith("POST /upload")).collect(Collectors.toList()));
		// postFormData sends a multipart body that a multipart parser reads
		String upload = received.stream().filter(request -> request.startsWith("POST /upload")).findFirst().orElseThrow();
		// The record's last " | " separates the body, which a MIME multipart parser reads with the
		// boundary the request declared.
		MimeMultipart form = new MimeMultipart(new ByteArrayDataSource(upload.substring(upload.lastIndexOf(" | ") + 3),
				"multipart/form-data; boundary=--MyBoundary"));
		// Two parts, one for each FORM_HEADERS entry, in the order they appear in the JSON.
		assertEquals(2, form.getCount());
		assertEquals("form-data; name=\"user\"", form.getBodyPart(0).getHeader("Content-Disposition")[0]);
		assertEquals("magix", form.getBodyPart(0).getContent());
		assertEquals("1234", form.getBodyPart(1).getContent());

		Map<String, String> attachments = new LinkedHashMap<>();
		String page = Files.readString(Path.of(HtmlReporter.exePath, "Requests_Requests.html"));
		steps(page, attachments);
		// Step 3's report line shows the header name and the value the server set on every answer.
		assertTrue(page.contains("HeaderName: <b>X-Served-By</b> HeaderValue: <b>local</b>"));
		// Step 9 posts login.json to /users, so it links both a request and a response file; the
		// form steps 6 to 8 link only a response.
		assertEquals(List.of("2 Request", "2 Response", "5 Response", "6 Response", "7 Response", "8 Response", "9 Request", "9 Response"),
				new ArrayList<>(attachments.keySet()));
		assertEquals("{\"user\":\"magix\"}", attachments.get("9 Request").trim());
		assertEquals("received", attachments.get("7 Response").trim());
	}

	@Test
	void jsonAndXmlReadsFeedTheAssertions() throws Exception {
		// {V_n} is the value step n produced, and {V_n_RESPONSE_FILE}, {V_n_RESPONSE_TYPE} and
		// {V_n_STATUS_CODE} are parts of its response. For example, users.user[1].name reads the
		// second user with a zero-based index, //user counts 2 nodes, and the 404 body "no such
		// resource" has the 16 characters that step 19 checks.
		Artefacts artefacts = artefacts("RestReads", "Reads/Reads.csv",
				"\"1\",\"rest_get\",\"{baseUrl}/users/1\",\"\",\"Y\",\"json\"",
				"\"2\",\"rest_readJsonInt\",\"{V_1_RESPONSE_FILE}\",\"id\",\"Y\",\"\"",
				"\"3\",\"rest_assertResponseValue\",\"{V_2}\",\"1\",\"Y\",\"\"",
				"\"4\",\"rest_readJsonResourceCount\",\"{V_1_RESPONSE_FILE}\",\"roles\",\"Y\",\"\"",
				"\"5\",\"rest_assertResponseValue\",\"{V_4}\",\"2\",\"Y\",\"\"",
				"\"6\",\"rest_assertContentType\",\"{V_1_RESPONSE_TYPE}\",\"application/json\",\"Y\",\"\"",
				"\"7\",\"rest_get\",\"{baseUrl}/user.xml\",\"\",\"Y\",\"xml\"",
				"\"8\",\"rest_readXmlStringValue\",\"{V_7_RESPONSE_FILE}\",\"users.user[1].name\",\"Y\",\"\"",
				"\"9\",\"rest_assertResponseValue\",\"{V_8}\",\"iaf\",\"Y\",\"\"",
				"\"10\",\"rest_readXmlIntValue\",\"{V_7_RESPONSE_FILE}\",\"users.user[0].id\",\"Y\",\"\"",
				"\"11\",\"rest_assertResponseValue\",\"{V_10}\",\"7\",\"Y\",\"\"",
				"\"12\",\"rest_fetchXMLvalue\",\"//user[id='8']/name\",\"{V_7_RESPONSE_FILE}\",\"Y\",\"\"",
				"\"13\",\"rest_assertResponseValue\",\"{V_12}\",\"iaf\",\"Y\",\"\"",
				"\"14\",\"rest_getXMLNodeCount\",\"//user\",\"{V_7_RESPONSE_FILE}\",\"Y\",\"\"",
				"\"15\",\"rest_assertResponseValue\",\"{V_14}\",\"2\",\"Y\",\"\"",
				"\"16\",\"rest_get\",\"{baseUrl}/missing\",\"\",\"Y\",\"text\"",
				"\"17\",\"rest_assertStatusCode\",\"{V_16_STATUS_CODE}\",\"404\",\"Y\",\"\"",
				"\"18\",\"rest_readTextFile\",\"\",\"{V_16_RESPONSE_FILE}\",\"Y\",\"\"",
				"\"19\",\"rest_assertLength\",\"{V_18}\",\"16\",\"Y\",\"\"",
				"\"20\",\"rest_assertNotNull\",\"\",\"{V_18}\",\"Y\",\"\"",
				"\"21\",\"rest_assertResponseValue\",\"{V_18}\",\"no such resource\",\"Y\",\"\"");
		run(artefacts, "Reads");

		assertEquals(Map.of("/Reads/Reads.csv", "passed"), HtmlReporter.map_Of_TestCases_Status_BAT);
	}

	@Test
	void aRestStepThatCannotBeDoneFailsItsTestCaseWithTheCause() throws Exception {
		int closedPort;
		// The port is bound and released at once, so the GET sent to it is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		// ${nobody} has no value in the environment, so substituting it fails before any request
		// is made.
		payload("unknownUser.json", "{\"name\":\"${nobody}\"}");
		Artefacts artefacts = artefacts("RestErrors", "Errors/Unreachable.csv",
				"\"1\",\"rest_get\",\"http://127.0.0.1:" + closedPort + "/users/1\",\"\",\"Y\",\"\"")
				.write("TestCases/Errors/MissingPayload.csv", "\"1\",\"rest_post\",\"{baseUrl}/users\",\"missing.json\",\"Y\",\"\"")
				.write("TestCases/Errors/UnknownVariable.csv", "\"1\",\"rest_post\",\"{baseUrl}/users\",\"unknownUser.json\",\"Y\",\"\"");
		received.clear();
		run(artefacts, "Errors");

		// All three test cases fail, each for its own cause. The record stays empty because the
		// refused connection never reaches the server and the other two fail before they send.
		assertEquals(Map.of("/Errors/Unreachable.csv", "failed", "/Errors/MissingPayload.csv", "failed", "/Errors/UnknownVariable.csv", "failed"),
				HtmlReporter.map_Of_TestCases_Status_BAT);
		assertEquals(List.of(), received);
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Errors_Unreachable.html")).contains("Connection refused"));
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Errors_MissingPayload.html")).contains("missing.json"));
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Errors_UnknownVariable.html"))
				.contains("Value of the variable ${nobody} cannot be set to null"));
	}
}
