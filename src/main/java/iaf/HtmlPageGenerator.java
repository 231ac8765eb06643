/*
 * Builds one static HTML help page for a keyword library from a JSON array of action descriptions,
 * then writes it to disk under the library's name. The page has a fixed head with an inline scroll
 * script and flex panel CSS, and a top tab bar whose active tab is chosen from className. A left
 * sidebar lists the action names sorted without regard to case, and a right panel renders each
 * action in input order with its parameters, examples and dynamic variables. Sidebar links reach
 * body sections through anchors built from the same quote-stripped action text, so both places
 * must derive it identically. All markup collects in one StringBuilder and is written in a single
 * FileWriter call at the end.
 */
package iaf;

import com.fasterxml.jackson.databind.JsonNode;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state; the single static method does all the work, and the logger is the only
 * value shared between calls.
 */
public class HtmlPageGenerator {

	/**
	 * Used to trace method entry and exit and to report a failed file write.
	 */
	private static Logger logger = LogManager.getLogger(HtmlPageGenerator.class);

	/**
	 * Expects rootArray to be a JSON array of objects that each carry an "action" field, and a
	 * non-null className, because equalsIgnoreCase is called on it. className picks the active
	 * tab, titles the sidebar and names the output file.
	 */
	public static void htmlPageGenerator(JsonNode rootArray, String className) {
		logger.traceEntry();

		StringBuilder htmlPage = new StringBuilder();
		// Numbers the action blocks across the whole page, starting at 1, in input order rather
		// than the sorted sidebar order.
		int mainCount = 1;
		htmlPage.append("<html lang='en'>");
		htmlPage.append("<head>");
		htmlPage.append("<meta charset='utf-8'>");
		// Icon, stylesheet and both jQuery scripts use relative paths, so the written page only
		// renders fully beside images/, css/ and js/ folders holding those files.
		htmlPage.append("<link rel='icon' type='image/png' href='images/logo1.png'>");
		htmlPage.append("<title>Help Tab Details</title>");
		htmlPage.append("<link rel='stylesheet' href='css/w3schools27.css'>");
		htmlPage.append("<script src='js/jquery.min.js'></script>");
		htmlPage.append("<script src='js/jquery-resizable.js'></script>");

		htmlPage.append("<script>");

		// Bound on document ready, so it covers the sidebar anchors. A click on any link with a
		// fragment cancels the instant jump, animates the scrollTop of .panel-right to the
		// target's offset over 800 ms, and then sets window.location.hash so the address shows the
		// chosen action.
		htmlPage.append("$(document).ready(function(){");
		htmlPage.append("$('a').on('click', function(event) {");
		htmlPage.append("if (this.hash !== '') {");
		htmlPage.append("event.preventDefault();");
		htmlPage.append("var hash = this.hash;");
		htmlPage.append("$('.panel-right').animate({");
		htmlPage.append("scrollTop: $(hash).offset().top");
		htmlPage.append("}, 800, function(){");
		htmlPage.append("window.location.hash = hash;");
		htmlPage.append("});");
		htmlPage.append("}");
		htmlPage.append("});");
		htmlPage.append("});");

		htmlPage.append("</script>");
		htmlPage.append("<style>");
		// The container lays out the sidebar, splitter and right panel in one flex row; the left
		// panel starts at 200px and cannot shrink below 150px.
		htmlPage.append(".panel-container {");
		htmlPage.append("display: flex;");
		htmlPage.append("flex-direction: row;");
		htmlPage.append("border: 1px solid silver;");
		htmlPage.append("overflow: hidden;");
		htmlPage.append("height: 80%;");
		htmlPage.append("xtouch-action: none;");
		htmlPage.append("}");

		htmlPage.append(".panel-left {");
		htmlPage.append("flex: 0 0 auto;");
		htmlPage.append("padding: 10px;");
		htmlPage.append("width: 200px;");
		htmlPage.append("min-height: 200px;");
		htmlPage.append("min-width: 150px;");
		htmlPage.append("overflow-x: hidden; ");
		htmlPage.append("white-space: nowrap;");
		htmlPage.append("background: lightgray;");
		htmlPage.append("color: white;");
		htmlPage.append("}");

		// Thin blue bar between the panels that the resizable call at the end of the page uses as
		// its drag handle.
		htmlPage.append(".splitter {");
		htmlPage.append("flex: 0 0 auto;");
		htmlPage.append("min-height: 200px;");
		htmlPage.append("cursor: col-resize;  ");
		htmlPage.append("background: #0099e5;");
		htmlPage.append("width: 5px;");
		htmlPage.append("cursor: col-resize;");
		htmlPage.append("transition: 0.3s ease-in-out 0s, opacity 0.3s ease-in-out 0s;");
		htmlPage.append("}");

		// The right panel grows to fill the remaining width and is the element the click script
		// scrolls.
		htmlPage.append(".panel-right {");
		htmlPage.append("flex: 1 1 auto;");
		htmlPage.append("padding: 10px;");
		htmlPage.append("width: auto;");
		htmlPage.append("min-height: 200px;");
		htmlPage.append("min-width: 200px;");
		htmlPage.append("background: #eee;");
		htmlPage.append("overflow-x: hidden; ");
		htmlPage.append("}");

		htmlPage.append(".sidebar a:hover {");
		htmlPage.append("color: red;");
		htmlPage.append("}");

		htmlPage.append("</style>");
		htmlPage.append("</head>");

		htmlPage.append("<body>");

		// Full-width red title bar above the tab row.
		htmlPage.append(
				"<div class='w3-bar w3-card-2 notranslate' style='position: relative; z-index: 4; font-size: 18px; background-color: #e31837; color: rgb(255, 255, 255); padding-left: 12px; padding-right: 16px; font-family: &quot;Source Sans Pro&quot;, sans-serif;'>");
		htmlPage.append("<center><h2>MAGiX Header</h2><center>");
		htmlPage.append("</div>");

		htmlPage.append(
				"<div class='w3-card-2 topnav notranslate' id='topnav' style='position: relative;'>");
		htmlPage.append("<div style='overflow:auto;'>");
		htmlPage.append(
				"<div class='w3-bar w3-left' style='width:100%;overflow-x:hidden;height:44px'>");
		// The overview link is emitted for every className, before any library tabs.
		htmlPage.append(
				"<a class='w3-bar-item w3-button' href='MAGiXOverview.html' title='MAGiX Overview'>MAGiX Overview</a>");

		// Exactly one of the five library tabs gets the extra 'active' class, matched without
		// regard to case, so "weblibrary" also highlights WEB. A className that matches none of
		// the five branches leaves only the overview link in the bar. The hrefs are the file names
		// this method writes for those classNames.
		if (className.equalsIgnoreCase("WebLibrary")) {
			htmlPage.append(
					"<a class='w3-bar-item w3-button active' href='WebLibrary.html' title='Web Keywords'"
							+ " style='padding-left:18px!important;padding-right:18px!important;'>WEB</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='AppiumBaseLibrary.html' title='Mobile Keywords'>MOBILE</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='RESTLibrary.html' title='REST Keywords'>REST</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='SoapWSLibrary.html' title='SOAP Keywords'>SOAP</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='UFTDEV_WPFLibrary.html' title='LeanFT Keywords'>LEANFT</a>");
		}

		else if (className.equalsIgnoreCase("AppiumBaseLibrary")) {
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='WebLibrary.html' title='Web Keywords'"
							+ " style='padding-left:18px!important;padding-right:18px!important;'>WEB</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button active' href='AppiumBaseLibrary.html' title='Mobile Keywords'>MOBILE</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='RESTLibrary.html' title='REST Keywords'>REST</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='SoapWSLibrary.html' title='SOAP Keywords'>SOAP</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='UFTDEV_WPFLibrary.html' title='LeanFT Keywords'>LEANFT</a>");
		}

