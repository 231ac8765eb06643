/*
 * Runs a suite of one passing and one failing test case with the mail after each execution
 * switched on. It then checks the message that a GreenMail SMTP server on a dynamic port receives:
 * subject, sender, recipient, the summary counts, and a Reports.zip holding this run's pages. The
 * port is passed through the mail.smtp.port system property, which is cleared again in finally.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/**
 * The results mail after a run (SEND_MAIL_AFTER_EVERY_EXECUTION=true), received by an SMTP server
 * on this machine at the shipped HOST, with the shipped sender, recipient and SMTP account.
 */
class ResultsMailTest {

	@Test
	void theResultsMailWithTheZipOfTheRunArrivesAfterARun() throws Exception {
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		// Creates a user for the recipient address, so that its mailbox exists.
		smtp.setUser("team@localhost", "none", "none");
		smtp.start();
		try {
			System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
			Artefacts artefacts = new Artefacts("TestArtefacts")
					.write("TestCases/Mail/Pass.csv", "\"1\",\"printMessageAsText\",\"\",\"all is well\",\"Y\",\"\"")
					.write("TestCases/Mail/Fail.csv", "\"1\",\"stringCompare\",\"apple\",\"orange\",\"Y\",\"\"")
					.set("KeywordDriven", "SEND_MAIL_AFTER_EVERY_EXECUTION=true");
			iAF_UI.createActionDetailsDirectory();
			new Magix_Server_Controller().executeBatchFile(new String[] { "-testsuite", "Mail", "-u", artefacts.path() });

			// Waits up to five seconds for one message to arrive.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("AUTOMATION TEST EXECUTION REPORTS", mail.getSubject());
			assertEquals("magix@localhost", mail.getFrom()[0].toString());
			assertEquals("team@localhost", mail.getAllRecipients()[0].toString());

			Multipart parts = (Multipart) mail.getContent();
			// The summary: total, passed, failed (in red)
			Element counts = Jsoup.parse((String) parts.getBodyPart(0).getContent()).select("tr").get(1);
			// Cells 2, 3 and 4 of the second row hold the total, passed and failed counts: two
			// test cases, one of each.
			assertEquals("2 1 1", counts.child(2).text() + " " + counts.child(3).text() + " " + counts.child(4).text());
			assertEquals("red", counts.child(4).attr("bgcolor"));

			BodyPart attachment = parts.getBodyPart(1);
			assertEquals("Reports.zip", attachment.getFileName());
			List<String> entries = new ArrayList<>();
			try (ZipInputStream zip = new ZipInputStream(attachment.getInputStream())) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					entries.add(entry.getName());
				}
			}
			// Entries sit under Reports/executions/ followed by the name of this run's execution
			// folder, taken from HtmlReporter.exePath.
			String run = "Reports/executions/" + java.nio.file.Path.of(HtmlReporter.exePath).getFileName() + "/";
			assertTrue(entries.containsAll(List.of(run + "Mail_Pass.html", run + "Mail_Fail.html", run + "ExecutionReport.html")), entries.toString());
		} finally {
			System.clearProperty("mail.smtp.port");
			smtp.stop();
		}
	}
}
