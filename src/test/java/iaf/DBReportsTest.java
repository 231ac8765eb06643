/*
 * Runs the engine's batch entry with reports sent to DB and checks what a report server records
 * and what the run logs. The first test starts a report server as a child process and reads its
 * address from the server's first output line. It then writes test cases that pass, fail and call
 * a reusable block, runs them, and parses the server's dashboard HTML with Jsoup, finding records
 * through field and stepsOf. The second test points the run first at a port where nothing listens,
 * then at a server that answers 500, and checks the log and the status map. Both read static
 * results that the latest run leaves in HtmlReporter and UserProperties.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.sun.net.httpserver.HttpServer;

/**
 * DB reports (-ReportsDestination DB): a run records its run, test cases, steps and attachments at
 * the reporting server, here the stand-in stubs/ReportServer.java, read back from its dashboard.
 */
class DBReportsTest {

	@Test
	void aRunRecordsItsRunTestCasesStepsAndAttachmentsAtTheReportServer() throws Exception {
		Path uploads = Path.of(IAFProperties.WORKING_DIRECTORY, "ReportServerUploads");
		// stderr is merged into stdout so that readLine below sees whatever the server prints
		// first.
		Process reportServer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				Path.of(System.getProperty("basedir", "../.."), "stubs", "ReportServer.java").toString(), "0", uploads.toString())
				.redirectErrorStream(true).start();
		// A REST service for a step whose response the report keeps as an attachment
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request under /greeting gets the same 16-byte JSON body; the length given to
		// sendResponseHeaders must match the bytes written.
		api.createContext("/greeting", exchange -> {
			byte[] body = "{\"text\":\"hello\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		api.start();
		try {
			String line = new BufferedReader(new InputStreamReader(reportServer.getInputStream())).readLine();
			String address = line.substring(line.indexOf("http://"));
			// The REST step's URL uses the port the API server bound, so the engine calls the
			// local server.
			Artefacts artefacts = new Artefacts("TestArtefacts")
					.write("TestCases/DB/Pass.csv", "\"1\",\"printMessageAsText\",\"\",\"all is well\",\"Y\",\"\"",
							"\"2\",\"rest_get\",\"http://127.0.0.1:" + api.getAddress().getPort() + "/greeting\",\"\",\"Y\",\"\"")
					.write("TestCases/DB/Fail.csv", "\"1\",\"stringCompare\",\"apple\",\"orange\",\"Y\",\"\"")
					.write("TestCases/DB/Block.csv", "\"1\",\"callFunction\",\"Common.Greet\",\"\",\"Y\",\"\"")
					.write("reusable/Common/Greet.csv", "\"1\",\"printMessageAsText\",\"\",\"hello from the block\",\"Y\",\"\"")
					.set("CTAD", "REPORT_SERVER=" + address);
			// The folder of the REST responses, as the GUI's workspace setup makes it
			Files.createDirectories(artefacts.root.resolve("REST/ResponseFiles"));
			iAF_UI.createActionDetailsDirectory();
			// The failing case last: the engine ends the rows of the cases after a failed one
			new Magix_Server_Controller().executeBatchFile(
					new String[] { "-testcase", "Pass.csv[DB],Block.csv[DB],Fail.csv[DB]", "-ReportsDestination", "DB", "-u", artefacts.path() });

			// The dashboard is fetched once, after executeBatchFile returns; each record is a
			// table whose id starts with run-, testcase- or step-.
			Document dashboard = Jsoup.connect(address + "/ReportDashboard_New").get();
			Element run = dashboard.selectFirst("table[id^=run-]");
			assertEquals("Complete", field(run, "status"));
			assertEquals("Execution_" + field(run, "runId"), field(run, "runDescription"));
			// The three counts are joined into one string: 3 cases, with Pass and Block passing
			// and Fail failing.
			assertEquals("3 2 1", field(run, "totalTestCases") + " " + field(run, "totalPassed") + " " + field(run, "totalFailed"));
			// The summary of the run and its pass percentage, which the command line's gate reads
			assertEquals(Map.of("DB/Pass.csv", "passed", "DB/Block.csv", "passed", "DB/Fail.csv", "failed"), HtmlReporter.map_Of_TestCases_Status_BAT);
			// 2 of 3 cases passed, so 200.0 / 3 ≈ 66.667 percent, compared within 0.001.
			assertEquals(200.0 / 3, UserProperties.CICD_ACTUAL_PASS_PERCENTAGE, 0.001);

			// Cases are keyed by sheet name, so they are found whatever their order on the page;
			// each must carry the run's id.
			Map<String, Element> testCases = new HashMap<>();
			for (Element testCase : dashboard.select("table[id^=testcase-]")) {
				assertEquals(field(run, "runId"), field(testCase, "runId"));
				testCases.put(field(testCase, "sheetName"), testCase);
			}
			assertEquals("passed", field(testCases.get("Pass.csv"), "result"));
			assertEquals("failed", field(testCases.get("Fail.csv"), "result"));
			assertEquals("passed", field(testCases.get("Block.csv"), "result"));
			// The reusable blocks of a test case are recorded under its own id
			assertEquals("Greet.csv", field(testCases.get("Block.csv"), "reusable"));
			assertNotEquals("Greet.csv", field(testCases.get("Pass.csv"), "reusable"));
			assertNotEquals("Greet.csv", field(testCases.get("Fail.csv"), "reusable"));

			// A step belongs to a case when its testCaseId equals the case's testid; indexes 0 and
			// 1 follow the dashboard's order.
			List<Element> passSteps = stepsOf(dashboard, testCases.get("Pass.csv"));
			assertEquals("Message : <b>all is well</b>", field(passSteps.get(0), "details"));
			Element failStep = stepsOf(dashboard, testCases.get("Fail.csv")).get(0);
			assertEquals("failed", field(failStep, "result"));
			assertEquals("Assertion failed in stringCompare", field(failStep, "failureCause"));
			assertTrue(stepsOf(dashboard, testCases.get("Block.csv")).stream().anyMatch(step -> field(step, "details").contains("hello from the block")));

			// The REST response, uploaded to the server's folder of the user
			Element restStep = passSteps.get(1);
			// The full details text is the assertion's message, so a failure shows what was
			// recorded.
			assertTrue(field(restStep, "details").endsWith("/greeting</b> statusCode: <b>200</b>"), field(restStep, "details"));
			Path attachment = Path.of(field(restStep, "testStepAttachments"));
			// The attachment must sit directly in a folder named by the step's userUUID under the
			// uploads folder.
			assertEquals(uploads.toAbsolutePath().resolve(field(restStep, "userUUID")), attachment.getParent());
			// Whitespace is removed so the layout of the saved response does not affect the
			// comparison.
			assertEquals("{\"text\":\"hello\"}", Files.readString(attachment).replaceAll("\\s", ""));
		} finally {
			// These run in finally, so a failed assertion still frees the API port and ends the
			// child process; waitFor returns only once it has exited.
			api.stop(0);
			reportServer.destroy();
			reportServer.waitFor();
		}
	}

	@Test
	void aRunStopsWithItsReasonWhenTheReportServerIsDown() throws Exception {
		// Binding port 0 and closing the socket yields a port where nothing listens when the run
		// tries to connect.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Artefacts artefacts = new Artefacts("ReportServerDown").set("CTAD", "REPORT_SERVER=http://127.0.0.1:" + port)
				.write("TestCases/Down/Hello.csv", "\"1\",\"printMessageAsText\",\"\",\"hello\",\"Y\",\"\"");
		// The run logs to the GenLog of the working folder's log4j2.xml
		FileHandler.exportFileFromJarToLocal("/logfile", IAFProperties.WORKING_DIRECTORY, "log4j2.xml");
		Path log = Path.of(IAFProperties.WORKING_DIRECTORY, "TestLog/GenLog/GenLog.log");
		// The size before the run marks where this run's output starts; a missing log counts as 0.
		long logged = Files.exists(log) ? Files.size(log) : 0;
		iAF_UI.createActionDetailsDirectory();
		new Magix_Server_Controller().executeBatchFile(
				new String[] { "-testcase", "Hello.csv[Down]", "-ReportsDestination", "DB", "-u", artefacts.path() });

		String run = Files.readString(log).substring((int) logged);
		assertTrue(run.contains("Could not connect to report server. Reason : "), run);
		// No status for Down/Hello.csv means the case never ran.
		assertFalse(HtmlReporter.map_Of_TestCases_Status_BAT.containsKey("Down/Hello.csv"), "the run stops");

		// A server that answers with an error: the run stops too, and records nothing under another run
		List<String> asked = new CopyOnWriteArrayList<>();
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each requested path is recorded, and the answer is 500 with no body (length -1).
		failing.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			// Only the server address in CTAD changes; the same artefacts folder is reused.
			artefacts.set("CTAD", "REPORT_SERVER=http://127.0.0.1:" + failing.getAddress().getPort());
			new Magix_Server_Controller().executeBatchFile(
					new String[] { "-testcase", "Hello.csv[Down]", "-ReportsDestination", "DB", "-u", artefacts.path() });
		} finally {
			failing.stop(0);
		}
		// Exactly one request, the file upload, reached the server before the run stopped.
		assertEquals(List.of("/Reporting/reports/server/fileUpload"), asked);
		assertTrue(Files.readString(log).contains("Could not record test run in report server. Reason : 500"));
	}

	/** The value of a field of a record on the dashboard. */
	private static String field(Element record, String name) {
		// A record without the cell yields null, so the assertNotEquals checks on reusable also
		// hold for cases that have no such cell.
		Element cell = record.selectFirst("td." + name);
		return cell == null ? null : cell.text();
	}

	private static List<Element> stepsOf(Document dashboard, Element testCase) {
		return dashboard.select("table[id^=step-]").stream().filter(step -> field(step, "testCaseId").equals(field(testCase, "testid")))
				.collect(Collectors.toList());
	}
}
