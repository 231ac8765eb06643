/*
 * Passes only non-directory files whose names end in "xls" or "xlsx" and do not start with "~", as
 * a FileFilter for listing spreadsheets.
 */
package com.brivevik.frameworks.keyword_driven.utils;

import java.io.File;
import java.io.FileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Filter implements FileFilter {

	private static Logger logger = LogManager.getLogger(Filter.class);
	@Override
	public boolean accept(File file) {
		logger.traceEntry("Entering into accept() method with parameter value as file: {}", file.getName());
		// Both suffixes are checked because "book.xlsx" does not end with "xls"; "~book.xlsx" is
		// rejected.
		if ((file.getName().endsWith("xls") || file.getName().endsWith("xlsx")) && !(file.isDirectory()) && !(file.getName().startsWith("~"))) {
			return true;
		} else {
			return false;
		}
	}
}
