package com.brivevik.frameworks.keyword_driven.library;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.reports.ReporterIntr;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.UsernameAndPassword;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.firefox.GeckoDriverService;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.ie.InternetExplorerOptions;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.http.ClientConfig;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * WebLibrary.java
 *
 * Web keywords on Selenium WebDriver: the library under the empty action prefix
 * (ACTION_LIBRARY_WEB). The engine calls each keyword with the locator and value columns of the
 * step as String arguments, and reports a failure when a keyword throws.
 */
public class WebLibrary extends BaseLibrary {

	private static Logger logger = LogManager.getLogger(WebLibrary.class);

	/** Chromium switches for unattended runs. */
	private static final String[] CHROMIUM_ARGUMENTS = { "--disable-gpu", "--disable-background-networking",
			"--disable-component-update", "--disable-sync", "--no-first-run" };

	/**
	 * Last browser opened on each engine thread. The next test case on that thread gets a new
	 * library instance and goes on with that browser (one browser for several test cases).
	 */
	private static final ThreadLocal<WebDriver> threadDriver = new ThreadLocal<WebDriver>();

	private WebDriver driver = null;

	public WebLibrary(ReporterIntr reporter, Properties props) {
		super(reporter, props);
		WebDriver previous = threadDriver.get();
		if (isOpen(previous)) {
			this.driver = previous;
		}
	}

	/* Browsers */

