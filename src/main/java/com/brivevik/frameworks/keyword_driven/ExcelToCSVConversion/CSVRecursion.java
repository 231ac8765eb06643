package com.brivevik.frameworks.keyword_driven.ExcelToCSVConversion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

public class CSVRecursion {
	public static void main(String[] args) {
		if (args.length != 1) {
					System.out.println("Invalid Arguments ... Please provide the folder where the testcases/testdata/objectRepo/Resuable folder is there ");
			System.exit(1);
		}
		String excelFilePath = args[0];
		File root = new File(excelFilePath);
		try {
			String[] extensions = {"xlsx"};
			boolean recursive = true;
			Collection files = FileUtils.listFiles(root, extensions, recursive);
			for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
				File file = (File) iterator.next();
				System.out.println(file.getName());
				System.out.println("File = " + file.getAbsolutePath());
				if (!file.getName().startsWith("~$")) // Excluding temporary workbook files, if any
				{
					InputStream inp = null;
					try {
						inp = new FileInputStream(file.getAbsolutePath());
						Workbook wb = WorkbookFactory.create(inp);
						for (int i = 0; i < wb.getNumberOfSheets(); i++) {
							System.out.println(wb.getSheetAt(i).getSheetName());
							// Each sheet becomes its own CSV in a folder named after the workbook.
							XLSXtoCSV(wb.getSheetAt(i), file.getAbsolutePath());
						}
					} catch (FileNotFoundException e) {
						System.out.println("Could not read workbook: " + file.getAbsolutePath());
						e.printStackTrace();
					} catch (IOException e) {
						System.out.println("Could not read workbook: " + file.getAbsolutePath());
						e.printStackTrace();
					} finally {
						try {
							if (inp != null)
								inp.close();
						} catch (IOException e) {
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void XLSXtoCSV(Sheet sheet, String fileName) {
		Row row = null;
		System.out.println("fileName - " + fileName);
		String COMMA_DELIMITER = ",";
		String NEW_LINE_SEPARATOR = "\n";
		// The workbook's path without its extension, so C:\t\TestData.xlsx with sheet Login
		// becomes C:\t\TestData\Login.csv.
		String folder = fileName.substring(0, fileName.lastIndexOf('.'));
		String csvName = folder + IAFProperties.FILE_SEPARATOR + sheet.getSheetName() + ".csv";
		FileWriter fileWriter = null;
		// creating a directory named as the excel sheet
		File file = new File(folder);
		if (!file.exists()) {
			if (file.mkdir()) {
				System.out.println("Directory is created!" + folder);
			} else {
				System.out.println("Failed to create directory!");
			}
		}
		try {
			fileWriter = new FileWriter(csvName);
			// for testdata to get the number of columns in the header, so that
			// we can fill the blank columns with the ",".
			int testdataHeaderCount = 0;
			if (fileName.toLowerCase().contains("testdata")) {
				row = sheet.getRow(0);
				// getLastCellNum is one past the last cell index. A missing header row throws here
				// and leaves this sheet's CSV empty.
				testdataHeaderCount = row.getLastCellNum();
				for (int j = 0; j < row.getLastCellNum(); j++) {
					System.out.print("\"" + row.getCell(j) + "\",");
					fileWriter.append(row.getCell(j) + "");
					if (j != row.getLastCellNum() - 1)
						fileWriter.append(COMMA_DELIMITER);
				}
				fileWriter.append(NEW_LINE_SEPARATOR);
				System.out.println();
			}
			// Row 0 is treated as a header and skipped here; getLastRowNum is zero-based, hence
			// the +1 to reach the last row.
			for (int i = 1; i < sheet.getLastRowNum() + 1; i++) {
				row = sheet.getRow(i);
				if (row == null) // skipping rows that do not exist in the sheet
					continue;
				int columnCount = row.getLastCellNum();
				// Rows whose second cell is empty are left out of reusable and testcases sheets.
				if ((row.getCell(1) == null || row.getCell(1).toString().length() == 0) && (fileName.contains("reusable") || fileName.contains("testcases")))
					continue;
				// The Objects header is written only when row 1 exists and is reached; this name
				// check is case-insensitive.
				if (fileName.toLowerCase().contains("objects") && i == 1) {
					fileWriter.append("Unique_ID,ID,Name,LinkText,XPATH,CSSSelector,Comments");
					fileWriter.append(NEW_LINE_SEPARATOR);
				}
				// as per CSV format all the cols should be same, after conversion
				if (fileName.toLowerCase().contains("objects") && columnCount < 7)
					columnCount = 7;
				if (fileName.toLowerCase().contains("testdata") && columnCount < testdataHeaderCount)
					columnCount = testdataHeaderCount;
				// Because && binds tighter than ||, any path containing "reusable" or "testcases"
				// always ends up with exactly 5 columns, and cells past index 4 are dropped.
				if (fileName.toLowerCase().contains("reusable") || fileName.toLowerCase().contains("testcases") && columnCount != 5)
					columnCount = 5;
				for (int j = 0; j < columnCount; j++) {
					System.out.print("\"" + row.getCell(j) + "\",");
					String text = null;
					if (row.getCell(j) != null && !row.getCell(j).equals("null")) {
						text = row.getCell(j).toString();
						// When readind the number 7 from excel it can be read as 7.0,
						// to avoid that we are checking.
						// adding extra column beacuse in the excel the longtext is present in 2 or 3 columns ex: column3, column4,column5...
						// removing that because of we are adding the "commentDescription" at the end, we have to manually add "" to make the
						// whole long text into 1 column
						if ((j == 0 || j == 3) && (fileName.toLowerCase().contains("reusable") || fileName.toLowerCase().contains("testcases")) && (text.endsWith(".0"))) {
							text = text.substring(0, text.indexOf(".0"));
						}
						// if long text is there in single colums as the long text starts with "and ends with "
						// example: "a,b,c"
						if (j == 3 && text.contains("\"") && (!text.endsWith("\""))) {
							text = "\"" + text + "\"";
						}
						// Numeric cells read as 7.0 are written as 7.
						if (fileName.toLowerCase().contains("testdata") && (text.endsWith(".0"))) {
							text = text.substring(0, text.lastIndexOf(".0"));
						}
						// Objects cells are quoted unless they already start with a quote.
						if (fileName.toLowerCase().contains("objects") && !text.startsWith("\"")) {
							text = "\"" + text + "\"";
						}
						// Other cells holding a comma or a line break are quoted, with their quotes
						// doubled, so that they stay one column.
						if (!text.startsWith("\"") && (text.contains(COMMA_DELIMITER) || text.contains("\n") || text.contains("\r"))) {
							text = "\"" + text.replace("\"", "\"\"") + "\"";
						}
						fileWriter.append(text + "");
					} else {
						fileWriter.append("");
					}
					if (j != columnCount - 1)
						fileWriter.append(COMMA_DELIMITER);
					// extra column testdata is inserted because the long text is present in multiple columns(3 or 4) in excel, so appending a ","
					// at the end to make it as 1 column.(4,6,7).
					if (j == 3 && (folder.toLowerCase().contains("testcases") || folder.toLowerCase().contains("reusable"))) {
						fileWriter.append(",");
					}
				}
				fileWriter.append(NEW_LINE_SEPARATOR);
				System.out.println();
			}
		} catch (Exception e) {
			System.out.println("Error in CsvFileWriter !!!");
			e.printStackTrace();
		} finally {
			// Flush and close run even after an error, so rows written before it stay in the file.
			try {
				if (fileWriter != null) {
					fileWriter.flush();
					fileWriter.close();
				}
			} catch (IOException e) {
				System.out.println("Error while flushing/closing fileWriter !!!");
				e.printStackTrace();
			}
		}
	}
}
