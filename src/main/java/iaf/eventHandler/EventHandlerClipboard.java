package iaf.eventHandler;

import java.io.File;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The clipboard of one explorer tree family, one slot per kind of copied item: the copied csv
 * file, the copied folder, the copied workbook with its name, and the copied sheet with its name.
 * BaseEventHandler, BaseEventHandlerTestData and BaseEventHandlerObj each keep their own, so an
 * item copied in one tree is pasted only in a tree of the same family.
 */
final class EventHandlerClipboard {

	File file = null;
	File copiedFolder = null;
	Workbook workbook = null;
	String workbookName = null;
	/**
	 * Nothing stores a sheet, so the sheet slots stay empty and the "Paste ..." sheet items of the
	 * workbook menus are not offered.
	 */
	Sheet sheet = null;
	String sheetName = null;

	/**
	 * Empties the slots whose flag is true. In the csv trees a sheet is a csv file, so the copied
	 * file goes with the sheet: a csv copied with SheetEventHandler* (which keeps the sheet) can
	 * then be pasted by the folder handlers in every tree.
	 */
	void clear(boolean clearSheet, boolean clearWorkbook, boolean clearFolder) {
		if (clearSheet) {
			sheet = null;
			sheetName = null;
			file = null;
		}
		if (clearWorkbook) {
			workbook = null;
			workbookName = null;
		}
		if (clearFolder) {
			copiedFolder = null;
		}
	}
}