	/**
	 * Opens the browser (locator: Chrome, FireFox, Edge or InternetExplorer) on the URL (value).
	 * With GRID_HUB_URL set in the environment file the browser is started on that grid.
	 */
	public void open(String browser, String url) {
		logger.traceEntry(browser, url);
		try {
			startDriver(browserOptions(browser, true), null);
			UserProperties.CURRENT_DEFAULT_BROWSER = browser;
			driver.get(url);
			reporter.pass("Opened the {b} browser with URL {b}", new Date(), browser, url);
		} catch (Exception e) {
			failStep(e, "Error in opening the {b} browser with URL {b}", browser, url);
			throw new IAFException("Error in opening the browser " + browser + ": " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Opens Chrome emulating a mobile device (locator: a Chrome device name such as "Pixel 7";
	 * underscores stand for spaces) on the URL (value).
	 */
	public void openMobileBrowserEmulator(String device, String url) {
		logger.traceEntry(device, url);
		try {
			ChromeOptions options = (ChromeOptions) browserOptions("Chrome", true);
			Map<String, Object> mobileEmulation = new HashMap<String, Object>();
			mobileEmulation.put("deviceName", device.replace('_', ' '));
			options.setExperimentalOption("mobileEmulation", mobileEmulation);
			startDriver(options, null);
			UserProperties.CURRENT_DEFAULT_BROWSER = device;
			driver.get(url);
			reporter.pass("Opened the mobile emulator {b} with URL {b}", new Date(), device, url);
		} catch (Exception e) {
			failStep(e, "Error in opening the mobile emulator {b} with URL {b}", device, url);
			throw new IAFException("Error in opening the mobile emulator " + device + ": " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Opens a BrowserStack session on the grid of GRID_HUB_URL with the BROWSERSTACK_USER_NAME
	 * and BROWSERSTACK_AUTH_KEY credentials. Locator: OS_OSVersion_Browser_BrowserVersion, e.g.
	 * Windows_11_Chrome_latest. Value: the URL; the engine puts the test case file name before it
	 * ("Login.csv_https://host/"), which becomes the session name.
	 */
	public void openOnBrowserStack(String osBrowser, String value) {
		logger.traceEntry(osBrowser, value);
		String url = urlOf(value);
		try {
			String[] details = cloudDetails(osBrowser);
			MutableCapabilities capabilities = cloudCapabilities(details);
			Map<String, Object> options = new HashMap<String, Object>();
			options.put("os", details[0]);
			options.put("osVersion", details[1]);
			options.put("sessionName", sessionNameOf(value));
			options.put("userName", UserProperties.BROWSERSTACK_USER_NAME);
			options.put("accessKey", UserProperties.BROWSERSTACK_AUTH_KEY);
			capabilities.setCapability("bstack:options", options);
			startDriver(capabilities, gridConfig(UserProperties.grid_hub_url, "GRID_HUB_URL"));
			UserProperties.CURRENT_DEFAULT_BROWSER = osBrowser;
			if (!url.isEmpty()) {
				driver.get(url);
			}
			reporter.pass("Opened {b} on BrowserStack with URL {b}", new Date(), osBrowser, url);
		} catch (Exception e) {
			failStep(e, "Error in opening {b} on BrowserStack with URL {b}", osBrowser, url);
			throw new IAFException("Error in opening the browser on BrowserStack: " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Opens a browser on the Experitest grid of EXPERITEST_URL with EXPERITEST_ACCESSKEY, through
	 * the EXP_PROXY_* proxy when one is set. Arguments as for openOnBrowserStack; the first part of
	 * the locator is the platform.
	 */
	public void openBrowser_Experitest(String osBrowser, String value) {
		logger.traceEntry(osBrowser, value);
		String url = urlOf(value);
		try {
			String[] details = cloudDetails(osBrowser);
			MutableCapabilities capabilities = cloudCapabilities(details);
			capabilities.setCapability("platformName", details[0]);
			capabilities.setCapability("experitest:accessKey", UserProperties.EXPERITEST_ACCESSKEY);
			capabilities.setCapability("experitest:testName", sessionNameOf(value));
			ClientConfig config = gridConfig(UserProperties.EXPERITEST_URL, "EXPERITEST_URL");
			if (UserProperties.EXP_PROXY_HOST != null && !UserProperties.EXP_PROXY_HOST.trim().isEmpty()) {
				config = config.proxy(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
						UserProperties.EXP_PROXY_HOST.trim(), Integer.parseInt(UserProperties.EXP_PROXY_PORT.trim()))));
				if (UserProperties.EXP_PROXY_USERNAME != null) {
					config = config.authenticateAs(
							new UsernameAndPassword(UserProperties.EXP_PROXY_USERNAME, UserProperties.EXP_PROXY_PASSWORD));
				}
			}
			startDriver(capabilities, config);
			UserProperties.CURRENT_DEFAULT_BROWSER = osBrowser;
			if (!url.isEmpty()) {
				driver.get(url);
			}
			reporter.pass("Opened {b} on Experitest with URL {b}", new Date(), osBrowser, url);
		} catch (Exception e) {
			failStep(e, "Error in opening {b} on Experitest with URL {b}", osBrowser, url);
			throw new IAFException("Error in opening the browser on Experitest: " + e.getMessage());
		}
		logger.traceExit();
	}

	/* Clicks */

	/**
	 * Clicks the element of the value: an object repository entry as the engine resolves
	 * ${Sheet.Row} ("Unique_ID##=id&&&ID##=x&&&XPATH##=//a"), whose locators are tried in turn, or
	 * one locator such as "xpath=//a" or "id=login". Retries every HARDCLICK_RETRYTIME ms for
	 * HARDCLICK_TIME_OUT seconds, and clicks through JavaScript when a plain click is refused.
	 */
	public void smartClick(String value) {
		logger.traceEntry(value);
		try {
			checkBrowser();
			String used = hardClick(locatorsOf(value));
			reporter.pass("Clicked on {b} using {b}", new Date(), nameOf(value), used);
		} catch (Exception e) {
			failStep(e, "Error in clicking on {b}", nameOf(value));
			throw new IAFException("Error in smartClick on " + nameOf(value) + ": " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Clicks an element in a popup window or frame. Value: "window & frame & element", each part
	 * an object repository entry or plain text, "null" for the current window or no frame. The
	 * window is found by a part of its title or URL, the frame by index, name, id or locator, the
	 * element as in smartClick. Afterwards the original window (or, when it is gone, another one)
	 * and its top document are selected again.
	 */
	public void popuphardClick(String value) {
		logger.traceEntry(value);
		try {
			checkBrowser();
			String[] parts = value.split("(?<!&)\\s*&\\s*(?!&)", 3);
			if (parts.length < 3) {
				throw new IAFException("Expected \"window & frame & element\" but found: " + value);
			}
			String original = driver.getWindowHandle();
			switchToWindow(parts[0].trim());
			switchToFrame(parts[1].trim());
			String used = hardClick(locatorsOf(parts[2].trim()));
			Set<String> handles = driver.getWindowHandles();
			if (!handles.isEmpty()) {
				driver.switchTo().window(handles.contains(original) ? original : handles.iterator().next());
			}
			reporter.pass("Clicked on {b} using {b} in window {b} and frame {b}", new Date(), nameOf(parts[2].trim()),
					used, nameOf(parts[0].trim()), nameOf(parts[1].trim()));
		} catch (Exception e) {
			failStep(e, "Error in popup hard click on {b}", value);
			throw new IAFException("Error in popuphardClick on " + value + ": " + e.getMessage());
		}
		logger.traceExit();
	}

	/* Text and files */

	/**
	 * Compares the locator (actual) with the value (expected), both trimmed; V_&lt;step&gt; is set
	 * to true or false.
	 */
	public void stringCompare(String actualValue, String expectedValue) {
		logger.traceEntry(actualValue, expectedValue);
		try {
			if (!actualValue.trim().equals(expectedValue.trim())) {
				prop1.setProperty("V_" + reporter.getTestStep(), "false");
				throw new Exception("Assertion failed in stringCompare");
			}
			prop1.setProperty("V_" + reporter.getTestStep(), "true");
			reporter.pass("Actual Value {b} matches the expected Value {b}", new Date(), actualValue, expectedValue);
		} catch (Exception e) {
			failStep(e, "Error: Actual Value: {b}, Expected Value: {b}", actualValue, expectedValue);
			throw new IAFException("stringCompare: " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Splits the locator at each occurrence of the value (taken literally). The parts go to
	 * V_&lt;step&gt;_1, V_&lt;step&gt;_2, ... and their number to V_&lt;step&gt;_COUNT.
	 */
	public void stringSplit(String text, String delimiter) {
		logger.traceEntry(text, delimiter);
		try {
			String[] parts = text.split(Pattern.quote(delimiter), -1);
			String step = reporter.getTestStep();
			for (int i = 0; i < parts.length; i++) {
				prop1.setProperty("V_" + step + "_" + (i + 1), parts[i]);
			}
			prop1.setProperty("V_" + step + "_COUNT", Integer.toString(parts.length));
			reporter.pass("{b} split at {b} into {b} parts", new Date(), text, delimiter, Integer.toString(parts.length));
		} catch (Exception e) {
			failStep(e, "Error in splitting {b} at {b}", text, delimiter);
			throw new IAFException("stringSplit: " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Appends the value as a line to the file of the locator; a relative path is taken from the
	 * test artefacts folder. Missing folders are created.
	 */
	public void writeIntoFile(String filePath, String text) {
		logger.traceEntry(filePath, text);
		File file = new File(filePath);
		if (!file.isAbsolute()) {
			file = new File(UserProperties.PATH_TO_TEST_ARTEFACTS, filePath);
		}
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Files.write(file.toPath(), (text + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			reporter.pass("Wrote {b} into the file {b}", new Date(), text, file.getPath());
		} catch (Exception e) {
			failStep(e, "Error in writing {b} into the file {b}", text, file.getPath());
			throw new IAFException("writeIntoFile: " + e.getMessage());
		}
		logger.traceExit();
	}

	/** Writes the value into the report. */
	public void printMessageAsText(String message) {
		logger.traceEntry(message);
		reporter.pass("Message : {b}", new Date(), message);
		logger.traceExit();
	}

	/** First row of a tagged test case: reports the tags ("tag1&tag2") and keeps them in V_TESTCASE_TAGS. */
	public void setTags(String tags) {
		logger.traceEntry(tags);
		prop1.setProperty("V_TESTCASE_TAGS", tags);
		reporter.pass("Test case tags : {b}", new Date(), tags);
		logger.traceExit();
	}

	/**
	 * The engine runs this instead of a step whose {property} is not defined, with the message as
	 * value. Fails the step.
	 */
	public void ErrorMissingData(String message) {
		logger.traceEntry(message);
		reporter.fail(null, message, "Missing test data: {b}", new Date(), message);
		throw new IAFException(message);
	}

	/* Called by the engine through getDeclaredMethod */

	/** Ends the browser session of this library (quit = true) or closes its current window (false). */
	public void quitBrowserCleanUp(Boolean quit) {
		logger.traceEntry();
		if (driver != null) {
			try {
				if (Boolean.TRUE.equals(quit)) {
					driver.quit();
				} else {
					driver.close();
				}
			} catch (WebDriverException e) {
				logger.debug("Failed to close the browser : " + e.getMessage());
			}
			if (Boolean.TRUE.equals(quit)) {
				if (threadDriver.get() == driver) {
					threadDriver.remove();
				}
				driver = null;
			}
		}
		logger.traceExit();
	}

	/** Ends the browser sessions of the user personas. */
	public void closeUserPersonaObjects() {
		logger.traceEntry();
		synchronized (UserProperties.listOfUserPersona) {
			for (WebDriver persona : UserProperties.listOfUserPersona) {
				try {
					persona.quit();
				} catch (WebDriverException e) {
					logger.debug("Failed to close a user persona browser : " + e.getMessage());
				}
			}
			UserProperties.listOfUserPersona.clear();
		}
		logger.traceExit();
	}

	/** Sets the Saucelabs job result of the browser session ("Passed" or "Failed"). */
	public void updateTestCaseStatusToSauceLabs(String status) {
		logger.traceEntry(status);
		try {
			if (isOpen(driver)) {
				((JavascriptExecutor) driver).executeScript(
						"sauce:job-result=" + ("passed".equalsIgnoreCase(status) ? "passed" : "failed"));
			}
		} catch (WebDriverException e) {
			logger.debug("Failed to update the Saucelabs status : " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Runs before each step of a test case played by a user persona (MapOfUserPersona_TC). It keeps
	 * the persona's browser in UserProperties.listOfUserPersona for closeUserPersonaObjects, and
	 * runs openBrowser_Experitest, which the engine then skips.
	 */
	public void genericMethod(String step, String action, String locator, String value) {
		logger.traceEntry(step, action);
		if ("openBrowser_Experitest".equals(action)) {
			openBrowser_Experitest(locator, value);
		}
		if (isOpen(driver)) {
			synchronized (UserProperties.listOfUserPersona) {
				if (!UserProperties.listOfUserPersona.contains(driver)) {
					UserProperties.listOfUserPersona.add(driver);
				}
			}
		}
		logger.traceExit();
	}

	/* Helpers */

	/**
	 * Options of the named browser. For a local browser (local, and no GRID_HUB_URL) Chromium and
	 * Firefox binaries are taken from their usual Linux places when present; otherwise the driver
	 * finds the browser.
	 */
	private MutableCapabilities browserOptions(String browser, boolean local) {
		String name = browser.trim().toLowerCase().replace(" ", "");
		boolean headless = "yes".equalsIgnoreCase(UserProperties.headLessStatus);
		boolean root = "root".equals(System.getProperty("user.name"));
		if (name.contains("chrome") || name.contains("chromium")) {
			ChromeOptions options = new ChromeOptions();
			options.addArguments(CHROMIUM_ARGUMENTS);
			if (headless) {
				options.addArguments("--headless=new");
			}
			if (root) {
				options.addArguments("--no-sandbox");
			}
			String binary = firstExisting("/usr/bin/chromium", "/usr/bin/chromium-browser");
			if (binary != null && local && !isGrid()) {
				options.setBinary(binary);
			}
			return options;
		} else if (name.contains("firefox")) {
			FirefoxOptions options = new FirefoxOptions();
			if (headless) {
				options.addArguments("-headless");
			}
			String binary = firstExisting("/usr/bin/firefox", "/usr/bin/firefox-esr");
			if (binary != null && local && !isGrid()) {
				options.setBinary(binary);
			}
			return options;
		} else if (name.contains("edge")) {
			EdgeOptions options = new EdgeOptions();
			options.addArguments(CHROMIUM_ARGUMENTS);
			if (headless) {
				options.addArguments("--headless=new");
			}
			if (root) {
				options.addArguments("--no-sandbox");
			}
			return options;
		} else if (name.equals("ie") || name.contains("internetexplorer")) {
			InternetExplorerOptions options = new InternetExplorerOptions();
			if ("true".equalsIgnoreCase(UserProperties.INTRODUCE_FLAKINESS_BY_IGNORING_SECURITY_DOMAINS)) {
				options.introduceFlakinessByIgnoringSecurityDomains();
			}
			if ("true".equalsIgnoreCase(UserProperties.FORCE_CREATE_PROCESS)) {
				options.useCreateProcessApiToLaunchIe();
			}
			if ("true".equalsIgnoreCase(UserProperties.REQUIRE_WINDOW_FOCUS)) {
				options.requireWindowFocus();
			}
			if ("true".equalsIgnoreCase(UserProperties.IE_ENSURE_CLEAN_SESSION)) {
				options.destructivelyEnsureCleanSession();
			}
			return options;
		}
		throw new IAFException("Unsupported browser: " + browser);
	}

	/**
	 * Starts the browser, ending this library's earlier one unless a user persona owns it: on the
	 * remote grid of config when given, else on the grid of GRID_HUB_URL when that is set, else on
	 * this machine (chromedriver and geckodriver from /usr/bin when present).
	 */
	private void startDriver(MutableCapabilities options, ClientConfig config) throws MalformedURLException {
		if (driver != null && !UserProperties.listOfUserPersona.contains(driver)) {
			quitBrowserCleanUp(true);
		}
		if (config == null && isGrid()) {
			config = gridConfig(UserProperties.grid_hub_url, "GRID_HUB_URL");
			if (UserProperties.ENABLE_SAUCELABS_EXEC_STATUS) {
				Map<String, Object> sauce = new HashMap<String, Object>();
				sauce.put("username", UserProperties.SAUCELABS_USERNAME);
				sauce.put("accessKey", UserProperties.SAUCELABS_ACCESSKEY);
				sauce.put("name", reporter.getSheetName());
				options.setCapability("sauce:options", sauce);
			}
		}
		if (config != null) {
			driver = new RemoteWebDriver(config.baseUrl(), options, config);
		} else if (options instanceof ChromeOptions) {
			String chromedriver = firstExisting("/usr/bin/chromedriver");
			if (chromedriver != null && System.getProperty("webdriver.chrome.driver") == null) {
				driver = new ChromeDriver(
						new ChromeDriverService.Builder().usingDriverExecutable(new File(chromedriver)).build(),
						(ChromeOptions) options);
			} else {
				driver = new ChromeDriver((ChromeOptions) options);
			}
		} else if (options instanceof FirefoxOptions) {
			String geckodriver = firstExisting("/usr/bin/geckodriver");
			if (geckodriver != null && System.getProperty("webdriver.gecko.driver") == null) {
				driver = new FirefoxDriver(
						new GeckoDriverService.Builder().usingDriverExecutable(new File(geckodriver)).build(),
						(FirefoxOptions) options);
			} else {
				driver = new FirefoxDriver((FirefoxOptions) options);
			}
		} else if (options instanceof EdgeOptions) {
			driver = new EdgeDriver((EdgeOptions) options);
		} else if (options instanceof InternetExplorerOptions) {
			driver = new InternetExplorerDriver((InternetExplorerOptions) options);
		} else {
			throw new IAFException("No grid is set for " + options.getBrowserName());
		}
		threadDriver.set(driver);
		driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(seconds(UserProperties.TIME_OUT)));
		if (!"yes".equalsIgnoreCase(UserProperties.headLessStatus)) {
			try {
				driver.manage().window().maximize();
			} catch (WebDriverException e) {
				logger.debug("Failed to maximize the browser window : " + e.getMessage());
			}
		}
	}

	private static boolean isGrid() {
		return UserProperties.grid_hub_url != null && !UserProperties.grid_hub_url.trim().isEmpty();
	}

	/** Client settings for the remote grid at url; key names the setting in the error. */
	private static ClientConfig gridConfig(String url, String key) throws MalformedURLException {
		if (url == null || url.trim().isEmpty()) {
			throw new IAFException(key + " is not set");
		}
		return ClientConfig.defaultConfig().baseUrl(new URL(url.trim()));
	}

	/** The four parts of OS_OSVersion_Browser_BrowserVersion. */
	private static String[] cloudDetails(String osBrowser) {
		String[] details = osBrowser.split("_");
		if (details.length != 4) {
			throw new IAFException("Expected OS_OSVersion_Browser_BrowserVersion but found: " + osBrowser);
		}
		return details;
	}

	/**
	 * Capabilities of a cloud browser: the options of a browser this library starts (its WebDriver
	 * name, switches, -headless), else just the name as given; and the version.
	 */
	private MutableCapabilities cloudCapabilities(String[] details) {
		MutableCapabilities capabilities;
		try {
			capabilities = browserOptions(details[2], false);
		} catch (IAFException e) {
			capabilities = new MutableCapabilities();
			capabilities.setCapability("browserName", details[2]);
		}
		capabilities.setCapability("browserVersion", details[3]);
		return capabilities;
	}

	/** URL part of "File.csv_url" as the engine passes it to the cloud opens; the whole value otherwise. */
	private static String urlOf(String value) {
		int index = value.indexOf(".csv_");
		return index < 0 ? value : value.substring(index + 5).trim();
	}

	/** Test case part of "File.csv_url", the name of the cloud session. */
	private static String sessionNameOf(String value) {
		int index = value.indexOf(".csv_");
		return index < 0 ? value : value.substring(0, index + 4);
	}

	private static String firstExisting(String... paths) {
		for (String path : paths) {
			if (new File(path).canExecute()) {
				return path;
			}
		}
		return null;
	}

	private static boolean isOpen(WebDriver webDriver) {
		return webDriver instanceof RemoteWebDriver && ((RemoteWebDriver) webDriver).getSessionId() != null;
	}

	private void checkBrowser() {
		if (!isOpen(driver)) {
			throw new IAFException("No browser is open");
		}
	}

	/**
	 * Locators of an object repository entry ("Type##=value" joined by "&&&"), of "type=value", or,
	 * for plain text, the xpath it is (starting with / or parenthesis) or else id, name, link text
	 * and CSS selector in turn.
	 */
	private static List<By> locatorsOf(String spec) {
		List<By> locators = new ArrayList<By>();
		if (spec.contains("##=")) {
			for (String entry : spec.split("&&&")) {
				int index = entry.indexOf("##=");
				By by = index > 0 ? byOf(entry.substring(0, index), entry.substring(index + 3)) : null;
				if (by != null) {
					locators.add(by);
				}
			}
		} else if (spec.contains("=") && byOf(spec.substring(0, spec.indexOf('=')), spec.substring(spec.indexOf('=') + 1)) != null) {
			locators.add(byOf(spec.substring(0, spec.indexOf('=')), spec.substring(spec.indexOf('=') + 1)));
		} else if (spec.startsWith("/") || spec.startsWith("(")) {
			locators.add(By.xpath(spec));
		} else if (!spec.isEmpty()) {
			locators.add(By.id(spec));
			locators.add(By.name(spec));
			locators.add(By.linkText(spec));
			locators.add(By.cssSelector(spec));
		}
		if (locators.isEmpty()) {
			throw new IAFException("No locator in: " + spec);
		}
		return locators;
	}

	/** Locator of a type named as in the object repository columns; null for other columns. */
	private static By byOf(String type, String value) {
		value = value.trim();
		switch (type.trim().toLowerCase().replace("_", "").replace(" ", "")) {
		case "id":
			return By.id(value);
		case "name":
			return By.name(value);
		case "linktext":
			return By.linkText(value);
		case "partiallinktext":
			return By.partialLinkText(value);
		case "xpath":
			return By.xpath(value);
		case "css":
		case "cssselector":
			return By.cssSelector(value);
		case "class":
		case "classname":
			return By.className(value);
		case "tag":
		case "tagname":
			return By.tagName(value);
		default:
			return null;
		}
	}

	/** The Unique_ID of an object repository entry, or the text itself. */
	private static String nameOf(String spec) {
		if (spec.startsWith("Unique_ID##=")) {
			int end = spec.indexOf("&&&");
			return spec.substring("Unique_ID##=".length(), end < 0 ? spec.length() : end);
		}
		return spec;
	}

	/** Values of an object repository entry other than its Unique_ID, or the text itself. */
	private static List<String> valuesOf(String spec) {
		List<String> values = new ArrayList<String>();
		if (spec.contains("##=")) {
			for (String entry : spec.split("&&&")) {
				int index = entry.indexOf("##=");
				if (index > 0 && !entry.startsWith("Unique_ID")) {
					values.add(entry.substring(index + 3).trim());
				}
			}
		} else {
			values.add(spec);
		}
		return values;
	}

	/** Wait of HARDCLICK_TIME_OUT seconds, trying again every HARDCLICK_RETRYTIME ms. */
	private WebDriverWait hardClickWait() {
		WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(seconds(UserProperties.HARDCLICK_TIME_OUT)),
				Duration.ofMillis(UserProperties.HARDCLICK_RETRYTIME == null ? 1000 : UserProperties.HARDCLICK_RETRYTIME));
		wait.ignoring(WebDriverException.class);
		return wait;
	}

	/**
	 * Waits ASSERT_WAIT_TIME ms, then clicks the first displayed element found by the locators,
	 * tried in turn, within the hard click wait. Returns the locator used.
	 */
	private String hardClick(List<By> locators) throws InterruptedException {
		if (UserProperties.ASSERT_WAIT_TIME != null && UserProperties.ASSERT_WAIT_TIME > 0) {
			Thread.sleep(UserProperties.ASSERT_WAIT_TIME);
		}
		try {
			return hardClickWait().until(webDriver -> {
				for (By by : locators) {
					try {
						for (WebElement element : webDriver.findElements(by)) {
							if (element.isDisplayed()) {
								try {
									element.click();
								} catch (WebDriverException e) {
									((JavascriptExecutor) webDriver).executeScript("arguments[0].click();", element);
								}
								return by.toString();
							}
						}
					} catch (WebDriverException e) {
						logger.debug("Locator " + by + " failed : " + e.getMessage());
					}
				}
				return null;
			});
		} catch (TimeoutException e) {
			throw new IAFException("No displayed element found by " + locators + " within "
					+ seconds(UserProperties.HARDCLICK_TIME_OUT) + " seconds");
		}
	}

	/** Selects the window whose title or URL contains the text ("null" or empty: the current one). */
	private String switchToWindow(String window) {
		if (window.isEmpty() || window.equalsIgnoreCase("null")) {
			return driver.getWindowHandle();
		}
		List<String> texts = valuesOf(window);
		try {
			return hardClickWait().until(webDriver -> {
				for (String handle : webDriver.getWindowHandles()) {
					webDriver.switchTo().window(handle);
					for (String text : texts) {
						if (webDriver.getTitle().contains(text) || webDriver.getCurrentUrl().contains(text)) {
							return handle;
						}
					}
				}
				return null;
			});
		} catch (TimeoutException e) {
			throw new IAFException("No window whose title or URL contains " + texts);
		}
	}

	/** Selects the frame by index, name or id, or locator ("null" or empty: the top document). */
	private void switchToFrame(String frame) {
		driver.switchTo().defaultContent();
		if (frame.isEmpty() || frame.equalsIgnoreCase("null")) {
			return;
		}
		try {
			if (frame.matches("\\d+")) {
				driver.switchTo().frame(Integer.parseInt(frame));
			} else if (!frame.contains("=")) {
				hardClickWait().until(webDriver -> webDriver.switchTo().frame(frame));
			} else {
				List<By> locators = locatorsOf(frame);
				hardClickWait().until(webDriver -> {
					for (By by : locators) {
						List<WebElement> elements = webDriver.findElements(by);
						if (!elements.isEmpty()) {
							return webDriver.switchTo().frame(elements.get(0));
						}
					}
					return null;
				});
			}
		} catch (TimeoutException e) {
			throw new IAFException("No frame " + frame);
		}
	}

	private static int seconds(Integer value) {
		return value == null ? 30 : value;
	}

	/** Screenshot of the open browser for a failure line; null without a browser. */
	private File screenshot() {
		try {
			if (isOpen(driver)) {
				return ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
			}
		} catch (WebDriverException e) {
			logger.debug("Failed to take a screenshot : " + e.getMessage());
		}
		return null;
	}

	/** Reports a failed step with its stack trace and a screenshot of the browser. */
	private void failStep(Exception e, String message, String... values) {
		reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
		reporter.fail(screenshot(), e.getMessage(), message, new Date(), values);
	}
}
