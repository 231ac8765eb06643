/*
 * Builds and applies test case tags in two runs. With one argument it walks the test cases folder,
 * collects the canonical path of every file and writes a tagging workbook with one path per row
 * and an empty TagName column to fill in. With two arguments it reads that workbook into a
 * path-to-tags map, then rewrites each listed CSV under a root folder so its first line is a
 * setTags step carrying those tags. The static list is shared between the folder walk and the
 * workbook writer, so it has to be reset before each walk.
 */
package com.brivevik.frameworks.keyword_driven.TestTags;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

public class AddTestCaseTagsToTestcases {

    static String TESTCASE_TAGGING_FILENAME = "TestCaseTagging.xlsx";
    static String FILE_SEPARATOR_STR = "file.separator";
    /**
     * Null until createTestCaseTaggingFile assigns a fresh list, so
     * getTestCasesFromTestCasesFolder must only run after that assignment.
     */
    static List<String> preparingListOfTestcases = null;

    /**
     * Fills the shared list from testCasesPath, then writes it to a new single-sheet workbook; an
     * existing tagging file at the target path is overwritten.
     */
    private static void createTestCaseTaggingFile(String testCasesPath, String testcaseTags_Dir) {
        System.out.println("From createTestCaseTaggingFile .....");
        Workbook workbook = null;
        workbook = new XSSFWorkbook();
        preparingListOfTestcases = new LinkedList<String>();
        getTestCasesFromTestCasesFolder(new File(testCasesPath));
        String testCaseTaggingFilePath = testcaseTags_Dir + System.getProperty(FILE_SEPARATOR_STR) + TESTCASE_TAGGING_FILENAME;
        File destFile = new File(testCaseTaggingFilePath);
        // copying test cases list to sheet1
        Sheet newsheet = workbook.createSheet("Sheet1");
        // adding header
        Row row = newsheet.createRow(0);
        row.createCell(0).setCellValue("TestCasePath");
        row.createCell(1).setCellValue("TagName");
        // Data rows start at 1 because row 0 is the header; only column 0 is set, leaving TagName
        // blank.
        for (int i = 0; i < preparingListOfTestcases.size(); i++) {
            row = newsheet.createRow(i + 1);
            row.createCell(0).setCellValue(preparingListOfTestcases.get(i));
        }
        // creating file
        try (FileOutputStream outputStream = new FileOutputStream(destFile)) {
            workbook.write(outputStream);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Any write failure is rethrown unchecked, so main stops before printing its success
            // message.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first walk that adds every non-directory file, in the order listFiles returns them,
     * which is not sorted. Only IOException is caught, so a file whose canonical path fails is
     * printed and left out.
     */
    private static void getTestCasesFromTestCasesFolder(File dir) {
        try {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    getTestCasesFromTestCasesFolder(file);
                } else {
                    // Canonical paths resolve relative parts and links, which lets addtestCaseTags
                    // match these keys with file.getCanonicalPath().
                    String testCasefilePath = file.getCanonicalPath();
                    preparingListOfTestcases.add(testCasefilePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * return Map<String, String> it holds TestCase Path as key and Associated TagNames as value
     *
     * @param testCaseTagsFilePath
     * @return map of testCasePath and Associated TagNames
     */
    public static Map<String, String> getTestCasepathAndTags(String testCaseTagsFilePath) {
        Map<String, String> mapOfTestCasePath_Tags = new LinkedHashMap<String, String>();
        InputStream inp = null;
        try {
            inp = new FileInputStream(testCaseTagsFilePath);
            Workbook wb = WorkbookFactory.create(inp);
            Row row = null;
            Sheet sheet = wb.getSheetAt(0);
            row = sheet.getRow(0);
            // The header width is taken from row 0; the inner loop uses the larger of it and each
            // row's own width, so tags typed past the header are still read.
            int headerCount = row.getLastCellNum();
            // Row 0 is the header, so reading starts at index 1.
            for (int i = 1; i < sheet.getPhysicalNumberOfRows(); i++) {
                String path = null, tags = "";
                for (int j = 0; j < Math.max(headerCount, sheet.getRow(i).getLastCellNum()); j++) {
                    row = sheet.getRow(i);
                    path = row.getCell(0).getStringCellValue();
                    // Column 0 is the path. Every other non-empty cell is appended with "&", so
                    // smoke and regression give smoke&regression once the leading & is removed.
                    if (row.getCell(j) != null && row.getCell(j).getStringCellValue().length() > 0 && j != 0) {
                        tags = tags + "&" + row.getCell(j).getStringCellValue();
                        System.out.print("\"" + row.getCell(j) + "\",");
                    }
                }
                tags = tags.trim();
                if (tags.startsWith("&")) {
                    tags = tags.substring(1);
                }
                // A path listed twice keeps only its last row's tags, and a row with no tags maps
                // to an empty string.
                mapOfTestCasePath_Tags.put(path, tags);
            }
        } catch (InvalidFormatException | IOException ex) {
            ex.printStackTrace();
        } finally {
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If the workbook cannot be read, the map returned holds only the rows read so far,
        // possibly none.
        return mapOfTestCasePath_Tags;
    }

    /**
     * Needs the map first so that each CSV found can be checked against it; files with no entry or
     * empty tags are left untouched.
     */
    private static void addtestCaseTags(String testCasesTagsFilePath, File root) {
        // getting testcasepaths and tags map
        Map<String, String> mapOfTestCasePath_Tags = getTestCasepathAndTags(testCasesTagsFilePath);
        try {
            String[] extensions = {"csv"};
            boolean recursive = true;
            Collection files = FileUtils.listFiles(root, extensions, recursive);
            String path = System.getProperty("user.dir");
            // Rewritten files are built in TempFolder under the working directory, then copied
            // back over the originals.
            File tempFolder = new File(path + System.getProperty(FILE_SEPARATOR_STR) + "TempFolder");
            if (!tempFolder.exists())
                tempFolder.mkdir();
            for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
                File file = (File) iterator.next();
                System.out.println("File = " + file.getAbsolutePath());
                String filePath = file.getAbsolutePath();
                // 24 is the length of TestArtefacts\TestCases plus one separator, so the key is
                // the path below that folder, e.g. Login\TC01.csv. Paths in the tagging file use
                // that form, or the full path that the one-argument run writes.
                filePath = filePath.substring(filePath.indexOf("TestArtefacts" + IAFProperties.FILE_SEPARATOR + "TestCases") + 24);
                // The relative key is tried first and the canonical full path is the fallback, so
                // both forms written in the tagging file match.
                String tagFileContent = mapOfTestCasePath_Tags.getOrDefault(filePath, mapOfTestCasePath_Tags.get(file.getCanonicalPath()));
                // only test cases listed with tags are rewritten
                if (tagFileContent != null && !tagFileContent.isEmpty()) {
                    File tempFile = new File(tempFolder + System.getProperty(FILE_SEPARATOR_STR) + file.getName());
                    // For tags smoke&regression this gives
                    // "","setTags","","smoke&regression","","" with the tags in the fourth column.
                    String firstLine = "\"\",\"setTags\",\"\",\"" + tagFileContent + "\"" + "," + "\"\"" + "," + "\"\"";
                    FileWriter fileWriter = new FileWriter(tempFile);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write(firstLine);
                    bufferedWriter.newLine();
                    Scanner scanner = new Scanner(file);
                    while (scanner.hasNextLine()) {
                        String line = scanner.nextLine();
                        if (line.trim().isEmpty())
                            continue;
                        // The -1 limit keeps trailing empty fields; column 1 holds the keyword, so
                        // any earlier setTags line is dropped and a rerun leaves exactly one.
                        if (!line.split(",", -1)[1].contains("setTags")) {
                            bufferedWriter.write(line);
                            bufferedWriter.newLine();
                        }
                    }
                    bufferedWriter.close();
                    fileWriter.close();
                    scanner.close();
                    // The original is replaced only after the temp file is fully written and
                    // closed, and the temp copy is then removed.
                    FileUtils.copyFile(tempFile, file);
                    tempFile.delete();
                }
            }

            // deleteOnExit removes the folder only if it is empty when the JVM exits.
            tempFolder.deleteOnExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One argument creates the tagging workbook from a test cases folder; two arguments take the
     * tagging workbook path and the root folder to search for CSV files.
     */
    public static void main(String args[]) {
        if (args.length == 1) {
            System.out.println(args[0]);
            // The tagging workbook goes into the folder cut from args[0] at the end of the first
            // case-insensitive match of "testcases", so the argument must contain that word.
            String testcaseTags_Dir = args[0].substring(0, args[0].toLowerCase().indexOf("testcases") + "TestCases".length());
            createTestCaseTaggingFile(args[0], testcaseTags_Dir);
            System.out.println("Generated TestcaseTags Successfully");
        } else if (args.length == 2) {
            addtestCaseTags(args[0], new File(args[1]));
        } else {
            System.out.println(
                    "Invalid Arguments please pass 1 argument for creating the testcase Tagging xlxs file and 2 parameters for adding" +
                            "testcase tags to the testcases ");
        }
    }
}
