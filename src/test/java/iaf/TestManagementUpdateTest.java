/*
 * Checks that a command-line run reports each test case's result to a test-management server. The
 * servers are stub programs compiled once from the stubs source folder, each started as its own
 * JVM process on a free port. A stub gets a store file seeded with records and appends what it
 * receives, and received() returns the lines after the seed count. Each test writes a store,
 * starts its stub, points the artefacts' settings at the stub's port, runs the suite and matches
 * the appended records by regular expression. One test first drives the JavaFX Encrypt dialog to
 * obtain an encrypted password.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * After each test case of a command-line run, its result reaches the test-management
 * stand-in of stubs/ that the settings switch on. Each run has a passing and a failing test case.
 * A password encrypted in the GUI logs into the Jira stand-in.
 */
class TestManagementUpdateTest {

	/**
	 * Stub sources, two folders above the working directory.
	 */
	private static final Path STUBS = Path.of(IAFProperties.WORKING_DIRECTORY, "..", "..", "stubs");
	private static final Path STUB_CLASSES = Path.of(IAFProperties.WORKING_DIRECTORY, "stubs", "classes");
	/**
	 * The processes a test starts; a new test instance per test method means the list starts empty
	 * each time.
	 */
	private final List<Process> stubs = new ArrayList<>();
	/**
	 * Seed line count per store, so received() knows how many lines to skip.
	 */
	private final Map<Path, Integer> seeds = new HashMap<>();

	@AfterEach
	void stopStubs() {
		// destroy asks each process to end and does not wait for it to exit.
		stubs.forEach(Process::destroy);
	}

