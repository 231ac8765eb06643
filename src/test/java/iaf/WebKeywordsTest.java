/*
 * Runs keyword test cases through Magix_Server_Controller, the way the server runner does, against
 * a four-page shop served on loopback by an HttpServer. Each test then checks HtmlReporter's
 * status map, the HTML report pages, the files the steps wrote and the pages the browsers fetched.
 * The site and siteUrl are set once in @BeforeAll. The page handler fills visits, and each test
 * clears it before its run. run resets the controller's static sheet selection and the
 * UserProperties browser defaults before every engine call. The cloud test adds a chromedriver
 * process and a recording forwarder that acts as both the hub and the proxy.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Behind the expiry check: WebLibrary keywords in command-line runs, in Debian's Chromium
 * (headless) on pages served on this machine.
 */
class WebKeywordsTest {

	/**
	 * Each page leads to the next. "/" has a button that opens /popup.html in a window named
	 * confirm. The popup's title, "Confirm order", is the ID that Popup.csv gives ConfirmWindow.
	 * The popup's iframe loads /frame.html, whose link ok goes to /ok.
	 */
	static final Map<String, String> PAGES = Map.of("/", "<html><head><title>Shop</title></head><body>"
			+ "<button id=\"buy\" onclick=\"window.open('/popup.html', 'confirm', 'width=400,height=300')\">Buy</button></body></html>",
			"/popup.html", "<html><head><title>Confirm order</title></head><body><iframe name=\"inner\" src=\"/frame.html\"></iframe></body></html>",
			"/frame.html", "<html><body><a id=\"ok\" href=\"/ok\">OK</a></body></html>", "/ok", "<html><head><title>Done</title></head><body>done</body></html>");

	/** Pages the browsers asked for: "path | User-Agent". */
	static final List<String> visits = new CopyOnWriteArrayList<>();
	static HttpServer site;
	/**
	 * Ends with "/", so "{shopUrl}?via=emulator" becomes ".../?via=emulator", which page records
	 * as "/?via=emulator".
	 */
	static String siteUrl;

	@BeforeAll
	static void serveTheSite() throws IOException {
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", WebKeywordsTest::page);
		site.start();
		siteUrl = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
		iAF_UI.createActionDetailsDirectory();
	}

	@AfterAll
	static void stopTheSite() {
		site.stop(0);
	}