		else if (className.equalsIgnoreCase("RESTLibrary")) {
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='WebLibrary.html' title='Web Keywords'"
							+ " style='padding-left:18px!important;padding-right:18px!important;'>WEB</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='AppiumBaseLibrary.html' title='Mobile Keywords'>MOBILE</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button active' href='RESTLibrary.html' title='REST Keywords'>REST</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='SoapWSLibrary.html' title='SOAP Keywords'>SOAP</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='UFTDEV_WPFLibrary.html' title='LeanFT Keywords'>LEANFT</a>");
		}

		else if (className.equalsIgnoreCase("SoapWSLibrary")) {
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='WebLibrary.html' title='Web Keywords'"
							+ " style='padding-left:18px!important;padding-right:18px!important;'>WEB</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='AppiumBaseLibrary.html' title='Mobile Keywords'>MOBILE</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='RESTLibrary.html' title='REST Keywords'>REST</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button active' href='SoapWSLibrary.html' title='SOAP Keywords'>SOAP</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='UFTDEV_WPFLibrary.html' title='LeanFT Keywords'>LEANFT</a>");
		}

		else if (className.equalsIgnoreCase("UFTDEV_WPFLibrary")) {
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='WebLibrary.html' title='Web Keywords'"
							+ " style='padding-left:18px!important;padding-right:18px!important;'>WEB</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='AppiumBaseLibrary.html' title='Mobile Keywords'>MOBILE</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='RESTLibrary.html' title='REST Keywords'>REST</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button' href='SoapWSLibrary.html' title='SOAP Keywords'>SOAP</a>");
			htmlPage.append(
					"<a class='w3-bar-item w3-button active' href='UFTDEV_WPFLibrary.html' title='LeanFT Keywords'>LEANFT</a>");
		}

		// Closes the three nested topnav divs opened just above, in reverse order.
		htmlPage.append("</div>");
		htmlPage.append("</div>");
		htmlPage.append("</div>");

		htmlPage.append("<div class='panel-container'>");

		htmlPage.append("<div class='panel-left'>");

		htmlPage.append("<div class='sidebar'>");
		// className goes into the sidebar heading unchanged, so "RESTLibrary" gives "RESTLibrary
		// Actions".
		htmlPage.append("<div style='font-family: &quot;Source Sans Pro&quot;, "
				+ "sans-serif; color: #000000;'>" + className + " Actions</div>");

		// JsonNode.toString returns JSON text, so a text node prints as "click" with its quotes,
		// and replace strips every double quote to leave click. This loop uses get, which returns
		// null for an element without "action", so such an element would throw here.
		List<String> listOfStrings = new ArrayList<String>();
		for (int i = 0; i < rootArray.size(); i++) {
			listOfStrings.add(rootArray.get(i).get("action").toString().replace("\"", ""));
		}

		// using the Collections.sort() to sort in Alphabetical order
		Collections.sort(listOfStrings, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});

		// Each name becomes a one-row table whose link fragment equals the name, and it points at
		// the div id written for the same action in the right panel.
		for (int i = 0; i < listOfStrings.size(); i++) {
			htmlPage.append("<div>");
			htmlPage.append("<table style='width:100%;border:1;'>");
			htmlPage.append("<tbody>");
			htmlPage.append("<tr>");
			htmlPage.append("<td><a href=#" + listOfStrings.get(i)
					+ "><font weight='bold' size=2 face='Segoe UI'>" + listOfStrings.get(i)
					+ " </font></a></td>");
			htmlPage.append("</tr>");
			htmlPage.append("</tbody>");
			htmlPage.append("</table>");
			htmlPage.append("</div>");
		}

		htmlPage.append("</div>");
		htmlPage.append("</div>");

		// Empty div that exists only as the drag handle between the two panels.
		htmlPage.append("<div class='splitter'>");
		htmlPage.append("</div>");

		// Right panel holds one block per action: a title table, then the parameter, example and
		// dynamic-variable tables, then a dotted separator.
		htmlPage.append("<div class='panel-right'>");

		htmlPage.append("<div class='main'>");

		// count is reset for every action, so example serial numbers restart at 1 in each block.
		for (JsonNode root : rootArray) {
			int count = 1;
			// The id must equal the text used in the sidebar href, which is why it is built with
			// the same quote stripping.
			htmlPage.append("<div id=" + root.path("action").toString().replace("\"", "") + ">");
			htmlPage.append("<table style='width:100%;border:1;'>");
			htmlPage.append("<tbody>");
			htmlPage.append("<tr>");
			// mainCount++ is a post-increment, so the first block reads "Method : 1" and the
			// counter then moves to 2 for the next action.
			htmlPage.append("<td colspan=5 bgcolor='#708090' style='border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;'> "
					+ "<font " + "weight='bold' " + "size=3" + " face='Segoe UI'" + ">" + " Method : "
					+ (mainCount++) + " - " + "</font>"
					+ "<font weight='bold' size=2 face='Segoe UI'> " + "Action : " + "</font>"
					+ "</td>");
			// Second row pairs the bold action name with its description; the description goes
			// through the same quote stripping.
			htmlPage.append("<tr>");
			htmlPage.append("<td colspan=1 bgcolor=''><font weight='bold'" + " size=2" + " face='Segoe UI'" + ">");
			htmlPage.append("<b>" + root.path("action").toString().replace("\"", "") + " : " + "</b>");
			htmlPage.append("</font><br/></td>");
			htmlPage.append("<td colspan=4 bgcolor='' style='word-wrap:break-word'><font size=2 face='Segoe UI'" + ">");
			htmlPage.append(root.path("description").toString().replace("\"", "") + "</font><br/></td>");
			htmlPage.append("</tr>");
			htmlPage.append("</tbody>");
			htmlPage.append("</table>");
			htmlPage.append("</div>");

			// The parameters table splits five columns as Locator over two and Value over three,
			// matching the colspan of 5 on the header row.
			htmlPage.append("<div>");
			htmlPage.append("<table style='width:100%;border:1;'>");
			htmlPage.append("<tbody>");
			htmlPage.append("<tr>");
			htmlPage.append("<td colspan=5 bgcolor='#A9A9A9' style='border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;'>" + "<font weight='bold"
					+ "' size=2 face='Segoe UI'>Parameter(s) : " + "</font>" + "</td>");
			htmlPage.append("</tr>");
			htmlPage.append("<tr>");
			htmlPage.append("<td colspan=2 style='word-wrap:break-word;border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
					+ "text-align:center;vertical-align:middle;' bgcolor='#D3D3D3'><font weight='bold'" + " size=2"
					+ " face='Segoe UI'>" + "<b>Locator</b>" + "</font>" + "</td>");
			htmlPage.append("<td colspan=3 style='word-wrap:break-word;border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
					+ "text-align:center;vertical-align:middle;' bgcolor='#D3D3D3'><font weight='bold'" + " size=2"
					+ " face='Segoe UI'>" + "<b>Value</b>" + "</font>" + "</td>");
			htmlPage.append("</tr>");

			// path returns a missing node for an absent "parameters" field, and a non-container
			// node iterates as empty, so such an action shows only the header rows.
			for (JsonNode param : root.path("parameters")) {

				htmlPage.append("<tr>");
				htmlPage.append("<td colspan=2  style='word-wrap:break-word;border-left: 1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;'>");
				htmlPage.append("<font color=" + "'black'" + " face='Segoe UI'" + ">");
				// Locator and value are written as quote-stripped JSON text; a non-text value such
				// as a number or object appears in its JSON form without quotes.
				htmlPage.append(param.path("locator").toString().replace("\"", ""));
				htmlPage.append("</font><br/></td>");

				htmlPage.append("<td colspan=3  style='word-wrap:break-word;border-left: 1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;'>");
				htmlPage.append("<font color=" + "'black'" + " face='Segoe UI'" + ">");

				htmlPage.append(param.path("value").toString().replace("\"", ""));
				htmlPage.append("</font><br/></td>");

				htmlPage.append("</tr>");
			}
			htmlPage.append("</tbody>");
			htmlPage.append("</table>");
			htmlPage.append("</div>");

			// The examples table has five header cells: Sr.No, Action, Locator, Value and Comment,
			// one column each.
			htmlPage.append("<div>");
			htmlPage.append("<table style='width:100%;border:1;'>");
			htmlPage.append("<tbody>");
			htmlPage.append("<tr>");
			htmlPage.append("<td colspan=5 bgcolor='#A9A9A9' style='border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;'>" + "<font weight='bold"
					+ "' size=2 face='Segoe UI'>Example(s) : " + "</font>" + "</td>");
			htmlPage.append("</tr>");
			htmlPage.append("<tr>");
			htmlPage.append("<td colspan=1 style='word-wrap:break-word;border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
					+ "text-align:center;vertical-align:middle;' bgcolor='#CBCBCB'><font weight='bold'" + " size=2"
					+ " face='Segoe UI'>" + "<b>Sr.No</b>" + "</font>" + "</td>");
			htmlPage.append("<td style='word-wrap:break-word;border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
					+ "text-align:center;vertical-align:middle;' bgcolor='#CBCBCB'><font weight='bold'" + " size=2"
					+ " face='Segoe UI'>" + "<b>Action</b>" + "</font>" + "</td>");
			htmlPage.append("<td style='word-wrap:break-word;border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
					+ "text-align:center;vertical-align:middle;' bgcolor='#CBCBCB'><font weight='bold'" + " size=2"
					+ " face='Segoe UI'>" + "<b>Locator</b>" + "</font>" + "</td>");
			htmlPage.append("<td style='word-wrap:break-word;border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
					+ "text-align:center;vertical-align:middle;' bgcolor='#CBCBCB'><font weight='bold'" + " size=2"
					+ " face='Segoe UI'>" + "<b>Value</b>" + "</font>" + "</td>");
			htmlPage.append("<td style='word-wrap:break-word;border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
					+ "text-align:center;vertical-align:middle;' bgcolor='#CBCBCB'><font weight='bold'" + " size=2"
					+ " face='Segoe UI'>" + "<b>Comment</b>" + "</font>" + "</td>");
			htmlPage.append("</tr>");

			// One row per example, numbered 1, 2, 3 within this action by count++; an action with
			// no "examples" gets only the headers.
			for (JsonNode example : root.path("examples")) {
				htmlPage.append("<tr>");
				htmlPage.append("<td style='border-left: "
						+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;' bgcolor=''>");
				htmlPage.append("<font size=2 face='Segoe UI'>" + (count++) + "</font>" + "</td>");

				htmlPage.append("<td style='border-left: "
						+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;' bgcolor=''>");
				htmlPage.append("<font size=2 face='Segoe UI'"
						+ ">" + example.path("action").toString().replace("\"", "") + "</font>" + "</td>");

				htmlPage.append("<td style='border-left: "
						+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;' bgcolor=''>");
				htmlPage.append("<font size=2 face='Segoe UI'"
						+ ">" + example.path("locator").toString().replace("\"", "") + "</font>" + "</td>");

				// Value and comment cells add word-break:break-all so long unbroken strings wrap
				// inside the cell instead of widening the table.
				htmlPage.append("<td style='border-left: "
						+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;word-break:break-all;' bgcolor=''>");
				htmlPage.append("<font size=2 face='Segoe UI'"
						+ ">" + example.path("value").toString().replace("\"", "") + "</font>" + "</td>");

				htmlPage.append("<td style='border-left: "
						+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;word-break:break-all;' bgcolor=''>");
				htmlPage.append("<font size=2 face='Segoe UI'"
						+ ">" + example.path("comment").toString().replace("\"", "") + "</font>" + "</td>");
				htmlPage.append("</tr>");
			}
			htmlPage.append("</tbody>");
			htmlPage.append("</table>");
			htmlPage.append("</div>");

			// The dynamic-variables table has only its header row when the action has no "dynamic"
			// entries.
			htmlPage.append("<div>");
			htmlPage.append("<table style='width:100%;border:1;'>");
			htmlPage.append("<tbody>");
			htmlPage.append("<tr>");
			htmlPage.append("<td colspan=5 bgcolor='#A9A9A9' style='border-left: "
					+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
					+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;" + "' >" + "<font weight='bold"
					+ "' size=2 face='Segoe UI'>Dynamic Variable(s) : " + "</font>" + "</td>");
			htmlPage.append("</tr>");

			// Each dynamic variable becomes a two-cell row, with its name and description both in
			// bold.
			for (JsonNode dynamic : root.path("dynamic")) {
				htmlPage.append("<tr>");
				htmlPage.append("<td style='border-left: "
						+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;' bgcolor=''><font weight='bold'" + " size=2"
						+ " face='Segoe UI'>");
				htmlPage.append(dynamic.path("name").toString().replace("\"", "") + "</font>" + "</td>");
				htmlPage.append("<td style='border-left: "
						+ "1px solid #bfbfbf;border-right: 1px solid #bfbfbf; "
						+ "border-top: 1px solid #bfbfbf;border-bottom: 1px solid #bfbfbf;"
						+ "text-align:center;vertical-align:middle;' bgcolor=''><font weight='bold'" + " size=2"
						+ " face='Segoe UI'>");
				htmlPage.append(dynamic.path("description").toString().replace("\"", "") + "</font>" + "</td>");
				htmlPage.append("</tr>");
			}

			htmlPage.append("</tbody>");
			htmlPage.append("</table>");
			htmlPage.append("</div>");

			// dotted separator line between actions
			String dots = "";
			// Rebuilds a 155-character run of dots for every action; it is shown large and
			// centered as a separator, followed by blank spacing.
			for (int i = 0; i < 155; i++) {
				dots = dots.concat(".");
			}

			htmlPage.append("<center><font weight='bolder'" + " size=6" + " face='Segoe UI'" + ">" + dots
					+ "</font></center>");
			htmlPage.append("<div><br><br><br></div>");

		}

		// Closes the main div, the right panel and the panel container, in that order.
		htmlPage.append("</div>");
		htmlPage.append("</div>");

		htmlPage.append("</div>");
		htmlPage.append("</body>");
		htmlPage.append("</html>");
		// Placed after all the markup so .panel-left already exists when this runs. The
		// jquery-resizable plugin uses .splitter as its handle, and resizeHeight false means
		// dragging changes only the sidebar width.
		htmlPage.append(" <script type='text/javascript'>");
		htmlPage.append("$('.panel-left').resizable({");
		htmlPage.append("handleSelector: '.splitter',");
		htmlPage.append("resizeHeight: false");
		htmlPage.append("});");
		htmlPage.append(" </script>");

		try {

			// The file name comes from className plus ".html", so "RESTLibrary" writes
			// RESTLibrary.html, the name the REST tab links to. FileWriter truncates any existing
			// file of that name and encodes with the platform default charset.
			FileWriter myWriter = new FileWriter(IAFProperties.PATH_TO_ACTIONDETAILS+IAFProperties.FILE_SEPARATOR+className+".html");

			myWriter.write(htmlPage.toString());
			myWriter.close();

		} catch (IOException e) {
			// The failure is only logged and the method returns normally, so the caller cannot
			// tell that the page was not written.
			logger.error(e);
		}

		// Pairs with traceEntry at the start, so trace logs show when the method finished.
		logger.traceExit();

	}

}
