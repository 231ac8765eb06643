package com.brivevik.frameworks.keyword_driven.utils;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the keyword library classes named in KeywordDriven.properties (ACTION_LIBRARY_* keys, read
 * into UserProperties.actionsLibraryClasses) and keeps them by action prefix: "" for the web
 * library, "rest_" for the REST library, and so on.
 */
public class LibraryLoader {

	private static Logger logger = LogManager.getLogger(LibraryLoader.class);

	/** Package of the keyword libraries; the settings hold the simple class names. */
	private static final String LIBRARY_PACKAGE = "com.brivevik.frameworks.keyword_driven.library.";

	private static final Map<String, Class<?>> libClsMap = new HashMap<String, Class<?>>();

	private LibraryLoader() {
	}

	/**
	 * Refills the prefix to class map from UserProperties.actionsLibraryClasses. A class that is
	 * not on the class path is left out with an error in the log; when no class at all can be
	 * loaded an IAFException is thrown.
	 */
	public static synchronized void loadLibraryClasses() {
		logger.traceEntry();
		libClsMap.clear();
		for (Map.Entry<String, String> entry : UserProperties.actionsLibraryClasses.entrySet()) {
			String className = LIBRARY_PACKAGE + entry.getValue().trim();
			try {
				libClsMap.put(entry.getKey(), Class.forName(className));
				logger.debug("Library loaded for prefix [{}] : {}", entry.getKey(), className);
			} catch (ClassNotFoundException | LinkageError e) {
				logger.error("Library class not found for prefix [" + entry.getKey() + "] : " + className);
			}
		}
		if (libClsMap.isEmpty()) {
			throw new IAFException("No action library could be loaded; check the ACTION_LIBRARY_ keys of KeywordDriven.properties");
		}
		logger.traceExit();
	}

	/**
	 * Returns the map filled by loadLibraryClasses: action prefix to library class.
	 */
	public static Map<String, Class<?>> getLibClsMap() {
		return libClsMap;
	}
}
