/*
 * Runs the command-line entry points against Artefacts folders of CSV test cases and checks the
 * results through HtmlReporter's static results, report pages and captured HTTP requests. Most
 * tests call executeBatchFile of iAF_Controller or Magix_Server_Controller inside this JVM, so
 * freshProcess resets the static state they share before each test. The pass-percentage, help and
 * refusal tests use java() to start a separate JVM, because those runs end their process; they are
 * judged by exit code and captured output.
 */
package iaf;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.sun.net.httpserver.HttpServer;

/**
 * Command-line runs behind the expiry check, as iAF_UI.main and Magix_Server_Version.main start them; those
 * that end the process (the pass percentage), and the starts themselves, in a process of their own.
 */
class CommandLineRunTest {

	/** Exit code and output of a process. */
	private record Ended(int exitCode, String output) {
	}

	/** What each command-line process starts with: the runs of this class share a JVM. */
	@BeforeEach
	void freshProcess() {
		// Resets the test-case selections of both controllers, the server-version flag and the
		// browser and database defaults, so what one in-process run leaves in these statics cannot
		// steer the next.
		iAF_Controller.selectedSheets.clear();
		Magix_Server_Controller.selectedSheets.clear();
		Magix_Server_Controller.Magix_Server_version = false;
		UserProperties.DEFAULT_BROWSER = "None";
		UserProperties.LOCAL_DB_DETAILS = "local";
		UserProperties.BAT_LOCAL_DB_DETAILS = "local";
	}

	/**
	 * Builds one quoted CSV step of six cells, with the continue flag Y and an empty last cell;
	 * row("1", "printMessageAsText", "", "hi") gives "1","printMessageAsText","","hi","Y","".
	 */
	private static String row(String step, String action, String locator, String value) {
		return Stream.of(step, action, locator, value, "Y", "").map(cell -> "\"" + cell + "\"").collect(Collectors.joining(","));
	}

	/** Runs the main class in a JVM of its own in the folder, with this test's class path. */
	private static Ended java(Path folder, boolean display, String... mainAndArguments) throws Exception {
		// The child uses the running JDK's java, takes the given folder as iaf.working.dir and
		// reuses this test's class path, so it loads the same classes; the main class and its
		// arguments follow.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Diaf.working.dir=" + folder, "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(mainAndArguments));
		Files.createDirectories(folder);
		// Merges stdout and stderr into output.txt inside the folder; the file is read only after
		// the process has ended.
		Path output = folder.resolve("output.txt");
		ProcessBuilder builder = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(output.toFile());
		// With no DISPLAY or WAYLAND_DISPLAY the child sees no display, which the pass-percentage
		// test relies on for a headless browser.
		if (!display) {
			builder.environment().remove("DISPLAY");
			builder.environment().remove("WAYLAND_DISPLAY");
		}
		Process process = builder.start();
		// Asserting that the process has ended comes first because exitValue() throws while a
		// process is still running.
		assertTrue(process.waitFor(120, TimeUnit.SECONDS), "the process ends");
		return new Ended(process.exitValue(), Files.readString(output));
	}

	/** The report page of a test case, in the run folder of the working folder. */
	private static String reportPage(Path workingFolder, String page) throws Exception {
		// Searches every run folder under Reports/executions and returns the first page with that
		// name; if none is found, orElseThrow fails the test.
		try (Stream<Path> files = Files.walk(workingFolder.resolve("Reports/executions"))) {
			return Files.readString(files.filter(file -> file.getFileName().toString().equals(page)).findFirst().orElseThrow());
		}
	}

	@Test
	void serverModeRunsATestCaseAndWritesItsReport() throws Exception {
		Artefacts artefacts = new Artefacts("ServerRun").write("TestCases/Suite1/Hello.csv",
				"\"1\",\"printMessageAsText\",\"\",\"hello from the engine\",\"Y\",\"\"");
		iAF_UI.createActionDetailsDirectory();
		new Magix_Server_Controller().executeBatchFile(new String[] { "-testsuite", "Suite1", "-u", artefacts.path() });

		assertEquals(1, HtmlReporter.total_passed_BAT);
		// The page name joins the test case's folder and its sheet name with an underscore, so
		// Hello.csv in Suite1 becomes Suite1_Hello.html in exePath.
		Path page = Path.of(HtmlReporter.exePath).resolve("Suite1_Hello.html");
		assertTrue(Files.readString(page).contains("hello from the engine"));
	}

