package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.TestTags.AddTestCaseTagsToTestcases;
import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

/**
 * The tagging workbook written from the TestCases folder, its tags written into the test cases, and a
 * command-line run that picks the test cases of a tag.
 */
class TestCaseTagsTest {

	@Test
	void tagsFromTheWorkbookSelectTheTestCasesOfACommandLineRun() throws Exception {
		// The tool tags the whole TestCases folder: it starts empty, as in a new workspace
		FileUtils.deleteDirectory(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER));
		Artefacts artefacts = new Artefacts(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME)
				.write("TestCases/Tagged/Login.csv", "\"1\",\"printMessageAsText\",\"\",\"login runs\",\"Y\",\"\"")
				.write("TestCases/Tagged/Sub/Search.csv", "\"1\",\"printMessageAsText\",\"\",\"search runs\",\"Y\",\"\"")
				.write("TestCases/Tagged/Logout.csv", "\"1\",\"printMessageAsText\",\"\",\"logout runs\",\"Y\",\"\"")
				.write("TestCases/Tagged/Untagged.csv", "\"1\",\"printMessageAsText\",\"\",\"untagged runs\",\"Y\",\"\"")
				.write("TestCases/Top.csv", "\"1\",\"printMessageAsText\",\"\",\"top runs\",\"Y\",\"\"");
		Path testCases = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER);
		Path workbookFile = testCases.resolve("TestCaseTagging.xlsx");
		Files.deleteIfExists(workbookFile);

		AddTestCaseTagsToTestcases.main(new String[] { testCases.toString() });

		// The tester fills in the TagName column, leaving Untagged.csv's empty
		try (InputStream in = Files.newInputStream(workbookFile); Workbook workbook = WorkbookFactory.create(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet) {
				String path = row.getCell(0).getStringCellValue();
				if (path.endsWith("Login.csv") || path.endsWith("Search.csv") || path.endsWith("Top.csv")) {
					row.createCell(1).setCellValue("smoke");
				} else if (path.endsWith("Logout.csv")) {
					row.createCell(1).setCellValue("regression");
				}
			}
			try (OutputStream out = Files.newOutputStream(workbookFile)) {
				workbook.write(out);
			}
		}
		AddTestCaseTagsToTestcases.main(new String[] { workbookFile.toString(), testCases.toString() });

		assertEquals(List.of("\"\",\"setTags\",\"\",\"smoke\",\"\",\"\"", "\"1\",\"printMessageAsText\",\"\",\"login runs\",\"Y\",\"\""),
				Files.readAllLines(testCases.resolve("Tagged/Login.csv")));
		assertEquals("\"\",\"setTags\",\"\",\"regression\",\"\",\"\"", Files.readAllLines(testCases.resolve("Tagged/Logout.csv")).get(0));

		iAF_UI.createActionDetailsDirectory();
		iAF_UI.controller = new iAF_Controller();
		iAF_UI.controller.executeBatchFile(new String[] { "-TestCaseTags", "smoke", "-u", artefacts.path() });

		// also a test case directly in the TestCases folder, in server mode too
		assertEquals(Set.of("Tagged/Login.csv", "Tagged/Sub/Search.csv", "Top.csv"), HtmlReporter.map_Of_TestCases_Status_BAT.keySet());
		assertEquals(3, HtmlReporter.total_passed_BAT);
		new Magix_Server_Controller().executeBatchFile(new String[] { "-TestCaseTags", "smoke", "-u", artefacts.path() });
		assertEquals(Set.of("Tagged/Login.csv", "Tagged/Sub/Search.csv", "Top.csv"), HtmlReporter.map_Of_TestCases_Status_BAT.keySet());

		// A test case left untagged still runs by its name
		iAF_Controller.selectedSheets.clear();
		iAF_UI.controller.executeBatchFile(new String[] { "-testcase", "Untagged.csv[Tagged]", "-u", artefacts.path() });

		assertEquals(Map.of("Tagged/Untagged.csv", "passed"), HtmlReporter.map_Of_TestCases_Status_BAT);
	}
}