	/**
	 * Looks the page up by getPath but records the full URI with its query, so
	 * "/?via=browserstack" serves "/" and is kept apart from the other opens. Unknown paths, such
	 * as a browser's favicon request, get a 404 and are not recorded, so visits holds only real
	 * page loads, in order.
	 */
	static void page(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().toString();
		String page = PAGES.get(exchange.getRequestURI().getPath());
		if (page != null) {
			visits.add(path + " | " + exchange.getRequestHeaders().getFirst("User-Agent"));
		}
		byte[] bytes = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html");
		// A length of -1 tells HttpServer that no body follows, which is what an empty 404 needs.
		exchange.sendResponseHeaders(page == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** Artefacts for the site, an object repository and quick clicks, without those of an earlier build. */
	static Artefacts artefacts(String name) throws IOException {
		// FileUtils.deleteDirectory returns quietly when the folder does not exist, so a first
		// build works too.
		FileUtils.deleteDirectory(Path.of(IAFProperties.WORKING_DIRECTORY, name).toFile());
		// HARDCLICK_TIME_OUT=2 gives the "within 2 seconds" in the error test. BuyButton's ID,
		// buy-button, matches nothing on the page (the button's id is buy), so the click has to
		// find it by its XPath. Missing matches neither its ID nor its XPath.
		return new Artefacts(name).set("EnvironmentDetails", "shopUrl=" + siteUrl, "orderId=ORD-42-X")
				.set("KeywordDriven", "ASSERT_WAIT_TIME=0", "HARDCLICK_TIME_OUT=2", "HARDCLICK_RETRYTIME=200")
				.write("Objects/Default/Shop.csv", "Unique_ID,ID,XPATH,Comments", "BuyButton,buy-button,//button[text()='Buy'],",
						"Missing,none,//button[text()='Sell'],not on the page")
				.write("Objects/Default/Popup.csv", "Unique_ID,ID,XPATH,Comments", "ConfirmWindow,Confirm order,,title of the popup",
						"OkLink,ok,,");
	}

	/** Runs the test cases through the engine as the server runner does, once a process: browser settings as at its start. */
	static void run(Artefacts artefacts, String... options) {
		// These fields are static and keep what an earlier run in the same JVM left. Resetting
		// them lets only the options decide the browser.
		Magix_Server_Controller.selectedSheets.clear();
		UserProperties.DEFAULT_BROWSER = "None";
		UserProperties.headLessStatus = "No";
		// The options go first and "-u <artefacts path>" always goes last. For example,
		// ("-testsuite", "Data") becomes ["-testsuite", "Data", "-u", path].
		String[] arguments = new String[options.length + 2];
		System.arraycopy(options, 0, arguments, 0, options.length);
		arguments[options.length] = "-u";
		arguments[options.length + 1] = artefacts.path();
		new Magix_Server_Controller().executeBatchFile(arguments);
	}

	@Test
	void webKeywordsRunATaggedTestCaseInHeadlessChromium() throws Exception {
		// The untitled setTags row gives the case its tags, which the report shows escaped as
		// smoke&amp;shop. Step 1 names FireFox, yet the HeadlessChrome visit shows that
		// -defBrowser decides. Step 4 splits ORD-42-X on "-" into ORD, 42 and X, so V_4_1=ORD,
		// V_4_2=42 and V_4_COUNT=3. Step 6 therefore writes "order 42 of 3 parts" and step 7
		// prints "Order ORD-42 bought".
		Artefacts artefacts = artefacts("WebRun").write("TestCases/Web/Shop.csv",
				"\"\",\"setTags\",\"\",\"smoke&shop\",\"Y\",\"\"",
				"\"1\",\"open\",\"FireFox\",\"{shopUrl}\",\"Y\",\"the browser of -defBrowser\"",
				"\"2\",\"smartClick\",\"\",\"${Shop.BuyButton}\",\"Y\",\"opens the popup\"",
				"\"3\",\"popuphardClick\",\"\",\"${Popup.ConfirmWindow} & 0 & ${Popup.OkLink}\",\"Y\",\"OK in the popup's frame\"",
				"\"4\",\"stringSplit\",\"{orderId}\",\"-\",\"Y\",\"\"",
				"\"5\",\"stringCompare\",\"{V_4_2}\",\"42\",\"Y\",\"\"",
				"\"6\",\"writeIntoFile\",\"Output/orders.txt\",\"order {V_4_2} of {V_4_COUNT} parts\",\"Y\",\"\"",
				"\"7\",\"printMessageAsText\",\"\",\"Order {V_4_1}-{V_4_2} bought\",\"Y\",\"\"");
		// Clearing visits here keeps loads from other tests out of the order check below.
		visits.clear();
		run(artefacts, "-testsuite", "Web", "-defBrowser", "Chrome", "-headless");

		assertEquals(Map.of("/Web/Shop.csv", "passed"), HtmlReporter.map_Of_TestCases_Status_BAT);
		// Split on " | " to keep only the path. This order shows the click opened the popup, the
		// popup loaded its frame, and the frame's link was followed.
		assertEquals(List.of("/", "/popup.html", "/frame.html", "/ok"), visits.stream().map(visit -> visit.split(" \\| ")[0]).collect(Collectors.toList()));
		assertTrue(visits.get(0).contains("HeadlessChrome/"), visits.get(0));
		// The path is resolved against the artefacts root, and the file holds one line ending in a
		// newline.
		assertEquals("order 42 of 3 parts\n", Files.readString(artefacts.root.resolve("Output/orders.txt")));
		String page = Files.readString(Path.of(HtmlReporter.exePath, "Web_Shop.html"));
		assertTrue(page.contains("Test case tags : <b>smoke&amp;shop</b>"));
		assertTrue(page.contains("Message : <b>Order ORD-42 bought</b>"));
	}

	/**
	 * A recording forwarder to the local chromedriver that stands in for the clouds: as the hub of
	 * GRID_HUB_URL it gets "/session…", as the proxy of EXP_PROXY_* the absolute URL.
	 */
	static HttpServer forwarder(String driverUrl, List<String> received) throws IOException {
		HttpClient client = HttpClient.newHttpClient();
		HttpServer forwarder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		forwarder.createContext("/", exchange -> {
			// A request sent through an HTTP proxy carries an absolute URI, so it goes to that URL
			// unchanged. A hub request has only a path, which is appended to driverUrl.
			String target = exchange.getRequestURI().isAbsolute() ? exchange.getRequestURI().toString() : driverUrl + exchange.getRequestURI();
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Each request is recorded as "METHOD URI BODY". The cloud test splits it back into
			// these three parts with split(" ", 3), so the body may contain spaces.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
			try {
				HttpResponse<byte[]> response = client.send(HttpRequest.newBuilder(URI.create(target))
						.method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(body))
						.header("Content-Type", "application/json; charset=utf-8").build(), HttpResponse.BodyHandlers.ofByteArray());
				exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(response.statusCode(), response.body().length == 0 ? -1 : response.body().length);
				exchange.getResponseBody().write(response.body());
			} catch (InterruptedException e) {
				// Only an interrupted send gets a 502 here; an IOException leaves the handler.
				exchange.sendResponseHeaders(502, -1);
			}
			exchange.close();
		});
		forwarder.start();
		return forwarder;
	}

	/** Waits up to ten seconds for the driver to answer. */
	static void awaitReady(String statusUrl) throws InterruptedException {
		HttpClient client = HttpClient.newHttpClient();
		// 100 tries, 100 ms apart, make the ten seconds.
		for (int i = 0; i < 100; i++) {
			try {
				if (client.send(HttpRequest.newBuilder(URI.create(statusUrl)).build(), HttpResponse.BodyHandlers.discarding()).statusCode() == 200) {
					return;
				}
			} catch (IOException e) {
				// not listening yet
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("chromedriver did not start");
	}

	@Test
	void mobileEmulatorAndCloudOpensStartTheirBrowsersOnTheHubsOfTheSettings() throws Exception {
		int driverPort;
		// Binding port 0 finds a free loopback port. The socket closes at the end of the try so
		// chromedriver can take that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			driverPort = socket.getLocalPort();
		}
		Process chromedriver = new ProcessBuilder("/usr/bin/chromedriver", "--port=" + driverPort).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		List<String> received = new CopyOnWriteArrayList<>();
		// One forwarder serves as the hub of GRID_HUB_URL and, through EXP_PROXY_HOST/PORT, as the
		// Experitest proxy. All new-session requests therefore reach received, and chromedriver
		// opens every browser.
		HttpServer hub = forwarder("http://127.0.0.1:" + driverPort, received);
		try {
			awaitReady("http://127.0.0.1:" + driverPort + "/status");
			String hubUrl = "http://127.0.0.1:" + hub.getAddress().getPort();
			// EXPERITEST_URL points straight at chromedriver, but the proxy settings make that
			// traffic arrive at the forwarder as absolute URLs. That is why the third session
			// below is a full URL.
			Artefacts artefacts = artefacts("WebClouds").set("EnvironmentDetails", "GRID_HUB_URL=" + hubUrl)
					.set("KeywordDriven", "ENABLE_BROWSERSTACK=true", "BROWSERSTACK_USER_NAME=tester", "BROWSERSTACK_AUTH_KEY=bs-key",
							"ENABLE_EXPERITEST=true", "EXPERITEST_URL=http://127.0.0.1:" + driverPort, "EXPERITEST_ACCESSKEY=exp-key",
							"EXP_PROXY_HOST=127.0.0.1", "EXP_PROXY_PORT=" + hub.getAddress().getPort(), "EXP_PROXY_USERNAME=proxy-user",
							"EXP_PROXY_PASSWORD=proxy-password")
					.write("TestCases/Clouds/Mobile.csv", "\"1\",\"openMobileBrowserEmulator\",\"Pixel_7\",\"{shopUrl}?via=emulator\",\"Y\",\"\"")
					.write("TestCases/Clouds/BrowserStack.csv",
							"\"1\",\"openOnBrowserStack\",\"linux_12_chrome_latest\",\"{shopUrl}?via=browserstack\",\"Y\",\"\"")
					.write("TestCases/Clouds/Experitest.csv",
							"\"1\",\"openBrowser_Experitest\",\"linux_12_chrome_latest\",\"{shopUrl}?via=experitest\",\"Y\",\"\"");
			visits.clear();
			// Each test case is written as file[folder], and the cases run in the order listed.
			// The session checks below depend on that order.
			run(artefacts, "-testcase", "Mobile.csv[Clouds],BrowserStack.csv[Clouds],Experitest.csv[Clouds]", "-headless");

			assertEquals(Map.of("Clouds/Mobile.csv", "passed", "Clouds/BrowserStack.csv", "passed", "Clouds/Experitest.csv", "passed"),
					HtmlReporter.map_Of_TestCases_Status_BAT);
			// toMap throws on a repeated path, so each of the three URLs must be loaded exactly
			// once.
			Map<String, String> agents = visits.stream().collect(Collectors.toMap(visit -> visit.split(" \\| ")[0], visit -> visit.split(" \\| ")[1]));
			// The emulator profile Pixel_7 shows up in the user agent as "Pixel 7".
			assertTrue(agents.get("/?via=emulator").contains("Pixel 7"), agents.toString());
			assertTrue(agents.get("/?via=browserstack").contains("HeadlessChrome/"), agents.toString());
			assertTrue(agents.get("/?via=experitest").contains("HeadlessChrome/"), agents.toString());

			// new sessions: two on the hub of GRID_HUB_URL, one through the Experitest proxy to EXPERITEST_URL
			List<String[]> sessions = received.stream().map(request -> request.split(" ", 3)).filter(request -> request[1].endsWith("/session"))
					.collect(Collectors.toList());
			assertEquals(List.of("/session", "/session", "http://127.0.0.1:" + driverPort + "/session"),
					sessions.stream().map(request -> request[1]).collect(Collectors.toList()));
			ObjectMapper json = new ObjectMapper();
			// A W3C new-session body holds the requested capabilities under
			// capabilities.firstMatch[0]. Index 1 is BrowserStack's session and index 2 is
			// Experitest's, following the order of the test cases.
			JsonNode browserStack = json.readTree(sessions.get(1)[2]).at("/capabilities/firstMatch/0");
			assertEquals("chrome", browserStack.get("browserName").asText());
			assertEquals("BrowserStack.csv", browserStack.at("/bstack:options/sessionName").asText());
			assertEquals("tester", browserStack.at("/bstack:options/userName").asText());
			assertEquals("bs-key", browserStack.at("/bstack:options/accessKey").asText());
			JsonNode experitest = json.readTree(sessions.get(2)[2]).at("/capabilities/firstMatch/0");
			assertEquals("linux", experitest.get("platformName").asText());
			assertEquals("exp-key", experitest.get("experitest:accessKey").asText());
			assertEquals("Experitest.csv", experitest.get("experitest:testName").asText());
			// each open ends the browser before it, and the end of the run the last one
			assertEquals(3, received.stream().filter(request -> request.matches("DELETE \\S*/session/\\w+ ")).count(), received.toString());
		} finally {
			// Stopping the hub first means no more browser traffic is recorded or forwarded.
			hub.stop(0);
			// ends the browsers a failed run left open, and the driver
			HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + driverPort + "/shutdown")).build(),
					HttpResponse.BodyHandlers.discarding());
			// Gives chromedriver up to five seconds to exit after /shutdown, then kills it either
			// way.
			chromedriver.waitFor(5, TimeUnit.SECONDS);
			chromedriver.destroy();
		}
	}

	@Test
	void aWebStepThatCannotBeDoneFailsItsTestCaseWithTheCause() throws Exception {
		// an undefined {property} fails its step, and the steps of the next run run again
		Artefacts missingData = artefacts("WebMissingData").write("TestCases/Data/MissingData.csv",
				"\"1\",\"printMessageAsText\",\"\",\"Order {noSuchKey}\",\"Y\",\"\"");
		// No browser opens here, so the run needs no -headless or -defBrowser.
		run(missingData, "-testsuite", "Data");
		assertEquals(Map.of("/Data/MissingData.csv", "failed"), HtmlReporter.map_Of_TestCases_Status_BAT);
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Data_MissingData.html"))
				.contains("Missing test data: <b>ERROR : Cannot find value for Property :'noSuchKey'</b>"));

		// artefacts() sets no GRID_HUB_URL, which is why NoHub.csv fails.
		Artefacts artefacts = artefacts("WebErrors")
				.write("TestCases/Errors/Missing.csv", "\"1\",\"open\",\"Chrome\",\"{shopUrl}\",\"Y\",\"the browser of the test case\"",
						"\"2\",\"smartClick\",\"\",\"${Shop.Missing}\",\"Y\",\"\"", "\"3\",\"printMessageAsText\",\"\",\"not reached\",\"Y\",\"\"")
				.write("TestCases/Errors/NoBrowser.csv", "\"1\",\"smartClick\",\"\",\"id=buy\",\"Y\",\"\"")
				.write("TestCases/Errors/Mismatch.csv", "\"1\",\"stringCompare\",\"{orderId}\",\"ORD-43-X\",\"Y\",\"\"")
				.write("TestCases/Errors/NoHub.csv", "\"1\",\"openOnBrowserStack\",\"linux_12_chrome_latest\",\"{shopUrl}\",\"Y\",\"\"");
		run(artefacts, "-testsuite", "Errors", "-p", "-headless");

		assertEquals(Map.of("/Errors/Missing.csv", "failed", "/Errors/NoBrowser.csv", "failed", "/Errors/Mismatch.csv", "failed",
				"/Errors/NoHub.csv", "failed"), HtmlReporter.map_Of_TestCases_Status_BAT);
		String missing = Files.readString(Path.of(HtmlReporter.exePath, "Errors_Missing.html"));
		// Step 1 still shows as Passed, so only the failing step and the steps after it are
		// affected.
		assertTrue(missing.contains("<td>1</td><td>open</td><td>the browser of the test case</td><td>Passed</td>"), missing);
		// The failure lists both locators from the Missing row and the two-second
		// HARDCLICK_TIME_OUT.
		assertTrue(missing.contains("No displayed element found by [By.id: none, By.xpath: //button[text()='Sell']] within 2 seconds"), missing);
		assertTrue(Files.size(Path.of(HtmlReporter.exePath, "Errors_Missing_2_1.png")) > 0);
		assertTrue(missing.contains("<a href=\"Errors_Missing_2_1.png\">Screenshot</a>"), missing);
		// A failed step stops its test case, so step 3 never reaches the report.
		assertTrue(!missing.contains("not reached"));
		// smartClick is the first step of this test case and no browser has been opened, so the
		// click has nothing to act on.
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Errors_NoBrowser.html")).contains("No browser is open"));
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Errors_Mismatch.html"))
				.contains("Actual Value: <b>ORD-42-X</b>, Expected Value: <b>ORD-43-X</b>"));
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Errors_NoHub.html")).contains("GRID_HUB_URL is not set"));
	}
}
