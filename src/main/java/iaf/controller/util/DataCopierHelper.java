package iaf.controller.util;

import iaf.ObjectRepo;
import iaf.TestStep;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Copy-paste buffers of the editors, one per editor kind and shared by all its tabs: test case
 * steps, test data rows and object repository rows. The setters store copies of the rows, because
 * the editors pass the live selection of their table, which empties when the rows are cut or
 * deselected, and edit some rows in place afterwards.
 */
public class DataCopierHelper {
	private static Logger logger = LogManager.getLogger(DataCopierHelper.class);

	private static final List<TestStep> tcEditorStepsPaste = new ArrayList<TestStep>();
	private static final List<List<String>> testDataStepsPaste = new ArrayList<List<String>>();
	private static final List<ObjectRepo> objRepStepsPaste = new ArrayList<ObjectRepo>();

	private DataCopierHelper() {
	}

	public static void tcEditorPasteStepsClear() {
		tcEditorStepsPaste.clear();
	}

	/**
	 * Stores copies of the test steps. cut tells whether they were cut or copied; both are pasted
	 * the same way.
	 */
	public static void setTcEditorStepsPaste(List<TestStep> steps, boolean cut) {
		logger.traceEntry("{} steps, cut {}", steps.size(), cut);
		tcEditorStepsPaste.clear();
		for (TestStep step : steps) {
			try {
				tcEditorStepsPaste.add(step.clone());
			} catch (CloneNotSupportedException e) {
				logger.error("Exception Occured :" + e.getMessage());
			}
		}
		logger.traceExit();
	}

	public static List<TestStep> getTcEditorStepsPaste() {
		return tcEditorStepsPaste;
	}

	public static void testDataPasteStepsClear() {
		testDataStepsPaste.clear();
	}

	/**
	 * Stores copies of the test data rows. cut tells whether they were cut or copied; both are
	 * pasted the same way.
	 */
	public static void setTestDataStepsPaste(List<List<String>> rows, boolean cut) {
		logger.traceEntry("{} rows, cut {}", rows.size(), cut);
		testDataStepsPaste.clear();
		for (List<String> row : rows) {
			testDataStepsPaste.add(new ArrayList<String>(row));
		}
		logger.traceExit();
	}

	public static List<List<String>> getTestDataStepsPaste() {
		return testDataStepsPaste;
	}

	public static void objRepPasteStepsClear() {
		objRepStepsPaste.clear();
	}

	/**
	 * Stores copies of the object repository rows. cut tells whether they were cut or copied; both
	 * are pasted the same way.
	 */
	public static void setObjRepStepsPaste(List<ObjectRepo> objects, boolean cut) {
		logger.traceEntry("{} rows, cut {}", objects.size(), cut);
		objRepStepsPaste.clear();
		for (ObjectRepo object : objects) {
			try {
				objRepStepsPaste.add(object.clone());
			} catch (CloneNotSupportedException e) {
				logger.error("Exception Occured :" + e.getMessage());
			}
		}
		logger.traceExit();
	}

	public static List<ObjectRepo> getObjRepStepsPaste() {
		return objRepStepsPaste;
	}
}
