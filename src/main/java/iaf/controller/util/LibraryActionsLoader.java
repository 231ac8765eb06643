package iaf.controller.util;

import com.brivevik.frameworks.keyword_driven.utils.LibraryLoader;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action names offered by the test case editor: the engine's own keywords plus, for each loaded
 * library, its prefix followed by the name of each public method it declares (for example "open"
 * from the web library under "" and "rest_get" from the REST library under "rest_").
 */
public class LibraryActionsLoader {
	private static Logger logger = LogManager.getLogger(LibraryActionsLoader.class);

	/** Keywords the engine runs itself, without a library method. */
	private static final List<String> ENGINE_KEYWORDS = Arrays.asList("IF", "ELSE", "END_IF", "WHILE", "END WHILE",
			"callFunction", "LoadSingleTestData", "executeTC_MultipleTestData", "executeTC_MultipleTestDataExcel");

	private static List<String> actionsList = new ArrayList<String>();

	private LibraryActionsLoader() {
	}

	/**
	 * The sorted action names, built from the loaded libraries on first use.
	 */
	public static synchronized List<String> getActionsListSorted() {
		logger.traceEntry();
		if (actionsList.isEmpty()) {
			actionsList = loadActions(true);
		}
		List<String> sortedList = new ArrayList<String>(actionsList);
		sortedList.sort(String.CASE_INSENSITIVE_ORDER);
		return logger.traceExit(sortedList);
	}

	/**
	 * Rebuilds the action names from the libraries loaded now, sorted ignoring case when sorted is
	 * true.
	 */
	public static synchronized List<String> getActionsListUpdated(boolean sorted) {
		logger.traceEntry();
		actionsList = loadActions(sorted);
		return logger.traceExit(new ArrayList<String>(actionsList));
	}

	private static List<String> loadActions(boolean sorted) {
		Set<String> actions = new LinkedHashSet<String>(ENGINE_KEYWORDS);
		Map<String, Class<?>> libClsMap = LibraryLoader.getLibClsMap();
		if (libClsMap != null) {
			for (Map.Entry<String, Class<?>> entry : libClsMap.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				String prefix = entry.getKey() == null ? "" : entry.getKey();
				// Overloads give one action; compiler-made methods are no actions.
				for (Method method : entry.getValue().getDeclaredMethods()) {
					if (Modifier.isPublic(method.getModifiers()) && !method.isSynthetic()) {
						actions.add(prefix + method.getName());
					}
				}
			}
		}
		List<String> list = new ArrayList<String>(actions);
		if (sorted) {
			list.sort(String.CASE_INSENSITIVE_ORDER);
		}
		logger.debug("Actions loaded: " + list.size());
		return list;
	}
}