	@Test
	void almGetsARunPerTestCaseWithItsReport() throws Exception {
		Path store = store("alm.txt", "user; name=alm; password=secret", "project; domain=DEFAULT; name=Demo",
				"test-set-folder; id=1; name=Lab; parent-id=0", "test-set; id=2; name=Set1; parent-id=1",
				"test; id=3; name=Pass", "test; id=4; name=Fail",
				"test-instance; id=5; cycle-id=2; test-id=3; test-config-id=13",
				"test-instance; id=6; cycle-id=2; test-id=4; test-config-id=14");
		int port = start("AlmServer", store);
		Artefacts artefacts = testCases("AlmRun", "Lab/Set1").set("KeywordDriven", "TEST_MANAGEMENT_UPDATE=HPALM")
				.set("TestManagementDetails", "qc.updateResults=true", "qc.url=http://127.0.0.1:" + port + "/qcbin",
						"qc.username=alm", "qc.password=secret", "qc.domain=DEFAULT", "qc.project=Demo",
						"qc.updateAttachments=true");

		run(artefacts, "Lab");

		// Everything after the seed lines, in the order the stub wrote it.
		List<String> received = received(store);
		// The appended lines open with the login and end with the logout, with the runs and
		// attachments in between.
		assertEquals("login; user=alm", received.get(0), received::toString);
		// Instance 5 ties test 3 (Pass) to set 2 and instance 6 ties test 4 (Fail), so each status
		// is checked by its testcycl-id.
		assertTrue(received.stream().anyMatch(l -> l.matches("run; id=\\d+; .*testcycl-id=5; .*status=Passed")),
				received::toString);
		assertTrue(received.stream().anyMatch(l -> l.matches("run; id=\\d+; .*testcycl-id=6; .*status=Failed")),
				received::toString);
		// Two zipped reports, named after folder, set and test case, for example
		// Lab_Set1_Pass.zip.
		assertEquals(2, received.stream().filter(l -> l.matches("attachment; .*; name=Lab_Set1_(Pass|Fail)\\.zip; .*"))
				.count(), received::toString);
		assertEquals("logout; user=alm", received.get(received.size() - 1));
		Path failReport;
		// Uploaded files are kept beside the store in a .files folder, each name ending in a dash
		// and the report name.
		try (Stream<Path> files = Files.list(Path.of(store + ".files"))) {
			failReport = files.filter(f -> f.toString().endsWith("-Lab_Set1_Fail.zip")).findFirst().orElseThrow();
		}
		try (ZipFile zip = new ZipFile(failReport.toFile())) {
			assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith("/Lab_Set1_Fail.html")));
		}
	}

	@Test
	void testLinkGetsAnExecutionPerTestCaseWithItsReport() throws Exception {
		Path store = store("testlink.txt", "devkey; key=k3y", "testproject; id=1; name=Demo; prefix=DM",
				"testplan; id=2; name=Regression; testproject_id=1", "build; id=3; name=B1; testplan_id=2",
				"testsuite; id=4; name=Set1; parent_id=1", "testcase; id=5; name=Pass; parent_id=4; testplan_id=2",
				"testcase; id=6; name=Fail; parent_id=4; testplan_id=2");
		int port = start("TestLinkServer", store);
		Artefacts artefacts = testCases("TestLinkRun", "Lab/Set1").set("KeywordDriven", "TEST_MANAGEMENT_UPDATE=TESTLINK")
				.set("TestManagementDetails", "testlink.updateResults=true",
						"testlink.url=http://127.0.0.1:" + port + "/testlink/lib/api/xmlrpc/v1/xmlrpc.php",
						"testlink.devkey=k3y", "testlink.project=Demo", "testlink.plan=Regression", "testlink.build=B1",
						"testlink.updateAttachments=true");

		run(artefacts, "Lab");

		List<String> received = received(store);
		// Status letters p and f; the ids come from the seed: plan 2, build 3, cases 5 and 6.
		assertTrue(received.stream().anyMatch(l -> l.matches("execution; id=\\d+; testcaseid=5; testplanid=2; buildid=3; status=p; .*")),
				received::toString);
		assertTrue(received.stream().anyMatch(l -> l.matches("execution; id=\\d+; testcaseid=6; testplanid=2; buildid=3; status=f; .*")),
				received::toString);
		assertEquals(2, received.stream().filter(l -> l.matches("attachment; .*; fk_table=executions; title=Reports.zip; .*"))
				.count(), received::toString);
	}

	@Test
	void xrayTestRunsOfTheExecutionGetTheirStatusAndTheExecutionTheReports() throws Exception {
		Path store = store("xray.txt", "user; name=jira; password=secret", "issue; key=DM-9; summary=Nightly",
				"issue; key=DM-1; summary=Pass", "issue; key=DM-2; summary=Fail",
				"testrun; id=11; testKey=DM-1; testExecKey=DM-9; status=TODO",
				"testrun; id=12; testKey=DM-2; testExecKey=DM-9; status=TODO");
		int port = start("JiraServer", store);
		Artefacts artefacts = testCases("XrayRun", "Lab/Set1").set("TestManagementDetails", "JiraTM4XRAY.updateResult=true",
				"JiraTM4XRAY.BaseUrl=http://127.0.0.1:" + port, "JiraTM4XRAY.UserName=jira", "JiraTM4XRAY.Password=secret",
				"JiraTM4XRAY.TestExecutionKey=DM-9", "JiraTM4XRAY.AttachmentStatus=true");

		run(artefacts, "Lab");

		List<String> received = received(store);
		assertTrue(received.contains("testrun; id=11; testKey=DM-1; testExecKey=DM-9; status=PASS"), received::toString);
		assertTrue(received.contains("testrun; id=12; testKey=DM-2; testExecKey=DM-9; status=FAIL"), received::toString);
		assertEquals(2, received.stream().filter(l -> l.matches("attachment; id=\\d+; issue=DM-9; filename=.*(Pass|Fail).*\\.zip; .*"))
				.count(), received::toString);
	}

	/** A test case no test of the execution is named after, run after one that is, leaves the runs as they are. */
	@Test
	void xrayTestCaseWithoutATestInTheExecutionUpdatesNoRun() throws Exception {
		// Only Pass has a test run in execution DM-9; Fail has none.
		Path store = store("xray-unmatched.txt", "user; name=jira; password=secret", "issue; key=DM-9; summary=Nightly",
				"issue; key=DM-1; summary=Pass", "testrun; id=11; testKey=DM-1; testExecKey=DM-9; status=TODO");
		int port = start("JiraServer", store);
		Artefacts artefacts = testCases("XrayUnmatchedRun", "Lab").set("TestManagementDetails", "JiraTM4XRAY.updateResult=true",
				"JiraTM4XRAY.BaseUrl=http://127.0.0.1:" + port, "JiraTM4XRAY.UserName=jira", "JiraTM4XRAY.Password=secret",
				"JiraTM4XRAY.TestExecutionKey=DM-9");

		iAF_UI.createActionDetailsDirectory();
		// Two test cases named in order, Pass then Fail, instead of a suite.
		new Magix_Server_Controller().executeBatchFile(new String[] { "-testcase", "Pass.csv[Lab],Fail.csv[Lab]", "-u", artefacts.path() });

		List<String> received = received(store);
		assertTrue(received.contains("testrun; id=11; testKey=DM-1; testExecKey=DM-9; status=PASS"), received::toString);
		// No FAIL line at all: Fail's result must not land on the run of the test that passed.
		assertTrue(received.stream().noneMatch(l -> l.contains("status=FAIL")), received::toString);
	}

	/** Of two tests with the name, the run goes to the one with an instance in the test set. */
	@Test
	void almRunCarriesTheTestOfItsTestInstance() throws Exception {
		// Two tests share the name Pass (ids 3 and 7); only 7 has an instance (5) in set 2, so the
		// run must carry test-id=7.
		Path store = store("alm-same-name.txt", "user; name=alm; password=secret", "project; domain=DEFAULT; name=Demo",
				"test-set-folder; id=1; name=Lab; parent-id=0", "test-set; id=2; name=Set1; parent-id=1",
				"test; id=3; name=Pass", "test; id=7; name=Pass", "test-instance; id=5; cycle-id=2; test-id=7; test-config-id=13");
		int port = start("AlmServer", store);
		Artefacts artefacts = testCases("AlmSameNameRun", "Lab/Set1").set("KeywordDriven", "TEST_MANAGEMENT_UPDATE=HPALM")
				.set("TestManagementDetails", "qc.updateResults=true", "qc.url=http://127.0.0.1:" + port + "/qcbin",
						"qc.username=alm", "qc.password=secret", "qc.domain=DEFAULT", "qc.project=Demo");

		run(artefacts, "Lab");

		List<String> received = received(store);
		assertTrue(received.stream().anyMatch(l -> l.matches("run; id=\\d+; .*test-id=7; testcycl-id=5; .*status=Passed")),
				received::toString);
	}

	@Test
	void tm4jCycleGetsATestResultPerTestCaseWithItsReport() throws Exception {
		Path store = store("tm4j.txt", "user; name=jira; password=secret", "testcase; key=DM-T1; name=Pass",
				"testcase; key=DM-T2; name=Fail", "cycle-item; testRunKey=DM-C1; testCaseKey=DM-T1; status=Not Executed",
				"cycle-item; testRunKey=DM-C1; testCaseKey=DM-T2; status=Not Executed");
		int port = start("JiraServer", store);
		Artefacts artefacts = testCases("Tm4jRun", "Lab/Set1").set("TestManagementDetails", "JiraTM4J.updateResult=true",
				"JiraTM4J.baseUrl=http://127.0.0.1:" + port + "/", "JiraTM4J.userName=jira", "JiraTM4J.password=secret",
				"JiraTM4J.testCaseCycleKey=DM-C1");

		run(artefacts, "Lab");

		List<String> received = received(store);
		assertTrue(received.stream().anyMatch(l -> l.matches("testresult; id=\\d+; testRunKey=DM-C1; testCaseKey=DM-T1; status=Pass")),
				received::toString);
		assertTrue(received.stream().anyMatch(l -> l.matches("testresult; id=\\d+; testRunKey=DM-C1; testCaseKey=DM-T2; status=Fail")),
				received::toString);
		assertEquals(2, received.stream().filter(l -> l.matches("attachment; id=\\d+; testresult=\\d+; filename=.*(Pass|Fail).*\\.zip; .*"))
				.count(), received::toString);
	}

	@Test
	void aioCycleGetsARunPerTestCaseWithItsReportAndAJiraBugForTheFailure() throws Exception {
		// A token takes the place of a user login; each test case names its cycle itself.
		Path store = store("aio.txt", "token; value=pat-1", "testcase; key=DM-TC-1; title=Pass; project=DM; cycle=DM-CY-1",
				"testcase; key=DM-TC-2; title=Fail; project=DM; cycle=DM-CY-1");
		int port = start("JiraServer", store);
		Artefacts artefacts = testCases("AioRun", "Lab/Set1").set("TestManagementDetails", "AIO.UpdateResult=true",
				"AIO.BaseURL=http://127.0.0.1:" + port, "AIO.ProjectKey=DM", "AIO.TestCycleKey=DM-CY-1",
				"AIO.JIRA.Token=pat-1", "AIO.Upload_Attachment=true", "AIO.Create_Jira_Issue=true");

		run(artefacts, "Lab");

		List<String> received = received(store);
		assertTrue(received.stream().anyMatch(l -> l.matches("testrun; id=\\d+; project=DM; cycle=DM-CY-1; testCaseKey=DM-TC-1; .*testRunStatus=Passed.*")),
				received::toString);
		assertTrue(received.stream().anyMatch(l -> l.matches("testrun; id=\\d+; project=DM; cycle=DM-CY-1; testCaseKey=DM-TC-2; .*testRunStatus=Failed.*")),
				received::toString);
		assertEquals(2, received.stream().filter(l -> l.matches("attachment; id=\\d+; testrun=\\d+; filename=.*(Pass|Fail)\\.zip; .*"))
				.count(), received::toString);
		// Exactly one Bug issue for the failure, with a summary that names DM-TC-2.
		assertEquals(1, received.stream().filter(l -> l.matches("issue; id=\\d+; key=DM-1; project=DM; summary=.*DM-TC-2.*; issuetype=Bug; .*"))
				.count(), received::toString);
		// The failed run carries its failed step
		assertTrue(received.stream().anyMatch(l -> l.matches("testrun; .*testCaseKey=DM-TC-2; comments=\\[\"1\\. Assertion failed in stringCompare\".*")),
				received::toString);
	}

	/** The GUI's Encrypt dialog makes the value that logs into the Xray and TM4J stand-ins. */
	@Test
	void encryptedPasswordFromTheEncryptDialogLogsIntoXrayAndTm4j() throws Exception {
		String encrypted = encryptInTheDialog("s3cret!");
		// The result must carry the encrypted: prefix and must not contain the plain text.
		assertTrue(encrypted.startsWith("encrypted:") && !encrypted.contains("s3cret"), encrypted);

		// The stub's user holds the plain password, so the login succeeds only if the run decrypts
		// what the dialog produced.
		Path store = store("jira.txt", "user; name=jira; password=s3cret!", "issue; key=DM-9; summary=Nightly",
				"issue; key=DM-1; summary=Pass", "testrun; id=11; testKey=DM-1; testExecKey=DM-9; status=TODO",
				"testcase; key=DM-T1; name=Pass", "cycle-item; testRunKey=DM-C1; testCaseKey=DM-T1; status=Not Executed");
		int port = start("JiraServer", store);
		// One passing test case with both Jira integrations switched on, each given the encrypted
		// value as its password.
		Artefacts artefacts = new Artefacts("EncryptedRun")
				.write("TestCases/Lab/Pass.csv", "\"1\",\"printMessageAsText\",\"\",\"all well\",\"Y\",\"\"")
				.set("TestManagementDetails", "JiraTM4XRAY.updateResult=true", "JiraTM4XRAY.BaseUrl=http://127.0.0.1:" + port,
						"JiraTM4XRAY.UserName=jira", "JiraTM4XRAY.Password=" + encrypted, "JiraTM4XRAY.TestExecutionKey=DM-9",
						"JiraTM4J.updateResult=true", "JiraTM4J.baseUrl=http://127.0.0.1:" + port + "/", "JiraTM4J.userName=jira",
						"JiraTM4J.password=" + encrypted, "JiraTM4J.testCaseCycleKey=DM-C1");

		run(artefacts, "Lab");

		List<String> received = received(store);
		assertTrue(received.contains("testrun; id=11; testKey=DM-1; testExecKey=DM-9; status=PASS"), received::toString);
		assertTrue(received.stream().anyMatch(l -> l.matches("testresult; id=\\d+; testRunKey=DM-C1; testCaseKey=DM-T1; status=Pass")),
				received::toString);
	}

	/** Opens the Encrypt dialog as its toolbar button does, types the text, presses Encrypt and Close. */
	private static String encryptInTheDialog(String text) throws Exception {
		// The JavaFX toolkit must not be running yet in this JVM; startup throws
		// IllegalStateException otherwise.
		Platform.startup(() -> {
		});
		// Without this, closing the dialog as the last window would end the JavaFX runtime for the
		// rest of the JVM.
		Platform.setImplicitExit(false);
		CompletableFuture<Void> closed = new CompletableFuture<>();
		// The action runs on the FX thread; closed completes when it returns, and the final get
		// waits up to ten seconds for that.
		Platform.runLater(() -> {
			new iAF_Controller().encryptActionPerformed(null);
			closed.complete(null);
		});
		CompletableFuture<String> value = new CompletableFuture<>();
		long end = System.currentTimeMillis() + 30000;
		// Polls every 100 ms for up to 30 seconds, each time queueing a search for the dialog on
		// the FX thread; the isDone check inside keeps a late queued search from typing again.
		while (!value.isDone() && System.currentTimeMillis() < end) {
			Platform.runLater(() -> {
				Stage dialog = (Stage) Window.getWindows().stream()
						.filter(w -> w instanceof Stage && "Encrypt Password".equals(((Stage) w).getTitle())).findFirst()
						.orElse(null);
				if (dialog == null || value.isDone()) {
					return;
				}
				Parent root = dialog.getScene().getRoot();
				((PasswordField) root.lookup(".password-field")).setText(text);
				button(root, "Encrypt").fire();
				// PasswordField extends TextField and so also carries the text-field style class;
				// the first text field that is not a PasswordField holds the result.
				value.complete(root.lookupAll(".text-field").stream().filter(n -> !(n instanceof PasswordField))
						.map(n -> ((TextField) n).getText()).findFirst().orElse(null));
				button(root, "Close").fire();
			});
			Thread.sleep(100);
		}
		// Throws TimeoutException if the action has not returned within ten seconds.
		closed.get(10, TimeUnit.SECONDS);
		// null if the dialog was not found before the deadline.
		return value.getNow(null);
	}

	private static Button button(Parent root, String label) {
		// The first node with the button style class whose text equals the label; if none matches,
		// orElseThrow fails the test.
		return (Button) root.lookupAll(".button").stream().filter(n -> label.equals(((Button) n).getText())).findFirst()
				.orElseThrow();
	}

	/** A TestArtefacts folder with Pass.csv (printMessageAsText) and Fail.csv (a failing stringCompare). */
	private static Artefacts testCases(String name, String folder) throws Exception {
		// The same two rows for every integration: Pass prints a message, and Fail compares two
		// different strings.
		return new Artefacts(name)
				.write("TestCases/" + folder + "/Pass.csv", "\"1\",\"printMessageAsText\",\"\",\"all well\",\"Y\",\"\"")
				.write("TestCases/" + folder + "/Fail.csv", "\"1\",\"stringCompare\",\"actual\",\"expected\",\"Y\",\"\"");
	}

	private static void run(Artefacts artefacts, String suite) {
		iAF_UI.createActionDetailsDirectory();
		new Magix_Server_Controller().executeBatchFile(new String[] { "-testsuite", suite, "-u", artefacts.path() });
	}

	/** A store file for a stand-in, seeded with the lines. */
	private Path store(String name, String... lines) throws Exception {
		// One store per test name under the working directory, rewritten each time store() is
		// called.
		Path store = Path.of(IAFProperties.WORKING_DIRECTORY, "stubs", name);
		Files.createDirectories(store.getParent());
		// The trailing newline makes the stub's first appended record start on a line of its own.
		Files.writeString(store, String.join("\n", lines) + "\n");
		// Removes files uploaded by an earlier run, so the lookups find only this run's.
		FileUtils.deleteDirectory(new File(store + ".files"));
		seeds.put(store, lines.length);
		return store;
	}

	/** The lines the stand-in added to its store. */
	private List<String> received(Path store) throws Exception {
		// Skips the seeded lines by their count.
		return Files.readAllLines(store).stream().skip(seeds.get(store)).collect(Collectors.toList());
	}

	/** Compiles the stand-ins once; each test starts the one it needs as a process of its own. */
	@BeforeAll
	static void compileStubs() throws Exception {
		List<String> args = new ArrayList<>(List.of("-d", STUB_CLASSES.toString()));
		try (Stream<Path> sources = Files.list(STUBS)) {
			sources.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
		}
		// run returns 0 when compilation succeeds; the null streams send the compiler's messages
		// to the standard streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	/** Starts the stand-in on a free port and returns the port. */
	private int start(String stub, Path store) throws Exception {
		// The test JVM's own java binary, with the stub class as main class, port 0 to ask for a
		// free port, and the store path.
		List<String> command = List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				STUB_CLASSES.toString(), stub, "0", store.toString());
		// Standard error is merged into standard output, so one reader sees all output.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		stubs.add(process);
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// readLine blocks until the stub prints its first line or exits; that line must announce
		// the port.
		String line = out.readLine();
		assertTrue(line != null && line.startsWith("listening on "), stub + " did not start: " + line);
		// Keep reading, so the stand-in never blocks on a full pipe.
		Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
		// A daemon thread, so it does not keep the JVM alive after the tests.
		drain.setDaemon(true);
		drain.start();
		// The port is the text after "listening on "; for example "listening on 43210" gives
		// 43210.
		return Integer.parseInt(line.substring("listening on ".length()).trim());
	}
}
