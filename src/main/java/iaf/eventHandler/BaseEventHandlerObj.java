package iaf.eventHandler;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Base of the Object Repository tree's event handlers: the node data of one handler and the
 * Object Repository tree's own clipboard (see BaseEventHandler for the members).
 */
public class BaseEventHandlerObj {
	private static Logger logger = LogManager.getLogger(BaseEventHandlerObj.class);
	private static final EventHandlerClipboard clipboard = new EventHandlerClipboard();

	protected String wbPath = null;
	protected String wbName = null;
	protected String wsName = null;
	protected String eventType = null;
	protected boolean decide = false;

	public BaseEventHandlerObj() {
	}

	public static File getFile() {
		return clipboard.file;
	}

	public static void setFile(File file) {
		clipboard.file = file;
	}

	public static File getCopiedFolder() {
		return clipboard.copiedFolder;
	}

	public static Workbook getWorkbook() {
		return clipboard.workbook;
	}

	public static void setWorkbook(Workbook workbook) {
		clipboard.workbook = workbook;
	}

	/** The workbook's name is not kept: nothing reads it. */
	public static void setWorkbookName(String workbookName) {
	}

	/** Nothing stores a sheet, so none is held and the "Paste ..." sheet items are not offered. */
	public static Sheet getSheet() {
		return null;
	}

	public static String getSheetName() {
		return null;
	}

	/**
	 * Empties the clipboard slots whose flag is true: the copied sheet and csv file, the copied
	 * workbook, the copied folder. The csv file goes with the sheet (first flag), so the fourth
	 * flag has no slot of its own.
	 */
	public static void clearData(boolean sheet, boolean workbook, boolean folder, boolean file) {
		logger.traceEntry("sheet: {}, workbook: {}, folder: {}, file: {}", sheet, workbook, folder, file);
		clipboard.clear(sheet, workbook, folder);
		logger.traceExit();
	}

	/**
	 * This family's clipboard, which FolderEventHandlerObj lends to the Test Data folder handler.
	 */
	static EventHandlerClipboard getClipboard() {
		return clipboard;
	}
}
