/*
 * Sends test-run, test-case and test-step records to a reporting REST service at
 * UserProperties.DYNAMIC_REPORT plus "/Reporting/reports/", through one RestTemplate shared by
 * every call. A run is opened with setTestRunDBDetails, whose returned run id goes into
 * setTestCaseDetails. That call's returned test case id then keys the step, reusable-sheet, update
 * and delete calls. updateTestRunDB closes the run with its totals and the status "Complete". The
 * instance fields only hold the environment and browser details from the latest updateTestCaseDB
 * call.
 */
package com.brivevik.frameworks.keyword_driven.reports;

import com.google.gson.Gson;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.brivevik.frameworks.keyword_driven.vo.TestCasesDBVO;
import com.brivevik.frameworks.keyword_driven.vo.TestRunDBVO;
import com.brivevik.frameworks.keyword_driven.vo.TestStepsDBVO;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class DBReports {

    private static RestTemplate staticRestTemplate = new RestTemplate();
    /**
     * Written on each updateTestCaseDB call and copied straight into that call's payload; no other
     * method reads these fields.
     */
    private String javaVersion = null;
    private String osName = null;
    private String osArchitecture = null;
    private String browserName = null;
    private String webDriverVersion = null;
    private String browserVersion = null;
    

    /**
     * Issues a GET and returns the response body as the service's upload path.
     */
    public static String getServerFileUploadPath() {
        return staticRestTemplate.getForObject(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "server/fileUpload", String.class);
    }

    /**
     * This method is for testrun table
     * @param noofTestCases
     * @param startTime
     * @param endTime 
     * @param userId
     * @return run id
     */
    public static int setTestRunDBDetails(int noofTestCases,Date startTime,Date endTime, String userId){
        String userName="";
        String machineId="";
        String hostname="";
        InetAddress localMachine = null;
        // If the lookup fails, the stack trace is printed and the machine address and host name
        // stay empty strings.
        try {
            localMachine = java.net.InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        userName=System.getProperty("user.name");
        if (localMachine != null) {
            machineId=localMachine.getHostAddress();
            hostname = localMachine.getHostName();
        }
        TestRunDBVO test=new TestRunDBVO();
        test.setFrameWork(UserProperties.FRAMEWORK);
        test.setProjectName(UserProperties.PROJECTNAME);
        test.setModuleName(UserProperties.MODULE_NAME);
        test.setTotalTestCases(noofTestCases);
        test.setUserId(userName.toUpperCase());
        // Joins the IP address, " / " and the name from getComputerName, so a failed lookup yields
        // a value starting with " / ".
        test.setMachineId(machineId + " / " + getComputerName());
        test.setExecutionStartTime(new Timestamp(startTime.getTime()));
        test.setTestRelease("2.1");
        test.setUserUUID(userId);
        // A new run starts as "In Progress"; updateTestRunDB later sends "Complete" for the same
        // run id.
        test.setStatus("In Progress");

        // The service's Integer reply is the run id; because it is unboxed to int, a null body
        // throws NullPointerException.
        return staticRestTemplate.postForObject(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "save/run", test, Integer.class);
    }


    /**
     * This method is for testcase table
     * @param runId
     * @param workbookName
     * @param workSheetName
     * @return test case id
     */
    public int setTestCaseDetails(int runId, String workbookName, String workSheetName, Set<String> reusableSheetSet, Date sheetStartDate, String projectType){
        TestCasesDBVO testDB=new TestCasesDBVO();
        testDB.setTestDescription(workbookName);
        testDB.setSheetName(workSheetName);
        testDB.setExecutionStartTime(new Timestamp(sheetStartDate.getTime()));
        testDB.setRunId(runId);
        testDB.setProjectType(projectType);
        // The reply is the new test case id; later step and update calls need it.
        return staticRestTemplate.postForObject(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "save/testcase",testDB, Integer.class);
    }

    /**
     * This method is for testrun table update
     *
     * @param runId
     * @param endTime
     * @param passedTestCases
     * @param failedTestCases
     */
    public static void updateTestRunDB(int runId,Date endTime,int passedTestCases,int failedTestCases ,int skippedTestCases,int stoppedTestCases,int totalTestCases,int rerunattempted_counter){
        TestRunDBVO test=new TestRunDBVO();
        test.setRunId(runId);
        // The description is derived from the id, so run 42 becomes "Execution_42".
        test.setRunDescription("Execution_"+runId);
        test.setTotalTestCases(totalTestCases);
        test.setTotalPassed(passedTestCases);
        test.setTotalFailed(failedTestCases);
        test.setTotalStopped(stoppedTestCases);
        // The skipped count is stored as the not-run total.
        test.setTotalNotRun(skippedTestCases);
        test.setExecutionEndTime(new Timestamp(endTime.getTime()));
        test.setIteration(rerunattempted_counter);
        test.setStatus("Complete");
        staticRestTemplate.put(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "update/run", test);
    }

    public void updateTestCaseDB(int runId, int testCaseId, String status, Date sheetEndDate, String browserName, String browserVersion, String webDriverVersion){
        // Read from JVM system properties on every call, not cached between calls.
        javaVersion = System.getProperty("java.version");
        osName = System.getProperty("os.name");
        osArchitecture = System.getProperty("os.arch");
        this.browserName = browserName;
        this.webDriverVersion = webDriverVersion;
        this.browserVersion = browserVersion;

        TestCasesDBVO tctdbvo=new TestCasesDBVO();
        tctdbvo.setRunId(runId);
        tctdbvo.setTestid(testCaseId);
        tctdbvo.setResult(status);
        tctdbvo.setExecutionEndTime(new Timestamp(sheetEndDate.getTime()));
        tctdbvo.setJavaVersion(javaVersion);
        tctdbvo.setOsName(osName);
        tctdbvo.setOsArchitecture(osArchitecture);
        tctdbvo.setBrowserName(this.browserName);
        tctdbvo.setBrowserVersion(this.browserVersion);
        tctdbvo.setWebDriverVersion(this.webDriverVersion);
        staticRestTemplate.put(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "update/testcase",tctdbvo);
    }

    /**
     * Picks the endpoint from which files are present: neither file sends the step as plain JSON,
     * and a screenshot alone goes to the screenshot endpoint. Any case with an HTML source file
     * goes to screenshot_html. The response is read as a List and discarded.
     */
    public void setTestStepData(TestStepsDBVO tsvo, File screenShotFile, File htmlSourceCodeFile){
        Gson gson = new Gson();
        LinkedMultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
        if (screenShotFile == null && htmlSourceCodeFile == null) {
            // With no files the UUID travels inside the step object; the multipart branches send
            // it as a separate "UUID" part instead.
            tsvo.setUserUUID(ReporterDBImpl.getUserUUID());
            staticRestTemplate.postForObject(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "save/teststep", tsvo, List.class);
        }else if (!(screenShotFile == null) && htmlSourceCodeFile == null) {
            map.add("files", new FileSystemResource(screenShotFile));
            // Multipart requests carry the step as a Gson JSON string, not as an object the
            // template converts.
            map.add("testStep", gson.toJson(tsvo).toString());
            map.add("UUID", ReporterDBImpl.getUserUUID());
            staticRestTemplate.postForObject(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "save/teststep/screenshot", map, List.class);
        }else {
            // Both files share the "files" key; when a screenshot exists it is added before the
            // HTML file.
            if (screenShotFile != null) {
                map.add("files", new FileSystemResource(screenShotFile));
            }
            map.add("files", new FileSystemResource(htmlSourceCodeFile));
            map.add("UUID", ReporterDBImpl.getUserUUID());
            map.add("testStep", gson.toJson(tsvo).toString());
            staticRestTemplate.postForObject(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "save/teststep/screenshot_html", map, List.class);
        }
        map.clear();

    }


    /**
     * This method is for testcase table
     * @param reusableSheetname
     * @param testCaseId
     */
    public void setReusableSheet(String reusableSheetname, int testCaseId){
        // Only the test id and sheet name are set, so the PUT carries no other test case data.
        TestCasesDBVO tctdbvo=new TestCasesDBVO();
        tctdbvo.setTestid(testCaseId);
        tctdbvo.setReusable(reusableSheetname); 
        staticRestTemplate.put(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "update/testcase/reusable",tctdbvo);
    }

    /**
     * This method is to delete TestSteps
     * @param testCaseId
     */
    public void deleteTestSteps(int testCaseId){
        // The {testCaseId} template variable is filled from the argument, so 17 targets
        // ".../delete/testcase/17".
        staticRestTemplate.delete(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "delete/testcase/{testCaseId}",testCaseId);

    }


    /**
     * Checks COMPUTERNAME before HOSTNAME and falls back to "Unknown Computer" when neither
     * environment variable exists.
     */
    private static String getComputerName() {
        Map<String, String> env = System.getenv();
        if (env.containsKey("COMPUTERNAME"))
            return env.get("COMPUTERNAME");
        else if (env.containsKey("HOSTNAME"))
            return env.get("HOSTNAME");
        else
            return "Unknown Computer";
    }
    /**
     * Uses the same update/run endpoint as updateTestRunDB but sends the caller's object as is,
     * setting no fields.
     */
    public static void updateExecutionData(TestRunDBVO testRun) {
        staticRestTemplate.put(UserProperties.DYNAMIC_REPORT + "/Reporting/reports/" + "update/run", testRun);
    }
}
