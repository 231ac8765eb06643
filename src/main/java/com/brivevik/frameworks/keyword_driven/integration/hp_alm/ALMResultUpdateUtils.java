/*
 * Records automated test results on an ALM server through its REST API. connectToALM copies
 * connection settings from UserProperties into static fields, logs in through ALMSession and
 * starts a session. It has to run first, because the lookup and update methods build their URLs
 * from the static domain and project fields. updateResultToTestLab resolves a test set id by
 * walking its folder path, finds test ids by name and then a matching test instance. It posts a
 * run entity and returns the new run id, which readXml extracts from the response XML.
 * attachReportToTestLab posts a multipart report to that run, and logout ends the session; every
 * request goes through one shared RestConnector.
 */
package com.brivevik.frameworks.keyword_driven.integration.hp_alm;

import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * *************************************************************************************************************************************
 *           @Purpose   : Class to update test status into HP ALM
 * **************************************************************************************************************************************
 */
public class ALMResultUpdateUtils
{
	//Logger
	private static Logger logger = LogManager.getLogger(ALMResultUpdateUtils.class);
	
	//Declarations
	static ALMSession almObject;
	/**
	 * Shared connector obtained once when the class loads; every lookup, run post and attachment
	 * post in this class sends its request through this same instance.
	 */
	private static RestConnector con    = RestConnector.getInstance	();
	/**
	 * Connection settings filled in by connectToALM; until it runs, domain and proj_name are null,
	 * and string concatenation puts the text "null" into every URL built from them.
	 */
	private static String url;
	private static String proj_name;
	private static String usrName;
	private static String pWord;
	private static String domain;
	
	/**
	 * *************************************************************************************************************************************
     *
     * @Method     : readXml
     * @Parameter  : sub (xml string), tagName
     * @ReturnType : ArrayList
     *             : <String>
     * @Comment    : Method to get xml content as per given tagname
     *             
     * **************************************************************************************************************************************
     */

