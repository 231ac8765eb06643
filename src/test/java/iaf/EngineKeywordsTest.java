/*
 * Runs the keyword engine from end to end. Each test describes its test cases, data files and
 * settings through Artefacts, runs them by name through Magix_Server_Controller.executeBatchFile,
 * and then checks the status HtmlReporter recorded and the HTML report written for each test case.
 * The row helpers build the quoted CSV lines a test case is made of. run builds the bracketed
 * selection string, and status and report look results up under the names K/name and K_name.html.
 * The controller's selected sheets are held statically and shared, so run clears them before each
 * run, and the keyword catalogue is created once before any test.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.ExcelToCSVConversion.CSVRecursion;
import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;

/**
 * The engine's own keywords, each on a test case of its own (folder K), run from the command line in server
 * mode behind the expiry check.
 */
class EngineKeywordsTest {

	/**
	 * Builds the action details directory once for the whole class, before any test runs the
	 * engine.
	 */
	@BeforeAll
	static void keywordCatalogue() {
		iAF_UI.createActionDetailsDirectory();
	}

	/** A row of a test case, its step reported. */
	private static String row(String step, String action, String locator, String value) {
		// Delegates with the print flag "Y". Tests that need the flag off call the five-argument
		// form instead.
		return row(step, action, locator, value, "Y");
	}

	/**
	 * Builds one CSV line of six quoted cells: step, action, locator, value, print flag and a
	 * trailing empty cell. For example, row("1","IF","","x") gives "1","IF","","x","Y","". Quotes
	 * inside a cell are written as they are, not doubled.
	 */
	private static String row(String step, String action, String locator, String value, String print) {
		return Arrays.asList(step, action, locator, value, print, "").stream().map(cell -> "\"" + cell + "\"")
				.collect(Collectors.joining(","));
	}

	/** Runs the test cases of folder K in this order, in one run. */
	private static void run(Artefacts artefacts, String... testCases) {
		// The controller keeps the sheet selection in a static list shared across runs, so the
		// previous run's choice must not carry over.
		Magix_Server_Controller.selectedSheets.clear();
		// Qualifies each name with its folder. For example, If.csv and IfContains.csv become
		// If.csv[K],IfContains.csv[K], in the order given.
		String selection = Arrays.stream(testCases).map(testCase -> testCase + "[K]").collect(Collectors.joining(","));
		// Hands over the selection and the artefacts' path as the -testcase and -u arguments, the
		// way a command-line run passes them.
		new Magix_Server_Controller().executeBatchFile(new String[] { "-testcase", selection, "-u", artefacts.path() });
	}

	/**
	 * Looks up the status recorded under folder/name, or null if none was recorded. The key is
	 * used as given, so per-row keys such as Rows.csv_u1 are read the same way.
	 */
	private static String status(String testCase) {
		return HtmlReporter.map_Of_TestCases_Status_BAT.get("K/" + testCase);
	}

	private static String report(String testCase) throws IOException {
		// Reads the report from the reporter's output path, named folder_testcase with .csv
		// replaced by .html, so If.csv gives K_If.html. replace swaps every occurrence of .csv,
		// not only the extension.
		return Files.readString(Path.of(HtmlReporter.exePath, "K_" + testCase.replace(".csv", ".html")));
	}

	private static void assertInOrder(String text, String... parts) {
		// Each search starts just past the end of the previous match, so the parts must appear in
		// order without overlapping: "a b" passes for ("a","b") but fails for ("b","a").
		int from = 0;
		for (String part : parts) {
			int at = text.indexOf(part, from);
			assertTrue(at >= 0, part + " follows in the report");
			from = at + part.length();
		}
	}

