package iaf.eventHandler;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Base of the Test Data tree's event handlers: the node data of one handler and the Test Data
 * tree's own clipboard (see BaseEventHandler for the members).
 */
public class BaseEventHandlerTestData {
	private static Logger logger = LogManager.getLogger(BaseEventHandlerTestData.class);
	/**
	 * Not final: FolderEventHandlerObj lends this family's folder handler the object repository
	 * clipboard while it runs (see lendClipboard).
	 */
	private static EventHandlerClipboard clipboard = new EventHandlerClipboard();

	protected String wbPath = null;
	protected String wbName = null;
	protected String wsName = null;
	protected String eventType = null;
	protected boolean decide = false;

	public BaseEventHandlerTestData() {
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

	public static void setCopiedFolder(File copiedFolder) {
		clipboard.copiedFolder = copiedFolder;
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
	 * Makes this family's handlers work on the given clipboard, and returns the one they used
	 * before so that the caller can put it back.
	 */
	static EventHandlerClipboard lendClipboard(EventHandlerClipboard lent) {
		EventHandlerClipboard previous = clipboard;
		clipboard = lent;
		return previous;
	}
}
