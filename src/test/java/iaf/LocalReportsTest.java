package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.reports.JSReporter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

/**
 * Local HTML reports of a command-line run: the pages of the test cases, the execution overview,
 * the complete execution report, the dashboard and the zip of the run.
 */
class LocalReportsTest {

	@Test
	void aRunWritesItsReportsWhereViewReportsAndCompleteReportOpenThem() throws Exception {
		Artefacts artefacts = new Artefacts("TestArtefacts")
				.write("TestCases/Local/Pass.csv", "\"1\",\"printMessageAsText\",\"\",\"all is well\",\"Y\",\"\"")
				.write("TestCases/Local/Fail.csv", "\"1\",\"stringCompare\",\"apple\",\"orange\",\"Y\",\"\"");
		iAF_UI.createActionDetailsDirectory();
		new Magix_Server_Controller().executeBatchFile(new String[] { "-testsuite", "Local", "-u", artefacts.path() });

		assertEquals(2, HtmlReporter.total_TestCases_BAT);
		assertEquals(1, HtmlReporter.total_passed_BAT);
		assertEquals(1, HtmlReporter.total_Failed_BAT);
		assertEquals(50.0, UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);

		// The pages of the test cases, in the folder of the run
		Path run = Path.of(HtmlReporter.exePath);
		assertTrue(Files.readString(run.resolve("Local_Pass.html")).contains("Message : <b>all is well</b>"));
		Document failPage = Jsoup.parse(run.resolve("Local_Fail.html").toFile());
		assertEquals("Failed", failPage.select("#TestSteps tbody tr").first().child(3).text());
		assertTrue(failPage.select(".cause").text().contains("Assertion failed in stringCompare"));

		// The dashboard, which View Reports opens: the run's counts, its pie chart and its pages
		File dashboard = new File(IAFProperties.PATH_TO_INDEX_FILE_IN_REPORTS);
		Document index = Jsoup.parse(dashboard);
		assertEquals("2 1 1 0 0 50.00", cells(index.select("#ExecutionSummary tr").get(1), 3, 9));
		assertEquals("passed", statusOf(index, "Local_Pass.html"));
		assertEquals("failed", statusOf(index, "Local_Fail.html"));
		for (Element link : index.select("a[href], script[src], link[href]")) {
			String target = link.hasAttr("src") ? link.attr("src") : link.attr("href");
			assertTrue(new File(dashboard.getParentFile(), target).isFile(), target);
		}
		assertTrue(Files.readString(run.resolve("executionReport.js")).contains("['1 : Failed Test Cases',1]"));

		// The complete execution report, which Complete Report opens: this run first, with the
		// "count - percentage" cells its bar chart reads
		Document complete = Jsoup.parse(new File(IAFProperties.PATH_TO_COMPLETE_TEST_REPORTS_FILE_IN_REPORTS));
		Element latest = complete.select("#CompleteExecReports tbody tr").first();
		assertEquals("executions/" + run.getFileName() + "/ExecutionReport.html", latest.select("a").attr("href"));
		assertEquals("2 1 - 50% 1 - 50% 0 - 0% 0 - 0%", cells(latest, 2, 7));

		// The zip of the run: its own folder and the shared files, no other run
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(Path.of(IAFProperties.PATH_TO_REPORTS_DIRECTORY, "LatestExecutionReport.zip").toFile())) {
			zip.stream().map(ZipEntry::getName).forEach(entries::add);
		}
		String runInZip = "Reports/executions/" + run.getFileName() + "/";
		assertTrue(entries.containsAll(List.of(runInZip + "Local_Pass.html", runInZip + "Local_Fail.html", runInZip + "ExecutionReport.html",
				"Reports/other_files/jquery.min.js")), entries.toString());
		assertTrue(entries.stream().allMatch(name -> name.startsWith(runInZip) || name.startsWith("Reports/other_files/")), entries.toString());
	}

	/** The complete report's bar chart, run on rows of its table: the y axis rises above the tallest bar. */
	@Test
	void theBarChartOfTheCompleteReportFitsItsTallestBar() throws Exception {
		Path folder = Files.createTempDirectory("chart");
		JSReporter.barChartWriter(folder.toString(), null, null, null, null);
		// The jQuery and jqPlot calls of the script, over a table of two runs with 12 and 9 passed
		String page = "var cells = { 1: ['2', '1'], 4: ['12 - 57%', '9 - 100%'], 5: ['9 - 43%', '0 - 0%'], 6: [], 7: [] };\n"
				+ "var document = {}, console = { log: function() {} }, options;\n"
				+ "function $(selector) {\n"
				+ "  if (selector.text) return selector;\n"
				+ "  var texts = cells[(/nth-child\\((\\d)\\)/.exec(selector) || [])[1]] || [];\n"
				+ "  return { each: function(f) { for (var i = 0; i < texts.length && f.call({ text: function() { return texts[i]; } }) !== false; i++); },\n"
				+ "    ready: function(f) { f(); }, html: function() {}, height: function() { return 0; }, width: function() { return 0; } };\n"
				+ "}\n"
				+ "var jQuery = $;\n"
				+ "$.jqplot = function(id, series, chartOptions) { options = chartOptions; };\n";
		Context context = Context.enter();
		try {
			Scriptable scope = context.initStandardObjects();
			context.evaluateString(scope, page, "page", 1, null);
			context.evaluateString(scope, Files.readString(folder.resolve("completeTestReports.js")), "completeTestReports.js", 1, null);
			assertEquals(13.0, Context.toNumber(context.evaluateString(scope, "options.axes.yaxis.max", "max", 1, null)));
		} finally {
			Context.exit();
		}
	}

	/** The text of the cells from..to-1 of the row, space-separated. */
	private static String cells(Element row, int from, int to) {
		return String.join(" ", new Elements(row.children().subList(from, to)).eachText());
	}

	/** The status in the dashboard's row of the test case whose page is given. */
	private static String statusOf(Document index, String page) {
		return index.select("#TestCases a[href$=" + page + "]").first().parent().nextElementSibling().text();
	}
}