    public static ArrayList<String> readXml(String sub, String tagName) throws IOException
    {
        logger.debug("55555555555555" + tagName);
        //Variables
        DocumentBuilder docBuilder = null;
        Document doc = null;
        ArrayList<String> content = new ArrayList<String>();

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        InputStream inpStream;
        int indice = 0;
        char symbole = '<';

        // skip anything before the start of the xml content
        while (indice < sub.length() && sub.charAt(indice) != symbole)
            indice++;

        // Parses only from the first '<' onward, so any text the response's toString puts before
        // the XML body is dropped; the rest is encoded as UTF-8 bytes for the parser.
        inpStream = new ByteArrayInputStream(sub.substring(indice, sub.length()).getBytes("UTF-8"));
        try
        {
            // reject DOCTYPE declarations so no external entities are resolved
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            docBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }

        try
        {
            doc = docBuilder.parse(inpStream);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        doc.getDocumentElement().normalize();
        // Only elements named Field are examined, whatever the tagName argument is; tagName is
        // matched against each Field's Name attribute instead.
        NodeList nList = doc.getElementsByTagName("Field");

        // Walks the Field elements in document order, so a response holding several entities gives
        // one entry per entity, e.g. two matching tests give a list of two ids.
        for (int temp = 0; temp < nList.getLength(); temp++)
        {
            Node nNode = nList.item(temp);
            if (nNode.getNodeType() == Node.ELEMENT_NODE)
            {
                Element eElement = (Element) nList.item(temp);
                String nameAttribute = eElement.getAttribute("Name");
                // The match is exact and case-sensitive, so "ID" would not match a field named
                // "id".
                if (nameAttribute.equals(tagName))
                {
                    content.add(eElement.getTextContent());
                }
            }

        }
        // When no Field matches, the result is an empty list rather than null; callers check
        // isEmpty or call get(0).
        return content;
    }

    /**
     * Replaces '&' first so that the ampersands added by &lt; and &gt; are not escaped a second
     * time, e.g. "a<b&c" becomes "a&lt;b&amp;c". Quotes are left alone, which is enough for the
     * element text this value is placed into.
     */
    private static String escapeXml(String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Gets testIds by testName
     * 
     * @param testName
     * @return testIds
     */
    public static ArrayList<String> getTestIdByTestName(String testName) throws Exception
    {
        Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("Accept", "application/xml");
        // Collection URL for tests in the configured domain and project; the filter travels
        // separately as the query string.
        String testURL = con.buildUrl("rest/domains/" + domain + "/projects/" + proj_name + "/tests/");
        logger.debug("@@@@@@@@@@@@@@@@@@@@@ testURL: " + testURL);
        // The query filters tests on the name field; every test returned by the filter contributes
        // one id, and the caller tries them in order.
        Response serverResponse = con.httpGet(testURL, "query={name[" + testName + "]}", requestHeaders);
        String responseStr = serverResponse.toString();
        logger.debug("@@@@@@@@@@@@@@@@@@@@@ test Id details: " + responseStr);        
        ArrayList<String> testIds = readXml(responseStr, "id");

        logger.debug("@@@@@@@@@@@@@@@@@@@@@ test Ids " + testIds.get(0), testIds.size());
        return testIds;
    }

    /**
     * Gets testInstanceId by testSetId and testId
     * 
     * @param testSetId
     * @param testId
     * @return testInstanceId and testConfigId joined by "&"
     */
    public static String getTestInstanceIdByTestSetId(String testSetId, String testId) throws Exception
    {
        logger.debug("############## test set id, test id: " + testSetId, testId);
        Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("Accept", "application/xml");
        // Test instances link a test to a test set; the test set id is sent as cycle-id.
        String testInstanceURL = con.buildUrl("rest/domains/" + domain + "/projects/" + proj_name + "/test-instances/");
        logger.debug("############## testInstanceURL: " + testInstanceURL);
        // The two conditions, joined by ';', must both hold, so only instances of this test inside
        // this test set are returned.
        Response response =
                con.httpGet(testInstanceURL, "query={cycle-id[" + testSetId + "];test-id[" + testId + "]}",
                        requestHeaders);
        logger.debug("############## testInstanceResponse: " + response.toString());

        ArrayList<String> testCycleIds = readXml(response.toString(), "id");
        // Both lists come from the same response, so index 0 of each belongs to the same first
        // instance; any further instances are ignored.
        ArrayList<String> testConfigIds = readXml(response.toString(), "test-config-id");        
        // Packs both ids into one string, e.g. instance 1045 with config 2003 gives "1045&2003",
        // which updateResultToTestLab splits back on '&'; null means this test has no instance in
        // the set.
        return (testCycleIds != null && !testCycleIds.isEmpty()) ? testCycleIds.get(0) + "&" + testConfigIds.get(0)
                : null;
    }

    /**
     * Method to get testSetId from testSetPathName
     * 
     * @param testSetPathName
     * @return testSetId
     */
    public static String getTestSetIdByTestSetName(String testSetPathName) throws Exception
    {
    	String[] testFolder = null;
    	String testSetName = testSetPathName;
    	logger.debug("!!!!!!!!!! test set name: " + testSetName);
    	// A path such as "Root/Sprint1/Smoke" is split into the folders ["Root", "Sprint1"] and
    	// the test set name "Smoke"; a name without '/' skips the folder walk.
    	if(testSetPathName.contains("/"))
    	{
    		String testFolderPath = testSetPathName.substring(0, testSetPathName.lastIndexOf("/"));
    		testSetName = testSetPathName.substring(testSetPathName.lastIndexOf("/")+1);
    		testFolder = testFolderPath.split("/");
    		logger.debug("!!!!!!!!!! test set name: " + testSetName);
    		logger.debug("!!!!!!!!!! testFolder name: " + testFolder[0]);
    	}    	
        Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("Accept", "application/xml");        
        String testURL = con.buildUrl("rest/domains/" + domain + "/projects/" + proj_name + "/test-sets/");
        // "0" is the parent id used for the first folder lookup, and for the test set lookup
        // itself when no folder path was given.
        String parentId = "0";
        Response serverResponse=null;
        logger.debug("1111111111");
        if(testFolder!=null)
        {        	
        	logger.debug("2222222");        	
            String foldURL = con.buildUrl("rest/domains/" + domain + "/projects/" + proj_name + "/test-set-folders/");
            logger.debug("!!!!!!!!!! foldURL: " + foldURL);
            // Descends one level per folder: each folder is looked up by name under the current
            // parentId, and its id becomes the parent for the next folder and finally for the test
            // set.
            for(String folder: testFolder)
            {            	
            	logger.debug("!!!!!!!!!!" + folder);
            	try
                {
            		serverResponse =
                            con.httpGet(foldURL, "query={name[" + folder + "];parent-id[" + parentId + "]}", requestHeaders);
            		String responseStr = serverResponse.toString();
            		logger.debug("responseStr: " + responseStr);                    
                    ArrayList<String> testSetId = readXml(responseStr, "id");
                    parentId = testSetId.get(0);
                    logger.debug("!!!!!!!!!! parentId: " + parentId);
                    
                }
                catch (Exception e)
                {                    
                    e.printStackTrace();
                    // Any failure during the walk returns null, including a folder that is not
                    // found, because get(0) on an empty list throws.
                    return null;
                }
            }
        }
        // Searches for the test set only directly under the last folder resolved, so a set with
        // the same name in another folder is not picked up.
        serverResponse = con.httpGet(testURL, "query={name[" + testSetName + "];parent-id["+parentId+"]}", requestHeaders);
        String responseStr = serverResponse.toString();
        logger.debug("!!!!!!!!!! responseStr_1: " + responseStr);         
        ArrayList<String> testSetId = readXml(responseStr, "id");
        logger.debug("testSetId: " + testSetId);
        return (testSetId != null && !testSetId.isEmpty()) ? testSetId.get(0) : null;
    }

	/**
	 *************************************************************************************************************************************
	 * @Method     : updateResultToTestLab
	 * @Parameter  : String testSetName, String testName, String testExecTime, String execStatus 
	 * @ReturnType : String (run id)
	 * @Comment    : Method to update test status into HP Quality Center
	 *************************************************************************************************************************************
	*/
    public static  String updateResultToTestLab(String testSetName, String testName, String testExecTime, String execStatus)
    {
    	logger.entry(new Object[] { testSetName, testName, testExecTime, execStatus });
        ArrayList<String> runId = null;
        
        try
        {        
        logger.debug("!!!!!!!!!!!!!!!!! test set name: " + testSetName);
        // Lookup order is test set, then tests by name, then the test instance linking the two;
        // each step returns null early with an info message when nothing is found.
        String testSetId = getTestSetIdByTestSetName(testSetName);
        if(testSetId==null)
        {
        	logger.info("No records found to update with testSetName: "+testSetName+". Please verify test mgmt details, incase of valid testSet name");
        	return null;        
        }
        logger.debug("!!!!!!!!!!!!!!!!! testSetId: " + testSetId);
        logger.debug("@@@@@@@@@@@@@@@@@@@@@ test name: " + testName);
        ArrayList<String> testIds = getTestIdByTestName(testName);
        if(testIds==null || testIds.isEmpty())
        {
        	logger.info("No records found to update with testName: "+testName+". Please verify test mgmt details, incase of valid testCase name");
        	return null;        
        }
        logger.debug("@@@@@@@@@@@@@@@@@@@@@ testIds: " + testIds.get(0), testIds.size());
        String testCycleId = null;
        String testConfigId = null;
        String runTestId = null;
        // Tries each test id in turn until one has an instance in the test set; runTestId
        // remembers which test that was, so the run is posted against it.
        for(String testId: testIds)
        {
        	logger.debug("############## test set id, test id: " + testSetId, testId);
            String testInstanceDetails = getTestInstanceIdByTestSetId(testSetId, testId);
            // no test instance for this test id in the test set, try the next one
            if(testInstanceDetails==null)
            	continue;
            String[] instanceIds = testInstanceDetails.split("&");
        	testCycleId = instanceIds[0];
            testConfigId = instanceIds[1];
            runTestId = testId;
        	logger.debug("############## testCycleId, testConfigId: " + testCycleId, testConfigId);            
            if(testCycleId!=null)
            	break;
        }
        
        // Still null here only when no test id had an instance in this test set.
        if(testCycleId==null)
        {
            logger.info("No records found to update with testName: "+testName+" and testSetName : "+testSetName+". Please verify test mgmt details, incase of valid testSet/testCase name");
            return null;        	
        }
        logger.debug("############## testCycleId: " + testCycleId);

        Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("Content-Type", "application/xml");
        requestHeaders.put("Accept", "application/xml");
        String entityUrl = con.buildUrl("rest/domains/" + domain + "/" + "projects/" + proj_name + "/runs");
        logger.debug("$$$$$$$$$$$$$$$$$ entityUrl: " + entityUrl);
        
        // Elements 0 and 1 of this array (date and time) go into the run; the AM/PM marker in
        // element 2 is not used.
        String[] executionDateTime = getExecutionDateTime();        
        logger.debug("$$$$$$$$$$$$$$$$$ Execution status: " + execStatus);
        
        // Any status other than passed or failed, in any letter case, is sent as "Not Completed",
        // e.g. "Skipped" becomes "Not Completed"; passed and failed keep the caller's spelling.
        if(!execStatus.equalsIgnoreCase("passed") && !execStatus.equalsIgnoreCase("failed"))
        {
        	execStatus = "Not Completed";
        }
        
        // The run is tied to the test set through cycle-id, to the test through test-id and to the
        // test instance through testcycl-id. Only the name value goes through escapeXml; every
        // other value is inserted as given.
        String generatedXml =
                "<Entity Type='run'><Fields>" +
                        "<Field Name=\"test-config-id\"><Value>" + testConfigId + "</Value></Field>"  +                        
                        "<Field Name='cycle-id'><Value>"+testSetId+"</Value></Field>" + 
                        "<Field Name='test-id'><Value>"+runTestId+"</Value></Field>" +
                        "<Field Name=\"testcycl-id\"><Value>" + testCycleId + "</Value></Field>" +
                        
                        "<Field Name=\"build-revision\"><Value>1</Value></Field>" +
                        "<Field Name=\"name\"><Value>MAGiXRun_" + escapeXml(testName) + "</Value></Field>" +
                        "<Field Name=\"owner\"><Value>" + UserProperties.QC_USER_NAME + "</Value></Field>" +
                        "<Field Name=\"duration\"><Value>" + testExecTime + "</Value></Field>" +
                        "<Field Name='execution-date'><Value>"+executionDateTime[0].trim()+"</Value></Field>" +
                        "<Field Name='execution-time'><Value>"+executionDateTime[1].trim()+"</Value></Field>" +
                        "<Field Name='subtype-id'><Value>hp.qc.run.external-test</Value></Field>" +
                        "<Field Name='status'><Value>"+execStatus+"</Value></Field>" +                        
                        "</Fields>" +
                        "</Entity>";
        
        logger.debug( " $$$$$$$$$$$$$$$$$ RunReq- generatedXml: " + generatedXml);
        // This pause and the one after the post add about two seconds to every result update.
        Thread.sleep(1000);
        
        // Posts the xml containing the run's details to create the run in HP alm
        Response postResponse = con.httpPost(entityUrl, generatedXml.getBytes(), requestHeaders);
        logger.debug( " $$$$$$$$$$$$$$$$$ postResponse - UpdatetestRUNStatus: " + postResponse.toString());
        logger.debug( " $$$$$$$$$$$$$$$$$ postResponse - newrunID: " + postResponse.getResponseHeaders().get("Location"));
        
        Thread.sleep(1000);
        // The id field of the created run entity in the response is the new run id; the method
        // returns its first entry, which callers pass to attachReportToTestLab.
        runId = readXml(postResponse.toString(), "id");            
        
        if(runId!=null && !runId.isEmpty())
            logger.info("----Test execution status updated to HP ALM successfully---");
            else
            logger.info("----Failed to update Test execution status to HP ALM ---");
            
        logger.debug( " $$$$$$$$$$$$$$$$$ runId: " + runId.get(runId.size()-1));
        }
        
        catch(Exception e)
        {
        	// Any exception from the lookups, the post or the parsing ends here, so callers see
        	// null and no exception; traceExit is skipped on this path.
        	logger.info("Something went wrong while updating test execution status to HP ALM. Cause: "+e.getMessage());
        	return null;
        }
        
        logger.traceExit();
        return (runId != null && !runId.isEmpty()) ? runId.get(0)  : null;
    }

    /**
	 *************************************************************************************************************************************
	 * @Method     : connectToALM
	 * @Parameter  : NIL 
	 * @ReturnType : boolean
	 * @Comment    : Method to connect to HP Quality Center
	 *************************************************************************************************************************************
	 */
	public static boolean connectToALM()
	{
		logger.traceEntry();
		// connect to ALM
		boolean bolConnect;
		try
		{			
			
			// Copies the settings into the static fields that every lookup and the run post use to
			// build their URLs.
			url = UserProperties.QC_URL;
			proj_name = UserProperties.QC_PROJECT_NAME;			
			domain = UserProperties.QC_DOMAIN;
			usrName = UserProperties.QC_USER_NAME;
			pWord = UserProperties.QC_PASSWORD;
			
			//Connection url takes the following arguments: 1. Base URL ex: http://alm.example:8080/qcbin, 2. Domain, 3. Project Name
			almObject = new ALMSession(url, domain, proj_name);
			// A false result returns early, without starting a session and without clearing the
			// stored password.
			bolConnect = almObject.login(usrName, pWord);
			
			if(!bolConnect)
			{
				logger.info("----Connection to HP ALM could not be established---");
				return false;
			}			
			almObject.startSession();
			logger.info("----Connection established to HP ALM successfully---");
			// The password is cleared only after the session has started; a later call to
			// connectToALM reads it again from UserProperties.
			pWord = null;
		} catch (Exception e)
		{
			// Any exception from reading settings, logging in or starting the session lands here
			// and gives false, whatever its actual cause.
			logger.info("Connection to HP ALM could not be established because of wrong url.");
			return false;
		}		
		logger.traceExit();
		return true;
	}
    
	/**
	 * *************************************************************************************************************************************
	 * @Method     : logout
	 * @Parameter  : NIL 
	 * @ReturnType : void
	 * @Comment    : Method to disconnect from HP Quality Center
	 * *************************************************************************************************************************************
	 */
	public static void logout()
	{
		logger.traceEntry();
		try
		{			
			// Exceptions are printed and swallowed, including the one raised when connectToALM
			// never ran and almObject is still null.
			almObject.logout();
			logger.info("----HP ALM Connection closed successfully---");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		logger.traceExit();
	}
	
	/**
	 * *************************************************************************************************************************************
	 * @Method     : getExecutionDateTime
	 * @Parameter  : NIL
	 * @ReturnType : String[]
	 * @Comment    : Method to get local date & time
	 *************************************************************************************************************************************
	*/
	public static String[] getExecutionDateTime()
	{
		// Splitting on spaces gives three parts: "yyyy-MM-dd", "HH:mm:ss" in 24-hour form, and the
		// AM/PM marker. The default time zone and locale are used.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a");
		Date date = new Date();		
		String[] dateTime = dateFormat.format(date).split(" ");		
		return dateTime; 
	}
	
	/**
	 *************************************************************************************************************************************
	 * @Method     : attachReportToTestLab()
	 * @Parameter  : byte[] fileData, String filename, String testRunID
	 * @ReturnType : NIL
	 * @Comment    : Method to attach test results to HP Test Lab. 
	 *************************************************************************************************************************************
	*/
	public static void attachReportToTestLab(byte[] fileData, String filename, String testRunID)
	{
		String boundary = "uploadboundary";
	    String description = "HTML REPORT";
	    String contentType = "text/html";
	    // Template arguments: %1 is the boundary, %2 the form field name, %3 the field value; each
	    // part starts with "--" followed by the boundary.
	    String fieldTemplate = "--%1$s\r\nContent-Disposition: form-data; name=\"%2$s\" \r\n\r\n%3$s\r\n";
        String fileDataPrefixTemplate = "--%1$s\r\nContent-Disposition: form-data; name=\"%2$s\"; filename=\"%3$s\"\r\nContent-Type: %4$s\r\n\r\n";		
		
		try
		{
			// Body order is the filename field, the description field, the file part header, the
			// raw file bytes, then the closing "--uploadboundary--"; the text parts are encoded
			// with the platform's default charset.
			String filenameData = String.format(fieldTemplate, boundary, "filename", filename);
			String descriptionData = String.format(fieldTemplate, boundary, "description", description);
			String fileDataSuffix = "\r\n--" + boundary + "--";
			String fileDataPrefix = String.format(fileDataPrefixTemplate, boundary, "file", filename, contentType);
			
			
			// PREPARE MULTIPART REQUEST DATA FROM FIELDS
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    // METADATA: FILENAME FIELD
		    bytes.write(filenameData.getBytes());
		    // METADATA: DESCRIPTION FIELD (OPTIONAL)
		    bytes.write(descriptionData.getBytes());
		    // METADATA: FILE TYPE AND DATA GO BEFORE FILE BYTES
		    bytes.write(fileDataPrefix.getBytes());
		    // FILE BYTES
		    bytes.write(fileData);
		    // BOUNDARY CLOSING STRING
		    bytes.write(fileDataSuffix.getBytes());
		    bytes.flush();
		    bytes.close();
		    
			// Builds the URL from UserProperties directly rather than from the static fields, so
			// it does not depend on the copies made by connectToALM.
			final String entityUrl = con.buildUrl("rest/domains/" + UserProperties.QC_DOMAIN + "/" + "projects/" +  UserProperties.QC_PROJECT_NAME + "/runs/" + testRunID);
			logger.debug("%%%%%%%%%%%% AttachmententityUrl: " + entityUrl);
			
			// POST MULTIPART REQUEST AND CAPTURE RESPONSE
	         Map<String, String> requestHeaders = new HashMap<String, String>();
	         // The boundary in this header must equal the one written into the body; otherwise the
	         // server cannot split the parts.
	         requestHeaders.put("Content-Type", "multipart/form-data; boundary=" + boundary);
	         Response response = con.httpPost(entityUrl + "/attachments", bytes.toByteArray(), requestHeaders);
	         logger.debug("%%%%%%%%%%%% Attachment response: " + response.toString());
	         
	         // ANY ERROR WILL RESULT IN A NON-201 RESPONSE CODE
	            if (response.getStatusCode() != HttpURLConnection.HTTP_CREATED) {
	                logger.trace("File could not be attached to test case.");
	                throw new Exception(response.toString());
	            }
	         // Reads the first value of the Location header, cast to Iterable, which points at the
	         // new attachment.
	         logger.trace("File is uploaded at location " + ((Iterable<?>) response.getResponseHeaders().get("Location")).iterator().next());
	     
		}
		catch(Exception e)
		{
			// Failures are logged at info level and never propagated, so callers cannot tell from
			// this method whether the attachment was stored.
			logger.info("File could not be attached to test case. " + e.getMessage());
		}
	}
}