	@Test
	void commandLineRunsATestCaseAndWritesTheRunsReports() throws Exception {
		Artefacts artefacts = new Artefacts("CommandLineRun").write("TestCases/Suite2/Sub/Hello.csv",
				"\"1\",\"printMessageAsText\",\"\",\"hello again\",\"Y\",\"\"");
		iAF_UI.createActionDetailsDirectory();
		// The zip is deleted first, so finding it afterwards proves this run created it.
		Files.deleteIfExists(Path.of(IAFProperties.PATH_TO_REPORTS_DIRECTORY, "LatestExecutionReport.zip"));
		iAF_UI.controller = new iAF_Controller();
		// A test case is named as sheet[folder]; nested folders give Suite2_Sub_Hello.html.
		iAF_UI.controller.executeBatchFile(new String[] { "-testcase", "Hello.csv[Suite2/Sub]", "-u", artefacts.path() });

		assertEquals(1, HtmlReporter.total_passed_BAT);
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Suite2_Sub_Hello.html")).contains("hello again"));
		assertTrue(Files.exists(Path.of(IAFProperties.PATH_TO_REPORTS_DIRECTORY, "LatestExecutionReport.zip")));
	}

	@Test
	void anEnvironmentFileGivenWithTheArtefactsFolderIsTheOneRead() throws Exception {
		// A bare -e name is found in the -u folder, whose EnvironmentDetails.properties has no greeting
		Artefacts artefacts = new Artefacts("EnvFile").write("EnvQA.properties", "greeting=hello from QA")
				.write("TestCases/EnvSuite/Greet.csv", row("1", "printMessageAsText", "", "{greeting}"));
		// The same arguments go to both controllers; the second run writes over the page, so each
		// assertion checks the run just before it.
		String[] args = { "-u", artefacts.path(), "-e", "EnvQA.properties", "-testsuite", "EnvSuite" };
		iAF_UI.createActionDetailsDirectory();
		iAF_UI.controller = new iAF_Controller();
		iAF_UI.controller.executeBatchFile(args);

		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "EnvSuite_Greet.html")).contains("hello from QA"));

		new Magix_Server_Controller().executeBatchFile(args);

		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "EnvSuite_Greet.html")).contains("hello from QA"));
	}

	@Test
	void testCaseTagsSelectTheTaggedTestCases() throws Exception {
		// The tags are looked up in the TestArtefacts folder of the working folder
		Artefacts artefacts = new Artefacts("TestArtefacts")
				.write("TestCases/CliTagged/Sub/Smoke.csv", row("", "setTags", "", "cli_smoke&cli_fast"), row("1", "printMessageAsText", "", "smoke"))
				.write("TestCases/CliTagged/Slow.csv", row("", "setTags", "", "cli_slow"), row("1", "printMessageAsText", "", "cli_slow"))
				.write("TestCases/CliTagged/Untagged.csv", row("1", "printMessageAsText", "", "untagged"));
		iAF_UI.createActionDetailsDirectory();
		iAF_UI.controller = new iAF_Controller();
		// CLI_SMOKE is expected to match the tag cli_smoke regardless of case and to select only
		// Smoke.csv. In the second run, cli_fast&cli_slow selects Smoke.csv and Slow.csv, each
		// carrying just one of the two tags; Untagged.csv is never selected.
		iAF_UI.controller.executeBatchFile(new String[] { "-TestCaseTags", "CLI_SMOKE", "-u", artefacts.path() });

		assertEquals(Map.of("CliTagged/Sub/Smoke.csv", "passed"), HtmlReporter.map_Of_TestCases_Status_BAT);

		new Magix_Server_Controller().executeBatchFile(new String[] { "-TestCaseTags", "cli_fast&cli_slow", "-u", artefacts.path() });

		assertEquals(Set.of("CliTagged/Sub/Smoke.csv", "CliTagged/Slow.csv"), HtmlReporter.map_Of_TestCases_Status_BAT.keySet());
	}

	@Test
	void serverModeRunsTheStartUpAndTearDownTestCasesAroundAParallelRun() throws Exception {
		Artefacts artefacts = new Artefacts("ServerStartUp")
				.set("KeywordDriven", "MULTIPLETESTCASES_SINGLEBROWSERINSTANCE=true", "START_UP_TESTCASE=Start.csv[Setup]",
						"TEAR_DOWN_TESTCASE=Stop.csv[Setup]")
				.write("TestCases/Setup/Start.csv", row("1", "printMessageAsText", "", "start up"))
				.write("TestCases/Setup/Stop.csv", row("1", "printMessageAsText", "", "tear down"))
				.write("TestCases/A/One.csv", row("1", "printMessageAsText", "", "one"))
				.write("TestCases/B/Two.csv", row("1", "printMessageAsText", "", "two"));
		iAF_UI.createActionDetailsDirectory();
		new Magix_Server_Controller().executeBatchFile(new String[] { "-testsuite", "A,B", "-p", "-u", artefacts.path() });

		// The test reads the key order as the order of the run: the start-up case first and the
		// tear-down case last.
		List<String> testCases = new ArrayList<>(HtmlReporter.map_Of_TestCases_Status_BAT.keySet());
		assertEquals(4, HtmlReporter.total_passed_BAT);
		assertEquals("Setup/Start.csv", testCases.get(0));
		// The two suites run in parallel, so their order is not fixed and they are compared as a
		// set.
		assertEquals(Set.of("/A/One.csv", "/B/Two.csv"), Set.copyOf(testCases.subList(1, 3)));
		assertEquals("Setup/Stop.csv", testCases.get(3));
	}

	@Test
	void serverModeRunsTheTestCaseOnEachBrowserOfAMultiBrowserRun() throws Exception {
		// The shipped MULTI_BROWSER is chrome&firefox
		Artefacts artefacts = new Artefacts("ServerMultiBrowser").write("TestCases/Multi/Hello.csv",
				row("1", "printMessageAsText", "", "hello"))
				.write("TestCases/Multi/Fails.csv", row("1", "stringCompare", "a", "b")).set("KeywordDriven", "RERUN_FAIL_COUNT=1");
		iAF_UI.createActionDetailsDirectory();
		// With -defBrowser MultiBrowser each test case runs once for each browser in
		// MULTI_BROWSER; the results are keyed by sheet name plus a browser suffix, and the
		// failing case still appears once per browser as failed.
		new Magix_Server_Controller().executeBatchFile(
				new String[] { "-testcase", "Hello.csv[Multi],Fails.csv[Multi]", "-defBrowser", "MultiBrowser", "-u", artefacts.path() });

		assertEquals(Map.of("Multi/Hello_CHROME.csv", "passed", "Multi/Hello_FIREFOX.csv", "passed", "Multi/Fails_CHROME.csv", "failed",
				"Multi/Fails_FIREFOX.csv", "failed"), HtmlReporter.map_Of_TestCases_Status_BAT);
	}

	@Test
	void reportsDestinationDbSendsTheResultsToTheReportingServer() throws Exception {
		List<String> received = Collections.synchronizedList(new ArrayList<>());
		// Port 0 lets the system choose a free port, which is read back through
		// getAddress().getPort() for REPORT_SERVER.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			// an id for the saved run and test case, no steps back
			byte[] answer = (exchange.getRequestURI().getPath().contains("teststep") ? "[]" : "7").getBytes(UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			Artefacts artefacts = new Artefacts("DbReports")
					.set("CTAD", "REPORT_SERVER=http://127.0.0.1:" + server.getAddress().getPort())
					.write("TestCases/Db/Hello.csv", row("1", "printMessageAsText", "", "hello"));
			iAF_UI.createActionDetailsDirectory();
			new Magix_Server_Controller().executeBatchFile(
					new String[] { "-testcase", "Hello.csv[Db]", "-ReportsDestination", "DB", "-u", artefacts.path() });

			assertTrue(received.stream().anyMatch(request -> request.startsWith("POST /Reporting/reports/save/testcase ")
					&& request.contains("\"sheetName\":\"Hello.csv\"")), received::toString);
			assertTrue(received.stream().anyMatch(request -> request.startsWith("PUT /Reporting/reports/update/testcase ")
					&& request.contains("\"result\":\"passed\"")), received::toString);
			// With -ReportsDestination DB the results go to the server and no local page is
			// written.
			assertFalse(Files.exists(Path.of(HtmlReporter.exePath, "Db_Hello.html")));
		} finally {
			// Stopping in finally frees the port even if an assertion fails.
			server.stop(0);
		}
	}

	@Test
	void theProcessExitsWithTheOutcomeOfThePassPercentage() throws Exception {
		// Without -u the run takes the TestArtefacts folder of its working folder; no display: headless
		Path folder = Path.of(IAFProperties.WORKING_DIRECTORY, "GateMet");
		// The folder is named TestArtefacts under GateMet, so the child, started in GateMet and
		// given no -u, finds its artefacts there.
		Artefacts artefacts = new Artefacts("GateMet/TestArtefacts").write("QA.properties", "greeting=hello from QA")
				.write("TestCases/Web/Open.csv", row("1", "open", "FireFox", "http://127.0.0.1:9/"),
						row("2", "printMessageAsText", "", "{greeting}"));
		Path page = artefacts.root.resolve("page.html");
		Files.writeString(page, "<html><head><title>Local page</title></head><body></body></html>");
		// The step opens FireFox at an unreachable URL, but the report is expected to show Chrome
		// and the local page, so -defBrowser and -defEnvironment override the step; -e
		// QA.properties supplies {greeting}.
		Ended met = java(folder, false, "iaf.BatchRun", "commandLine", "-e", "QA.properties", "-testcase", "Open.csv[Web]",
				"-defBrowser", "Chrome", "-defEnvironment", page.toUri().toString(), "-headless", "-PassPercentage", "100");

		// One passed test case out of one is 100 percent, which meets -PassPercentage 100, so the
		// exit code is 0.
		assertEquals(0, met.exitCode(), met.output());
		assertTrue(met.output().contains("Execution Summary"), met.output());
		assertTrue(met.output().contains("Web/Open.csv - passed"));
		assertTrue(met.output().contains("Total Passed :1"));
		String report = reportPage(folder, "Web_Open.html");
		assertTrue(report.contains("Opened the <b>Chrome</b> browser with URL <b>" + page.toUri() + "</b>"), report);
		assertTrue(report.contains("hello from QA"));

		Path missedFolder = Path.of(IAFProperties.WORKING_DIRECTORY, "GateMissed");
		Artefacts missed = new Artefacts("GateMissed/TestArtefacts")
				.write("TestCases/Gate/Passes.csv", row("1", "printMessageAsText", "", "passes"))
				.write("TestCases/Gate/Fails.csv", row("1", "stringCompare", "a", "b"));
		// One pass and one fail is 50 percent, below the 60 required, so the server start is
		// expected to exit with 1.
		Ended half = java(missedFolder, true, "iaf.BatchRun", "server", "-testsuite", "Gate", "-u", missed.path(),
				"-PassPercentage", "60");

		assertEquals(1, half.exitCode(), half.output());
		assertTrue(half.output().contains("Total Failed :1"), half.output());
	}

	@Test
	void helpListsTheOptions() throws Exception {
		// Each option is searched for with a trailing space, so it must appear as a whole word in
		// the help text.
		Ended help = java(Path.of(IAFProperties.WORKING_DIRECTORY, "Help"), true, "iaf.Launcher", "--Help");

		assertEquals(0, help.exitCode(), help.output());
		for (String option : List.of("-testsuite ", "-testcase ", "-p ", "-e ", "-u ", "-defBrowser ", "-defEnvironment ",
				"-headless ", "-ReportsDestination ", "-PassPercentage ", "-TestCaseTags ")) {
			assertTrue(help.output().contains(option), option);
		}
	}

	@Test
	void theStartsRefuseToRunPastTheirEndDate() throws Exception {
		Artefacts artefacts = new Artefacts("Refused").write("TestCases/S/Writes.csv", row("1", "writeIntoFile", "ran.txt", "ran"));
		// Both starts run in the artefacts folder with a suite whose only step writes ran.txt; the
		// refusal message, exit code 0 and the missing file show that no step ran.
		for (String main : List.of("iaf.Launcher", "iaf.Magix_Server_Version")) {
			Ended refused = java(artefacts.root, true, main, "-testsuite", "S", "-u", artefacts.path());

			assertEquals(0, refused.exitCode(), refused.output());
			assertTrue(refused.output().contains("Please upgrade to latest version of MAGiX to continue"), refused.output());
			assertFalse(Files.exists(artefacts.root.resolve("ran.txt")), main + " runs nothing");
		}
	}
}
