/*
 * Drives a single Selenium browser session for the object spy. openURL starts or replaces the
 * browser and sets the driver field, which most other methods depend on, so it must run before
 * them. Elements are found either live through WebDriver locators or by parsing the current page
 * source with Jsoup and CSS selectors. Visual feedback comes from highlightElement, which flashes
 * a red border using scripts read from the resources directory, and from takeElementScreenshot,
 * which saves a full screenshot and a padded crop around an element under the work directory.
 */
package com.brivevik.frameworks.keyword_driven.integration.objspy;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;

public class Recorder {
	/**
	 * Stays null until openURL assigns it; closeBrowser quits the session but leaves the field
	 * set.
	 */
	WebDriver driver;
	private static Logger logger = LogManager.getLogger(Recorder.class);
	
	/**
	 * Points the driver system properties at the BrowserServers executables, quits any earlier
	 * session, starts the chosen browser, tries to maximize it and then loads url.
	 */
	public void openURL(Global.BROWSER browser, String url)
	{
		String chromedriver = IAFProperties.WORKING_DIRECTORY+IAFProperties.FILE_SEPARATOR+"BrowserServers"+IAFProperties.FILE_SEPARATOR+"chromedriver.exe";
		// Without chromedriver.exe in BrowserServers, Debian's chromedriver is used when present
		System.setProperty("webdriver.chrome.driver", new File(chromedriver).exists() || !new File("/usr/bin/chromedriver").exists() ? chromedriver : "/usr/bin/chromedriver");
		// Chromium started by root runs only without its sandbox
		ChromeOptions chromeOptions = new ChromeOptions();
		if ("root".equals(System.getProperty("user.name")))
			chromeOptions.addArguments("--no-sandbox");
	    System.setProperty("webdriver.ie.driver",IAFProperties.WORKING_DIRECTORY+IAFProperties.FILE_SEPARATOR+"BrowserServers"+IAFProperties.FILE_SEPARATOR+"IEDriverServer.exe");
	    System.setProperty("webdriver.gecko.driver",IAFProperties.WORKING_DIRECTORY+IAFProperties.FILE_SEPARATOR+"BrowserServers"+IAFProperties.FILE_SEPARATOR+"geckodriver.exe");
		// Quitting first stops a repeated call from leaving the previous browser running; a
		// failure there is only logged, so the new session still starts.
		if (driver != null) {
			try {
				driver.quit();
			} catch (WebDriverException e) {
				logger.debug("Unable to quit the previous browser: " + e.getMessage());
			}
		}
		// Only the Chrome case passes chromeOptions, so the root-only no-sandbox flag affects
		// Chrome alone.
		switch(browser)
		{
		case IE:driver= new InternetExplorerDriver();logger.debug("InternetExplorerDriver islected ");break;
		case Firefox:logger.debug("FirefoxDriver islected ");driver= new FirefoxDriver();break;
		case Chrome:logger.debug("ChromeDriver islected ");driver= new ChromeDriver(chromeOptions);break;
		}
		// A display without a window manager (Xvfb) cannot maximize; the page opens all the same
		try {
			driver.manage().window().maximize();
		} catch (WebDriverException e) {
			logger.debug("Unable to maximize the browser window: " + e.getMessage());
		}
		driver.get(url);
	}
	public void closeBrowser()
	{
		driver.quit();
	}
	/**
	 * Parses the current page source with Jsoup and only logs the HTML of the elements matching
	 * the CSS selector; nothing is returned.
	 */
	public void seacrhElement(String CSSLoc)
	{
		String source = driver.getPageSource();
		Document html = Jsoup.parse(source);

		Elements inputs = html.select(CSSLoc);
		logger.debug(inputs.outerHtml());
		
	}
	/**
	 * Saves a full screenshot as <millis>.png and a crop as <millis>_crop.jpg under APP_PATH/work,
	 * both named from the same timestamp.
	 */
	public void takeElementScreenshot(WebElement el)
	{
		
		File scrFile = ((TakesScreenshot)driver).getScreenshotAs(OutputType.FILE);

		String fileName= new Long(System.currentTimeMillis()).toString();
		String cropFName = fileName+"_crop.jpg";
		fileName = Global.APP_PATH+Global.FILE_SEPARATOR+"work"+Global.FILE_SEPARATOR+fileName+".png";
		cropFName = Global.APP_PATH+Global.FILE_SEPARATOR+"work"+Global.FILE_SEPARATOR+cropFName;
		try {
			// If this copy fails, the crop step still runs against the .png path.
			FileUtils.copyFile(scrFile, new File(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Point p = el.getLocation();
		Dimension s = el.getSize();
		// Pads the element box by 20% of its size on each side: an element at (100,50) sized
		// 200x40 gives x=60, y=42, w=280, h=56, and ImageCropper clips any part that falls outside
		// the image.
		int x = (int) (p.x-s.width*0.2);
		int y = (int) (p.y-s.height*0.2);
		int w = (int) (s.width*1.4);
		int h = (int) (s.height*1.4);
		System.out.println(p.getX()+" "+p.getY());
		ImageCropper ic = new ImageCropper();
		ic.cropImage(fileName,x, y, w, h, cropFName);
	}
	/**
	 * Maps each LOCATOR value to the matching By strategy; findElement throws
	 * NoSuchElementException when nothing matches.
	 */
	public WebElement getWebElement(Global.LOCATOR loc, String value)
	{
		WebElement el;
		switch(loc)
		{
		case className:el = driver.findElement(By.className(value));break;
		
		case cssLocator:el = driver.findElement(By.cssSelector(value));break;
		
		case ID:el = driver.findElement(By.id(value));break;
		
		case linkText:el = driver.findElement(By.linkText(value));break;
		
		case name:el = driver.findElement(By.name(value));break;
		
		case partialLinkText:el = driver.findElement(By.partialLinkText(value));break;
		
		case xpath:el = driver.findElement(By.xpath(value));break;
		
		default:el = driver.findElement(By.tagName(value));break;
		}
		return el;
	}
	public String getPageSource()
	{
		String ret = driver.getPageSource();
		logger.debug("getPageSource");
		return ret;
	}
	/**
	 * Reads three helper scripts from the resources directory, then flashes a red border on the
	 * element; if any script file cannot be read, nothing is highlighted.
	 */
	public void highlightElement(WebElement el)
	{
		String GET_BORDER = "";
		String UNHIGHLIGHT = "";
		String IN_VIEWPORT = "";
		try {
			GET_BORDER = FileUtils.readFileToString(new File(IAFProperties.PATH_TO_RESOURCES_DIRECTORY+Global.FILE_SEPARATOR+"getBorder.js"));
			UNHIGHLIGHT = FileUtils.readFileToString(new File(IAFProperties.PATH_TO_RESOURCES_DIRECTORY+Global.FILE_SEPARATOR+"unhighlight.js"));
			IN_VIEWPORT = FileUtils.readFileToString(new File(IAFProperties.PATH_TO_RESOURCES_DIRECTORY+Global.FILE_SEPARATOR+"inViewPort.js"));
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		
		// Each pass shows the border for 100 ms, restores the saved style and waits 75 ms, so
		// i=0..2 gives three flashes; an interrupted sleep is logged and the loop goes on.
		for (int i = 0; i <=2; i++) {

			try {
				// highlight returns the style captured before painting, and unHighlight needs it
				// to restore the element.
				String style = highlight(el, GET_BORDER, IN_VIEWPORT);
				Thread.sleep(100);
				unHighlight(el, UNHIGHLIGHT, style);
				Thread.sleep(75);
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
	
	}
	/**
	 * Runs the border script to capture the current style, scrolls the element into view when the
	 * viewport script returns false, then sets a 3px red border.
	 */
	private String highlight(WebElement el, String script, String inViewPort) {
		String ret = "";

		ret = (String) ( (JavascriptExecutor) driver).executeScript(script, el);

		boolean isVisible = (Boolean) ( (JavascriptExecutor) driver).executeScript(inViewPort, el);

		if (!isVisible)
			( (JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(true);", el);

		( (JavascriptExecutor) driver).executeScript("arguments[0].style.border='3px solid red'", el);
		return ret;

	}
	/**
	 * The saved style reaches the script as arguments[1], after the element in arguments[0].
	 */
	private void unHighlight(WebElement el, String script, String style) {
		((JavascriptExecutor)driver).executeScript(script, el, style);
	}
	public Point getLocation(WebElement el)
	{
		return el.getLocation();
	}
	public boolean isDisplayed(WebElement el)
	{
		
		return el.isDisplayed();
	}
	
	public Document getDocument() throws WebDriverException {
		return Jsoup.parse(getPageSource());
	}
	/**
	 * Reports only whether openURL has ever assigned a driver, so it still returns true after
	 * closeBrowser.
	 */
	public boolean isBrowserOpen() throws WebDriverException {
		return driver!=null;
	}
	public List<WebElement> findElementsByCssLocator(String CssLocator)
	{
		return driver.findElements(By.cssSelector(CssLocator));
	}
	
	/**
	 * Matches against a Jsoup parse of the current source, so the results are static nodes, not
	 * live WebElements.
	 */
	public Elements findElementsByCSSinSource(String CssLocator)
	{
		Document page = getDocument();
		
		return page.select(CssLocator);
	}
	
	/**
	 * Requires exactly one match that is displayed; no match raises NoSuchElementException, while
	 * a hidden single match or several matches raise a plain Exception.
	 */
	public WebElement findElementByXpath(String xPath) throws Exception
	{
		List<WebElement> elements = driver.findElements(By.xpath(xPath));
		
		if (elements.size()==1)
		{
			if (elements.get(0).isDisplayed())
				return elements.get(0);
			else 
				throw new Exception("Element with xpath= " + xPath + "not visible");
		}else if (elements.size()==0)
		{
			throw new NoSuchElementException(xPath);
		}else
		{
			throw new Exception("Multiple Elements Found");
		}
		
	}
	public WebElement findElementByLinkText(String LinkText)
	{
		return driver.findElement(By.linkText(LinkText));
	}
}
