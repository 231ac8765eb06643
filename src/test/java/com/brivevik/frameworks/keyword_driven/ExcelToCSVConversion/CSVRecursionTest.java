package com.brivevik.frameworks.keyword_driven.ExcelToCSVConversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

/**
 * Every workbook under a folder becomes a folder of csv files, one a sheet, in the shape of its kind.
 */
class CSVRecursionTest {

	@Test
	void workbooksOfTestCasesTestDataAndObjectsBecomeTheirCsvFiles() throws Exception {
		// Each workbook's folder beside it, also below a folder with a dot in its name
		Path root = Path.of(IAFProperties.WORKING_DIRECTORY, "ExcelToCSV", "my.tests");
		FileUtils.deleteDirectory(root.getParent().toFile());
		workbook(root.resolve("TestCases/Login.xlsx"), "TC1", new Object[][] {
				{ "Step", "Keyword", "Object", "Value", "Continue" },
				{ 1.0, "open", "", "http://localhost/login", "Y" },
				{ 2.0, "printMessageAsText", "", "logged in", "Y" },
				// a value with a comma stays one column
				{ 3.0, "printMessageAsText", "", "Hello, World", "Y" } });
		workbook(root.resolve("TestData/Users.xlsx"), "Login", new Object[][] {
				{ "Name", "Age", "City" },
				{ "ann", 7.0 } });
		// a test data folder named in lower case
		workbook(root.resolve("testdata/Lower.xlsx"), "Login", new Object[][] { { "Name", "Age" }, { "bob" } });
		workbook(root.resolve("Objects/Pages.xlsx"), "Home", new Object[][] {
				{ "Unique_ID", "ID", "Name", "LinkText", "XPATH", "CSSSelector", "Comments" },
				{ "Logo", "logo", "", "", "//img", "" } });

		CSVRecursion.main(new String[] { root.toString() });

		assertEquals(List.of("1,open,,http://localhost/login,,Y", "2,printMessageAsText,,logged in,,Y",
				"3,printMessageAsText,,\"Hello, World\",,Y"),
				Files.readAllLines(root.resolve("TestCases/Login/TC1.csv")));
		assertEquals(List.of("Name,Age,City", "ann,7,"), Files.readAllLines(root.resolve("TestData/Users/Login.csv")));
		assertEquals(List.of("Name,Age", "bob,"), Files.readAllLines(root.resolve("testdata/Lower/Login.csv")));
		assertEquals(List.of("Unique_ID,ID,Name,LinkText,XPATH,CSSSelector,Comments",
				"\"Logo\",\"logo\",\"\",\"\",\"//img\",\"\","), Files.readAllLines(root.resolve("Objects/Pages/Home.csv")));
	}

	/** Writes a workbook of one sheet: strings as text cells, numbers as numeric cells. */
	private static void workbook(Path file, String sheetName, Object[][] rows) throws Exception {
		Files.createDirectories(file.getParent());
		try (Workbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			Sheet sheet = workbook.createSheet(sheetName);
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					if (rows[i][j] instanceof Double) {
						row.createCell(j).setCellValue((Double) rows[i][j]);
					} else {
						row.createCell(j).setCellValue((String) rows[i][j]);
					}
				}
			}
			workbook.write(out);
		}
	}
}
