/*
 * Checks that UserProperties.readKeywordDrivenPropertiesFile loads the KeywordDriven.properties
 * shipped on the class path, and that it throws IAFException for settings it rejects. Each test
 * copies the shipped file into its own temporary folder, adds lines to it, then reads it. The
 * assertions look at static fields of UserProperties and IAFProperties, so what they check is
 * whatever the last read left in those fields.
 */
package com.brivevik.frameworks.keyword_driven.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;

class UserPropertiesTest {

	@TempDir
	Path artefacts;

	/**
	 * Returns the folder rather than the file because the read method takes the artefacts folder;
	 * the first test shows that this folder becomes IAFProperties.PATH_TO_TEST_ARTEFACTS.
	 */
	private String shippedSettings(String extra) throws Exception {
		Path file = artefacts.resolve("KeywordDriven.properties");
		try (InputStream in = getClass().getResourceAsStream("/config/KeywordDriven.properties")) {
			Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
		}
		// Adds the extra lines after a newline, so an extra setting never runs into the last
		// shipped line.
		Files.writeString(file, Files.readString(file) + "\n" + extra + "\n");
		return artefacts.toString();
	}

	@Test
	void shippedKeywordDrivenSettingsLoadForACommandLineRun() throws Exception {
		UserProperties.readKeywordDrivenPropertiesFile(shippedSettings(""));
		assertEquals(artefacts.toString(), IAFProperties.PATH_TO_TEST_ARTEFACTS);
		assertEquals("WebLibrary", UserProperties.actionsLibraryClasses.get(""));
		assertEquals("RESTLibrary", UserProperties.actionsLibraryClasses.get("rest_"));
		assertEquals("TestCases", UserProperties.PARENT_DIRECTORY_FOR_TESTS);
		assertEquals(0, UserProperties.DEBUG_REPEAT_TEST_STEP);
	}

	@Test
	void settingsWithoutTheSingleBrowserFlagLoad() throws Exception {
		String folder = shippedSettings("");
		Path file = artefacts.resolve("KeywordDriven.properties");
		// Deletes the whole line, so the key is absent rather than false, and the test expects the
		// field to stay null.
		Files.writeString(file, Files.readString(file).replace("MULTIPLETESTCASES_SINGLEBROWSERINSTANCE=false", ""));
		UserProperties.readKeywordDrivenPropertiesFile(folder);
		assertEquals(null, UserProperties.MULTIPLETESTCASES_SINGLEBROWSERINSTANCE);
	}

	@Test
	void settingsThatBreakTheRulesAbortTheRead() throws Exception {
		assertThrows(IAFException.class, () -> UserProperties.readKeywordDrivenPropertiesFile(
				shippedSettings("DEBUG_REPEAT_TEST_STEP=several")));
		assertThrows(IAFException.class, () -> UserProperties.readKeywordDrivenPropertiesFile(
				shippedSettings("VT_ENABLE_PROXY=maybe")));
		// The start-up test case must pass ESAPI's SafeString rule and read File[Folder]
		assertThrows(IAFException.class, () -> UserProperties.readKeywordDrivenPropertiesFile(shippedSettings(
				"MULTIPLETESTCASES_SINGLEBROWSERINSTANCE=true\nSTART_UP_TESTCASE=Login.csv<script>")));
		// Without a [Folder] part the start-up test case is rejected; the next read, with
		// [Suite1], is accepted and stored exactly as written.
		assertThrows(IAFException.class, () -> UserProperties.readKeywordDrivenPropertiesFile(shippedSettings(
				"MULTIPLETESTCASES_SINGLEBROWSERINSTANCE=true\nSTART_UP_TESTCASE=Login.csv")));
		UserProperties.readKeywordDrivenPropertiesFile(shippedSettings(
				"MULTIPLETESTCASES_SINGLEBROWSERINSTANCE=true\nSTART_UP_TESTCASE=Login.csv[Suite1]"));
		assertEquals("Login.csv[Suite1]", UserProperties.START_UP_TESTCASE);
	}
}