	/** Writes a sheet Login of TestData/Users.xlsx: UniqueID, name. */
	private static void usersWorkbook(Artefacts artefacts) throws IOException {
		// The directory has to exist before newOutputStream opens a file inside it.
		Files.createDirectories(artefacts.root.resolve("TestData"));
		// try-with-resources closes both the stream and the workbook even when writing fails.
		try (XSSFWorkbook workbook = new XSSFWorkbook();
				OutputStream out = Files.newOutputStream(artefacts.root.resolve("TestData/Users.xlsx"))) {
			Sheet sheet = workbook.createSheet("Login");
			// Header row first. The first column holds the IDs the tests select by; for example,
			// u3 is expected to load Cid.
			String[][] rows = { { "UniqueID", "name" }, { "u1", "Ann" }, { "u2", "Bob" }, { "u3", "Cid" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			// UniqueIDs as numbers
			Sheet numbers = workbook.createSheet("Numbers");
			numbers.createRow(0).createCell(0).setCellValue("UniqueID");
			numbers.getRow(0).createCell(1).setCellValue("name");
			for (int i = 1; i <= 2; i++) {
				// setCellValue with an int stores a numeric cell, so these IDs are the numbers 1
				// and 2, not text. The (ID:2) test expects this to select Eve.
				numbers.createRow(i).createCell(0).setCellValue(i);
				numbers.getRow(i).createCell(1).setCellValue(i == 1 ? "Dan" : "Eve");
			}
			// Nothing reaches the file until this call, so every sheet must be filled before it.
			workbook.write(out);
		}
	}

	@Test
	void ifElseRunsTheBranchWhoseConditionHolds() throws Exception {
		// With PIM_BUILD_VERSION at 1.0, the value the Env test expects, '1.0' == '2.0' is false.
		// Only the ELSE branch and the step after END_IF should then run.
		Artefacts artefacts = new Artefacts("KeywordsIf").write("TestCases/K/If.csv",
				row("1", "IF", "", "'{PIM_BUILD_VERSION}' == '2.0'"),
				row("2", "printMessageAsText", "", "then-branch"),
				row("3", "ELSE", "", ""),
				row("4", "printMessageAsText", "", "else-branch"),
				row("5", "END_IF", "", ""),
				row("6", "printMessageAsText", "", "after the block"))
				// a condition too short for contains counts as false
				.write("TestCases/K/IfContains.csv", row("1", "IF", "", "x contains y"),
						row("2", "printMessageAsText", "", "then-branch"), row("3", "END_IF", "", ""));
		// Both test cases go through a single run, in the order given.
		run(artefacts, "If.csv", "IfContains.csv");

		assertEquals("passed", status("If.csv"));
		assertFalse(report("If.csv").contains("then-branch"));
		// Checking order as well as presence shows that the step after END_IF runs once the ELSE
		// branch has finished.
		assertInOrder(report("If.csv"), "else-branch", "after the block");
		assertFalse(report("IfContains.csv").contains("then-branch"));
	}

	@Test
	void whileRepeatsItsBlockWhileTheConditionHolds() throws Exception {
		// Each turn loads the row its last turn named, into the same variables (same step "n")
		Artefacts artefacts = new Artefacts("KeywordsWhile")
				.write("TestData/Data/Chain.csv", "id,next", "start,a", "a,b", "b,end")
				.write("TestCases/K/While.csv",
						row("n", "LoadSingleTestData", "Data.Chain", "start"),
						row("2", "WHILE", "", "'{V_n_next}' != 'end'"),
						row("3", "printMessageAsText", "", "visit {V_n_next}"),
						row("n", "LoadSingleTestData", "Data.Chain", "{V_n_next}"),
						row("5", "END WHILE", "", ""),
						row("6", "printMessageAsText", "", "after the loop"));
		run(artefacts, "While.csv");

		// The chain start→a→b→end gives exactly two turns. The condition holds for a and for b,
		// then fails once the loaded row names end, so "visit end" is never printed.
		assertEquals("passed", status("While.csv"));
		assertInOrder(report("While.csv"), "visit a", "visit b", "after the loop");
		assertFalse(report("While.csv").contains("visit end"));
	}

	@Test
	void commentedStepsAreSkipped() throws Exception {
		Artefacts artefacts = new Artefacts("KeywordsComments").write("TestCases/K/Comments.csv",
				row("//1", "stringCompare", "a", "b"),
				row("/*", "printMessageAsText", "", "opens the block"),
				row("3", "stringCompare", "a", "b"),
				row("*/", "printMessageAsText", "", "closes the block"),
				row("5", "printMessageAsText", "", "after the comments"));
		run(artefacts, "Comments.csv");

		assertEquals("passed", status("Comments.csv"));
		assertTrue(report("Comments.csv").contains("after the comments"));
		assertFalse(report("Comments.csv").contains("block"));
	}

	@Test
	void callFunctionRunsTheReusableBlockInPlace() throws Exception {
		// The REST library is used in the block only; a block named alone is read from reusable_blocks (Common)
		Artefacts artefacts = new Artefacts("KeywordsCall")
				.write("reusable/Common/Check.csv",
						row("1", "printMessageAsText", "", "in the block"),
						row("2", "rest_assertStatusCode", "200", "200"))
				.write("TestCases/K/Call.csv",
						row("1", "printMessageAsText", "", "before the call"),
						row("2", "callFunction", "Common.Check", ""),
						row("3", "printMessageAsText", "", "after the call"))
				.write("TestCases/K/CallByName.csv", row("1", "callFunction", "Check", ""))
				.write("TestCases/K/CallByFile.csv", row("1", "callFunction", "Common.Check.csv", ""));
		// Names the same block three ways: folder.name, the name alone, and folder.name.csv.
		run(artefacts, "Call.csv", "CallByName.csv", "CallByFile.csv");

		assertEquals("passed", status("Call.csv"));
		// "matches the expected status code" is the text the test expects from
		// rest_assertStatusCode. It must fall between the block's own message and the step after
		// the call.
		assertInOrder(report("Call.csv"), "before the call", "in the block", "matches the expected status code",
				"after the call");
		assertEquals("passed", status("CallByName.csv"));
		assertTrue(report("CallByName.csv").contains("in the block"));
		assertEquals("passed", status("CallByFile.csv"));
	}

	@Test
	void variablesTakeTheirValuesFromTheEnvironmentFile() throws Exception {
		Artefacts artefacts = new Artefacts("KeywordsVariables").write("TestCases/K/Env.csv",
				row("1", "printMessageAsText", "", "build {PIM_BUILD_VERSION} on {baseUrl}"));
		run(artefacts, "Env.csv");

		assertEquals("passed", status("Env.csv"));
		assertTrue(report("Env.csv").contains("build 1.0 on http://localhost:8080"));
	}

	@Test
	void anUnknownVariableFailsOnlyItsOwnStep() throws Exception {
		Artefacts artefacts = new Artefacts("KeywordsUnknown")
				.write("TestCases/K/Unknown.csv", row("1", "printMessageAsText", "", "value {NoSuchProperty}"))
				.write("TestCases/K/IfUnknown.csv",
						row("1", "IF", "", "'{NoSuchProperty}' == 'x'"),
						row("2", "END_IF", "", ""))
				.write("TestCases/K/Env.csv", row("1", "printMessageAsText", "", "build {PIM_BUILD_VERSION}"));
		// Env.csv runs after the two test cases that use an unknown variable. This shows that
		// their failures leave later test cases still able to resolve known variables.
		run(artefacts, "Unknown.csv", "IfUnknown.csv", "Env.csv");

		assertEquals("failed", status("Unknown.csv"));
		assertTrue(report("Unknown.csv").contains("Cannot find value for Property :'NoSuchProperty'"));
		assertEquals("passed", status("Env.csv"));
		assertTrue(report("Env.csv").contains("build 1.0"));
	}

	@Test
	void loadSingleTestDataLoadsARowFromCsvAndFromXlsx() throws Exception {
		Artefacts artefacts = new Artefacts("KeywordsLoad")
				.write("TestData/Data/Users.csv", "id,name", "u1,Ann", "u2,Bob")
				.write("TestCases/K/LoadCsv.csv",
						row("1", "LoadSingleTestData", "Data.Users", "u2"),
						row("2", "printMessageAsText", "", "user {V_1_name}"))
				.write("TestCases/K/LoadXlsx.csv",
						row("1", "LoadSingleTestData", "Users@xlsx.Login", "u3"),
						row("2", "printMessageAsText", "", "user {V_1_name}"))
				.write("TestCases/K/LoadConverted.csv",
						row("1", "LoadSingleTestData", "Users.Login", "u1"),
						row("2", "printMessageAsText", "", "user {V_1_name}"));
		// The workbook must exist before the conversion below reads it and before LoadXlsx opens
		// it.
		usersWorkbook(artefacts);
		// The workbook's sheet as the Excel to CSV tool writes it: TestData/Users/Login.csv
		CSVRecursion.main(new String[] { artefacts.root.resolve("TestData").toString() });
		run(artefacts, "LoadCsv.csv", "LoadXlsx.csv", "LoadConverted.csv");

		assertEquals("passed", status("LoadCsv.csv"));
		assertTrue(report("LoadCsv.csv").contains("user Bob"));
		assertEquals("passed", status("LoadXlsx.csv"));
		assertTrue(report("LoadXlsx.csv").contains("user Cid"));
		assertEquals("passed", status("LoadConverted.csv"));
		assertTrue(report("LoadConverted.csv").contains("user Ann"));
	}

	@Test
	void executeTCMultipleTestDataRunsTheBlockForEachRowOfACsv() throws Exception {
		Artefacts artefacts = new Artefacts("KeywordsMultiple")
				.write("TestData/Data/Users.csv", "id,name", "u1,Ann", "u2,Bob", "u3,Cid")
				.write("reusable/Common/Greet.csv", row("1", "printMessageAsText", "", "hello {V_2_name}"))
				.write("TestCases/K/All.csv", row("2", "executeTC_MultipleTestData", "Data.Users", "Common.Greet"))
				.write("TestCases/K/ById.csv",
						row("2", "executeTC_MultipleTestData", "Data.Users(ID:u1,u3)", "Common.Greet"))
				// a header cell left empty, rows ending in an empty cell
				.write("TestData/Data/Gaps.csv", "id,,name,note", "u1,x,Ann,", "u2,y,Bob,")
				.write("TestCases/K/Gaps.csv", row("2", "executeTC_MultipleTestData", "Data.Gaps", "Common.Greet"))
				.write("TestCases/K/OneId.csv", row("2", "executeTC_MultipleTestData", "Data.Gaps(ID:u2)", "Common.Greet"));
		// The block reads V_2_name because the calling step is numbered 2. (ID:u1,u3) keeps only
		// those rows, in file order. Gaps checks that a blank header cell and empty trailing cells
		// still let name resolve.
		run(artefacts, "All.csv", "ById.csv", "Gaps.csv", "OneId.csv");

		assertEquals("passed", status("All.csv"));
		assertInOrder(report("All.csv"), "hello Ann", "hello Bob", "hello Cid");
		assertEquals("passed", status("ById.csv"));
		assertInOrder(report("ById.csv"), "hello Ann", "hello Cid");
		assertFalse(report("ById.csv").contains("Bob"));
		assertInOrder(report("Gaps.csv"), "hello Ann", "hello Bob");
		assertTrue(report("OneId.csv").contains("hello Bob"));
		assertFalse(report("OneId.csv").contains("Ann"));
	}

	@Test
	void executeTCMultipleTestDataExcelRunsTheBlockForEachRowOfASheet() throws Exception {
		Artefacts artefacts = new Artefacts("KeywordsMultipleExcel")
				.write("reusable/Common/Greet.csv", row("1", "printMessageAsText", "", "hello {V_2_name}"))
				.write("TestCases/K/All.csv",
						row("2", "executeTC_MultipleTestDataExcel", "Users@xlsx.Login", "Common.Greet"))
				.write("TestCases/K/ById.csv",
						row("2", "executeTC_MultipleTestDataExcel", "Users@xlsx.Login(ID:u1,u3)", "Common.Greet"))
				.write("TestCases/K/Numbers.csv", row("2", "executeTC_MultipleTestDataExcel", "Users@xlsx.Numbers", "Common.Greet"))
				.write("TestCases/K/OneNumber.csv",
						row("2", "executeTC_MultipleTestDataExcel", "Users@xlsx.Numbers(ID:2)", "Common.Greet"));
		usersWorkbook(artefacts);
		// The Numbers sheet holds numeric ID cells, yet (ID:2) is still expected to pick out the
		// row for Eve.
		run(artefacts, "All.csv", "ById.csv", "Numbers.csv", "OneNumber.csv");

		assertEquals("passed", status("All.csv"));
		assertInOrder(report("All.csv"), "hello Ann", "hello Bob", "hello Cid");
		assertEquals("passed", status("ById.csv"));
		assertInOrder(report("ById.csv"), "hello Ann", "hello Cid");
		assertFalse(report("ById.csv").contains("Bob"));
		assertInOrder(report("Numbers.csv"), "hello Dan", "hello Eve");
		assertTrue(report("OneNumber.csv").contains("hello Eve"));
		assertFalse(report("OneNumber.csv").contains("Dan"));
	}

	@Test
	void objectRepositoryValuesFillTheLocator() throws Exception {
		Artefacts artefacts = new Artefacts("KeywordsRepository")
				.write("Objects/Default/Login.csv", "Unique_ID,ID,Name,LinkText,CSSSelector,XPATH,Comments",
						"User,user-id,,,,//input[@id='user'],the user field")
				.write("TestCases/K/Repository.csv", row("1", "stringCompare", "${Login.User}",
						"Unique_ID##=User&&&ID##=user-id&&&XPATH##=//input[@id='user']"));
		// The expected value lists the filled locator columns of row User as column##=value,
		// joined by &&& in column order. Comments is left out even though it has text.
		run(artefacts, "Repository.csv");

		assertEquals("passed", status("Repository.csv"));
	}

	@Test
	void aTestCaseWithASyntaxErrorIsSkippedWithItsMessage() throws Exception {
		Artefacts artefacts = new Artefacts("KeywordsSyntax")
				.write("TestCases/K/NoCondition.csv", row("1", "IF", "", ""), row("2", "END_IF", "", ""))
				.write("TestCases/K/Unclosed.csv", row("1", "IF", "", "1 == 1"), row("2", "printMessageAsText", "", "x"))
				.write("TestCases/K/Valid.csv", row("1", "printMessageAsText", "", "valid"))
				.write("TestCases/K/Short.csv", row("1", "printMessageAsText", "", "x"), "\"2\",\"printMessageAsText\",\"\",\"y\",\"Y\"");
		// Missing.csv is not there when the run starts
		run(artefacts, "NoCondition.csv", "Missing.csv", "Unclosed.csv", "Valid.csv", "Short.csv");

		// Each broken test case is marked skipped with its own message. Valid.csv runs among them
		// and still passes, so one syntax error does not stop the run.
		assertEquals("skipped", status("NoCondition.csv"));
		assertTrue(report("NoCondition.csv").contains("Please add the condtion in the value column"));
		assertEquals("skipped", status("Missing.csv"));
		assertTrue(report("Missing.csv").contains("Testcase not found : K/Missing.csv"), report("Missing.csv"));
		assertEquals("skipped", status("Unclosed.csv"));
		assertTrue(report("Unclosed.csv").contains("One or more If blocks not closed."));
		assertEquals("passed", status("Valid.csv"));
		// a row of five columns
		assertEquals("skipped", status("Short.csv"));
		// Short.csv's second row has five cells, one fewer than row writes.
		assertTrue(report("Short.csv").contains("unable to read all rows"));
	}

	@Test
	void aFailedTestCaseRunsAgain() throws Exception {
		// Flaky fails at its first attempt only: its data gets the row "run,pass" at each attempt
		Artefacts artefacts = new Artefacts("KeywordsRerun").set("KeywordDriven", "RERUN_FAIL_COUNT=1")
				.write("TestData/Flag/State.csv", "id,state", "run,fail")
				.write("TestCases/K/Flaky.csv",
						row("1", "LoadSingleTestData", "Flag.State", "run"),
						row("2", "writeIntoFile", "TestData/Flag/State.csv", "run,pass"),
						row("3", "stringCompare", "{V_1_state}", "pass"))
				.write("TestCases/K/Broken.csv",
						row("1", "printMessageAsText", "", "first step"),
						row("2", "stringCompare", "a", "b"));
		// RERUN_FAIL_COUNT=1 allows one further attempt after a failure. Flaky reads "fail" on its
		// first attempt and "pass" on the retry.
		run(artefacts, "Flaky.csv", "Broken.csv");

		assertEquals("passed", status("Flaky.csv"));
		// Expects two attempts, each leaving one run,pass in the file.
		assertEquals(2, Files.readString(artefacts.root.resolve("TestData/Flag/State.csv")).split("run,pass").length - 1);
		assertEquals("failed", status("Broken.csv"));
	}

	@Test
	void aTestCaseStartsWithNothingLeftFromThePreviousOne() throws Exception {
		// One executor runs a sequential run's test cases; Stops ends at its failing step
		Artefacts artefacts = new Artefacts("KeywordsState").set("KeywordDriven", "REPORTS=selected")
				.write("TestCases/K/Stops.csv",
						row("1", "printMessageAsText", "", "not reported", "N"),
						row("2", "stringCompare", "a", "b", "N"),
						row("3", "writeIntoFile", "Stops.txt", "not run", "N"))
				.write("TestCases/K/Next.csv",
						row("1", "printMessageAsText", "", "reported first", "Y"),
						row("2", "printMessageAsText", "", "reported second", "Y"));
		// With REPORTS=selected, only steps flagged Y are expected in the reports. Every step of
		// Stops is flagged N.
		run(artefacts, "Stops.csv", "Next.csv");

		assertEquals("failed", status("Stops.csv"));
		// Stops.txt's absence shows that the step after the failing compare never ran.
		assertFalse(Files.exists(artefacts.root.resolve("Stops.txt")));
		assertEquals("passed", status("Next.csv"));
		assertInOrder(report("Next.csv"), "reported first", "reported second");

		// With reports per data row, a test case after one with its own report gets them as well
		Artefacts perRow = new Artefacts("KeywordsStatePerRow").set("KeywordDriven", "ENABLE_EXECUTE_TC_SPECIFIC_REPORTS=true")
				.write("TestData/Data/Users.csv", "id,name", "u1,Ann", "u2,Bob")
				.write("reusable/Common/Greet.csv", row("1", "printMessageAsText", "", "hello {V_2_name}"))
				.write("TestCases/K/Plain.csv", row("1", "printMessageAsText", "", "a"),
						row("2", "printMessageAsText", "", "b"), row("3", "printMessageAsText", "", "c"))
				.write("TestCases/K/Rows.csv", row("2", "executeTC_MultipleTestData", "Data.Users", "Common.Greet"));
		// With per-row reports enabled, the row ID is added to the status key and the report name:
		// Rows.csv_u1 for the status and K_Rows_u2.html for the report file.
		run(perRow, "Plain.csv", "Rows.csv");

		assertEquals("passed", status("Plain.csv"));
		assertEquals("passed", status("Rows.csv_u1"));
		assertTrue(report("Rows_u2.csv").contains("hello Bob"));
	}
}
