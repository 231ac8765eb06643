package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

/**
 * Command-line runs behind the expiry check, as iAF_UI.main and Magix_Server_Version.main start them.
 */
class CommandLineRunTest {

	@Test
	void serverModeRunsATestCaseAndWritesItsReport() throws Exception {
		Artefacts artefacts = new Artefacts("ServerRun").write("TestCases/Suite1/Hello.csv",
				"\"1\",\"printMessageAsText\",\"\",\"hello from the engine\",\"Y\",\"\"");
		iAF_UI.createActionDetailsDirectory();
		new Magix_Server_Controller().executeBatchFile(new String[] { "-testsuite", "Suite1", "-u", artefacts.path() });

		assertEquals(1, HtmlReporter.total_passed_BAT);
		Path page = Path.of(HtmlReporter.exePath).resolve("Suite1_Hello.html");
		assertTrue(Files.readString(page).contains("hello from the engine"));
	}

	@Test
	void commandLineRunsATestCaseAndWritesTheRunsReports() throws Exception {
		Artefacts artefacts = new Artefacts("CommandLineRun").write("TestCases/Suite2/Sub/Hello.csv",
				"\"1\",\"printMessageAsText\",\"\",\"hello again\",\"Y\",\"\"");
		iAF_UI.createActionDetailsDirectory();
		iAF_UI.controller = new iAF_Controller();
		iAF_UI.controller.executeBatchFile(new String[] { "-testcase", "Hello.csv[Suite2/Sub]", "-u", artefacts.path() });

		assertEquals(1, HtmlReporter.total_passed_BAT);
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Suite2_Sub_Hello.html")).contains("hello again"));
		assertTrue(Files.exists(Path.of(IAFProperties.PATH_TO_REPORTS_DIRECTORY, "LatestExecutionReport.zip")));
	}
}
