/*
 * Sends test execution results from the keyword-driven runner to a test management tool, HP ALM or
 * TestLink, chosen by a user property. connectToTestMgmtIfReq must run first, because it stores
 * the chosen tool and the connection flag in static fields that updateResult and
 * releaseTestMgmtConnectionIfExist read. updateResult trims the workbook path and sheet name, then
 * hands off to the method for that tool. That method records the status and may attach a zip of
 * report files built in a tmp folder under the working directory. Releasing the connection deletes
 * that tmp folder.
 */
package com.brivevik.frameworks.keyword_driven.integration;

import br.eti.kinoshita.testlinkjavaapi.constants.ExecutionStatus;

import com.brivevik.frameworks.keyword_driven.integration.hp_alm.ALMResultUpdateUtils;
import com.brivevik.frameworks.keyword_driven.integration.testlink.TestLinkUtils;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestMgmtHandler {

    private static Logger logger = LogManager.getLogger(TestMgmtHandler.class);
    /**
     * Tool name from the user properties, set on connect and compared case-insensitively as
     * "HPALM" or "TESTLINK".
     */
    private static String testMgmt = null;
    /**
     * Gates every update and the release step, and is true only after the chosen tool's connect
     * call reports success.
     */
    private static boolean iSConnected = false;

    /**
     * Staging folder for the zip archives, created after a successful connect and deleted on
     * release.
     */
    private static String destDirTmp = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "tmp";
    /**
     * Root of the tree that is walked and filtered into each archive.
     */
    private static String srcDir = IAFProperties.PATH_TO_REPORTS_DIRECTORY;

    /**
     * Connect to TestMgmt
     *
     */
    public static void connectToTestMgmtIfReq() {
        testMgmt = UserProperties.TEST_MANAGEMENT_UPDATE.trim();
        // Resetting the flag first means state from an earlier connection never carries into this
        // call.
        iSConnected = false;
        // A blank value or "NONE" in any case leaves the flag false, so every later updateResult
        // call returns at once.
        if (testMgmt == null || testMgmt.trim().isEmpty() || testMgmt.trim().equalsIgnoreCase("NONE")) {
            logger.info("No Test management tool is specified for status update");
            return;
        }
        // Connect to HP ALM
        if (UserProperties.QC_UPDATE_RESULTS.trim().equalsIgnoreCase("true")
                && testMgmt.equalsIgnoreCase("HPALM")) {
            // The tool name and that tool's own update switch must both agree, so "HPALM" with
            // QC_UPDATE_RESULTS "false" leaves the flag false.
            iSConnected = ALMResultUpdateUtils.connectToALM();
        }
        // Connect to TestLink
        if (UserProperties.UPDATE_RESULTS.trim().equalsIgnoreCase("true")
                && testMgmt.equalsIgnoreCase("TESTLINK")) {
            iSConnected = TestLinkUtils.connectToTestLink();
        }
        // mkdir creates only the last folder level and returns false rather than throwing when it
        // cannot, so the catch below rarely fires.
        if (iSConnected) {
            try {
                File file = new File(destDirTmp);
                file.mkdir();
            } catch (Exception e) {
                logger.info("Failed to create Test Mgmt tmp folder : " + e.getMessage());
            }
        }
    }

    public static void releaseTestMgmtConnectionIfExist() {
        if (iSConnected) {
            // Only ALM has an explicit logout; for TestLink, release just clears the flag and
            // deletes the tmp folder.
            if (testMgmt.equalsIgnoreCase("HPALM")) {
                ALMResultUpdateUtils.logout();
            }
            iSConnected = false;
            cleanExportedTmpData();
        }
    }

    public static void updateResult(String workBookPath, String workSheetName, String status, String testExecTime,
            File reportFile) {
        // Does nothing unless connectToTestMgmtIfReq succeeded.
        if (!iSConnected) {
            return;
        }
        try {
            // remove extension
            workSheetName = workSheetName.substring(0, workSheetName.indexOf('.'));

            // strip the leading separator and switch to forward slashes
            if (workBookPath.startsWith(IAFProperties.FILE_SEPARATOR)) {
                // Only a path with a leading separator is normalised, e.g. "\suite\login" becomes
                // "suite/login". Any other path is passed on unchanged.
                workBookPath = workBookPath.substring(1);
                logger.debug("workbookpath: " + workBookPath);
                workBookPath = workBookPath.replace('\\', '/');
            }

            // update result to HP ALM
            if (testMgmt.equalsIgnoreCase("HPALM")) {
                update_HPALM_Result(workBookPath, workSheetName, status, testExecTime, reportFile);
            }
            // update result to TestLink
            if (testMgmt.equalsIgnoreCase("TESTLINK")) {
                update_TESTLINK_Result(workBookPath, workSheetName, status, reportFile);
            }

        } catch (Exception e) {
            // Any failure in either tool's path is caught here, so one bad result does not stop
            // the caller's run.
            e.printStackTrace();
            logger.debug("Failed to update test mgmt result: " + e.getMessage());
        }
    }

    private static void update_HPALM_Result(String workBookName, String workSheetName, String status,
            String testExecTime, File reportFile) {

        String updateId = null;
        // The returned run id decides whether an attachment follows; null means none is sent.
        updateId = ALMResultUpdateUtils.updateResultToTestLab(workBookName, workSheetName, testExecTime, status);
        logger.debug("%%%%%%%%%%%%%%%%% Latest RunID: " + updateId);

        // attach report file
        if ((UserProperties.QC_UPDATEATTACHMENTS.trim().equalsIgnoreCase("true") && updateId != null)
                || (UserProperties.QC_UPDATEATTACHMENTS.trim().equalsIgnoreCase("fail only") && updateId != null
                        && !status.equalsIgnoreCase("passed"))) {
            // Reached when QC_UPDATEATTACHMENTS is "true", or is "fail only" and the status is not
            // "passed", and a run id came back; e.g. "Failed" under "fail only" attaches the
            // report.
            if (reportFile == null || (!reportFile.exists())) {
                logger.info("Reports file not available to update to HP ALM");
                return;
            }

            // prepare the attachment
            if (workBookName.contains("/")) {
                // Slashes become underscores so the archive is a single file in the tmp folder,
                // e.g. "suite/login" and "Login" give "suite_login_Login.zip".
                workBookName = workBookName.replaceAll("/", "_");
            }
            String attachmentFilePath = prepareReportsAttachement(workBookName + "_" + workSheetName, reportFile);
            if (attachmentFilePath == null) {
                logger.info("Failed to create archive file for " + reportFile);
                return;
            }

            // file content
            try {
                // ALM receives the raw zip bytes, while TestLink receives base64 text.
                ALMResultUpdateUtils.attachReportToTestLab(getFileContents(attachmentFilePath),
                        new File(attachmentFilePath).getName(), updateId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void update_TESTLINK_Result(String testSuiteName, String workSheetName, String status,
            File reportFile) {

        String workBookName = testSuiteName;
        // TestLink gets only the last path segment as the suite name, while the full path with
        // underscores names the zip, e.g. "suite/login" gives suite "login" and zip prefix
        // "suite_login".
        if (testSuiteName.contains("/")) {
            workBookName = workBookName.replaceAll("/", "_");
            testSuiteName = testSuiteName.substring(testSuiteName.lastIndexOf("/") + 1);
        }

        Integer executionIdSuccess = null;
        // A null or "Skipped" status maps to NOT_RUN, "Passed" to PASSED, "Failed" to FAILED and
        // "Stopped" to BLOCKED; any other status leaves the id null, so nothing is recorded and no
        // attachment is sent.
        if (status != null && !status.equalsIgnoreCase("Skipped")) {
            if (status.equalsIgnoreCase("Passed")) {
                executionIdSuccess = TestLinkUtils.updateResult(testSuiteName, workSheetName,
                        ExecutionStatus.PASSED);
            } else if (status.equalsIgnoreCase("Failed")) {
                executionIdSuccess = TestLinkUtils.updateResult(testSuiteName, workSheetName,
                        ExecutionStatus.FAILED);
            } else if (status.equalsIgnoreCase("Stopped")) {
                executionIdSuccess = TestLinkUtils.updateResult(testSuiteName, workSheetName,
                        ExecutionStatus.BLOCKED);
            }
        } else {
            executionIdSuccess = TestLinkUtils.updateResult(testSuiteName, workSheetName,
                    ExecutionStatus.NOT_RUN);
        }

        // update attachment
        if (UserProperties.TESTLINK_UPDATEATTACHMENTS.equalsIgnoreCase("true") && executionIdSuccess != null) {
            // prepare the attachment
            String attachmentFilePath = prepareReportsAttachement(workBookName + "_" + workSheetName, reportFile);
            // A null path means the archive could not be written, so the attachment is skipped.
            if (attachmentFilePath == null) {
                logger.info("Failed to create archive file for " + reportFile);
                return;
            }

            // send the attachment
            TestLinkUtils.attachExecutionReport(executionIdSuccess, testSuiteName, workSheetName, attachmentFilePath,
                    getBase64FileContent(attachmentFilePath));
        }
    }

    /**
     * Builds "<tmp>/<tmpFolderName>.zip" from the reports tree, filtered around reportFile, and
     * returns that path, or null if writing fails.
     */
    public static String prepareReportsAttachement(String tmpFolderName, File reportFile) {
        String destPath;
        destPath = TestMgmtHandler.destDirTmp + IAFProperties.FILE_SEPARATOR + tmpFolderName + ".zip";
        logger.debug("DestPath-->" + destPath);
        String fil = null;
        try {
            // If canonicalisation fails, fil stays null and opening the stream below throws a
            // NullPointerException, which the catch turns into a null return.
            fil = new File(destPath).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parent folders are created here because the tmp folder may not exist yet.
        new File(destPath).getParentFile().mkdirs();

        try (FileOutputStream fos = new FileOutputStream(fil); ZipOutputStream zos = new ZipOutputStream(fos)) {
            // add html report directories to the zip
            addReportsDirToZipArchive(zos, new File(srcDir), null, reportFile);
            logger.debug("  File prepareReportsAttachement ");
            // Returning inside try-with-resources closes the zip stream first, so the archive is
            // complete before callers read it.
            return destPath;
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    private static void addReportsDirToZipArchive(ZipOutputStream zos, File fileToZip, String parrentDirectoryName,
            File reportFile) throws Exception {
        // Walks the tree depth-first, and each entry name is built from the parent's name, e.g.
        // "reports" then "run1" then "a.png" gives "reports/run1/a.png".
        if (fileToZip == null || !fileToZip.exists()) {
            return;
        }

        String zipEntryName = fileToZip.getName();
        if (parrentDirectoryName != null && !parrentDirectoryName.isEmpty()) {
            zipEntryName = parrentDirectoryName + "/" + fileToZip.getName();
        }
        if (fileToZip.isDirectory()) {
            for (File file : fileToZip.listFiles()) {
                addReportsDirToZipArchive(zos, file, zipEntryName, reportFile);
            }
        } else {
            String filePath = fileToZip.getAbsolutePath();
            String reportsPath = reportFile.getAbsolutePath();
            // only the given html report is included, no other html files
            if (filePath.endsWith(".html") && !filePath.equalsIgnoreCase(reportsPath)) {
                return;
            }
            // A non-html file is kept only if its path contains "other_files" or contains the
            // report's folder path, so a screenshot under a sibling run folder is skipped.
            if (!filePath.contains("other_files")) {
                File parentF1 = reportFile.getParentFile();
                if (!filePath.contains(parentF1.getAbsolutePath())) {

                    return;
                }
            }
            byte[] buffer = new byte[1024];
            // Each file is copied in 1 KB chunks, and an error on one file is logged while the
            // walk goes on with the rest.
            try (FileInputStream fis = new FileInputStream(fileToZip)) {
                zos.putNextEntry(new ZipEntry(zipEntryName));
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
            } catch (Exception e) {
                logger.error("*******************" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * The array is sized from the file's length and filled by a single read call.
     */
    private static byte[] getFileContents(String fileName) throws IOException {
        // Where to read the file stored on hd
        File file = new File(fileName);

        // Stream to read file
        FileInputStream fin = new FileInputStream(file);

        // read the file in one batch
        byte fileContent[] = new byte[(int) file.length()];
        fin.read(fileContent);
        fin.close(); // close stream
        return fileContent;
    }

    public static String getBase64FileContent(String filePath) {
        byte[] fileToByteArray = null;
        try {
            fileToByteArray = getFileContents(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Chunked encoding breaks the base64 text into lines of 76 characters.
        String fileContent = new String(Base64.encodeBase64Chunked(fileToByteArray));
        return fileContent;
    }

    // cleaning the exported tmp data when the connection is released
    private static void cleanExportedTmpData() {
        File file = new File(destDirTmp);
        try {
            // Removes the tmp folder with every zip in it, and a failure is only printed, never
            // thrown to the caller.
            FileUtils.deleteDirectory(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
