package iaf.eventHandler;

import java.io.File;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * The clipboard of one explorer tree family, one slot per kind of copied item: the copied csv
 * file, the copied folder and the copied workbook.
 * BaseEventHandler, BaseEventHandlerTestData and BaseEventHandlerObj each keep their own, so an
 * item copied in one tree is pasted only in a tree of the same family.
 */
final class EventHandlerClipboard {

	File file = null;
	File copiedFolder = null;
	Workbook workbook = null;

	/**
	 * Empties the slots whose flag is true. In the csv trees a sheet is a csv file, so the copied
	 * file goes with the sheet: a csv copied with SheetEventHandler* can then be pasted by the
	 * folder handlers in every tree.
	 */
	void clear(boolean clearSheet, boolean clearWorkbook, boolean clearFolder) {
		if (clearSheet) {
			file = null;
		}
		if (clearWorkbook) {
			workbook = null;
		}
		if (clearFolder) {
			copiedFolder = null;
		}
	}
}
