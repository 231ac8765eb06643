package iaf;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.brivevik.frameworks.keyword_driven.SpawnThreads;
import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.ui.control.InformationDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class iAF_Controller extends BaseEventHandler
{
	
	private static Logger logger = LogManager.getLogger(iAF_Controller.class);
	public  List<String> list = null;
	public static boolean isBatchExecution = false;
	
	public static Set<String> selectedSheets = new LinkedHashSet<>();
	
	
	
	/**
	 * 
	 * Get the Batch file Name, asking again while a file with that name already exists
	 * 
	 * @param TestCaseTaggingFlag
	 * @return the batch file name with the extension for the current OS, or null
	 */
	private String getBatchFileName(Boolean TestCaseTaggingFlag)
	{
		logger.traceEntry();
		String response = null;
		boolean isExist = true;
		while(isExist)
		{
			Batch_File_and_Schedule_Task_for_IAF batchDialog = new Batch_File_and_Schedule_Task_for_IAF(this);
			response = batchDialog.showAlertAndWait("Batch File Name:","/iAF2.1_Core/src/iaf/resources/32/bat.png", TestCaseTaggingFlag);
			isExist = false;
			if(response!=null)
			{
				response = response.trim();
				
				if(IAFProperties.OS_NAME.equalsIgnoreCase("Linux"))
				{
					if(!response.endsWith(".sh"))
						response = response + ".sh";
				}
				else if(IAFProperties.OS_NAME.contains("Win"))
				{
					if(!response.endsWith(".bat"))
						response = response + ".bat";
				}
				else
				{
					logger.trace("Default: Genearting Batch file for Window OS.");
					if(!response.endsWith(".bat"))
						response = response + ".bat";
				}
				isExist = checkFileExists(response);
				if (isExist)
				{
					InformationDialog msgDialog = new InformationDialog();
					msgDialog.showAlertAndWait("File with given name already exists. Please choose another name.", "/iaf/resources/information1.png");
				}
			}
		}
		logger.traceExit();
		return response;
	}
	
	private boolean checkFileExists(String fileName)
	{
		logger.traceEntry(fileName);
		File f = new File(IAFProperties.WORKING_DIRECTORY+IAFProperties.FILE_SEPARATOR
							+IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR
							+"CommandlineFiles"+IAFProperties.FILE_SEPARATOR+fileName);
		logger.trace("Exit from checkFileExists()");
		if(f.exists())
			return true;
		else
			return false;
	}
	
	/**
	 * Rewrites src into dest without quote characters, so a field containing a comma is read back
	 * as several columns. I/O errors are printed, not thrown.
	 */
	public void copyFilestoDest(File src, File dest)
	{
		try
			{
				List<String[]> dataList = new ArrayList<String[]> ();
				
				String[] data;
			    Reader reader = Files.newBufferedReader(Paths.get(src.getPath()));
			    CSVWriter writer = new CSVWriter(new FileWriter(dest),
			            ',',CSVWriter.NO_QUOTE_CHARACTER);
			            
			    CSVReader csvReader = new CSVReader(reader);
			    
			    while ((data = csvReader.readNext()) != null) 
			    {
			        // Single-column lines are skipped
			        if (data.length != 1)
			        {
			        	dataList.add(data);
			        }
			    }
			    writer.writeAll(dataList);
			    //Closing the Reader and writer
			    csvReader.close();
			    writer.close();
			}
			  	catch (IOException e)
			  	{
			  		  e.printStackTrace();
			  	}
	}
	
	
	/**
	 * 
	 * Run the test cases given on the command line and log the execution summary
	 * 
	 * @param arguments
	 */
	void executeBatchFile(String[] arguments) 
	{		
		logger.traceEntry();
		// Static flag, so it stays set for the rest of the process.
		isBatchExecution = true;
    	Options options = new Options();
    	options.addOption("testsuite",true,"Test Suite");
    	options.addOption("testcase",true,"test cases from TestCases folder");
    	options.addOption("p",false,"parallel execution");
        options.addOption("e",true,"env file");
        options.addOption("u",true,"Path for test artefacts ");
        options.addOption("defBrowser",true,"Default Browser");
        options.addOption("defEnvironment",true,"Default Environment");
        options.addOption("headless",false,"headless");
    	
    	options.addOption("ReportsDestination",true,"ReportsDestination");
    	options.addOption("PassPercentage",true,"passpercentage");
    	options.addOption("TestCaseTags",true,"TestCaseTags");
            
    	String[] testsuite = null;
		String[] testcase = null;
		String sheetFormatTestCase = null;
		String sheetFormatTestSuite = null;
		
		boolean isParallelExe = false;
		String envfilename = null;
		CommandLine line = null;
		CommandLineParser parser = new GnuParser();
		String passPercentage = null;
		String defBrowser = null; 
		String defEnvironment = null;
		String testcaseTag = null;
		String reportsDest = null;
        try
        {
            // parse the command line arguments  
            line = parser.parse( options, arguments );    
            if(line!=null)
            {
            	if(line.hasOption("testsuite"))
            	{
            		testsuite = line.getOptionValues("testsuite");
            	}
            	if(line.hasOption("testcase"))
            	{
            		testcase = line.getOptionValues("testcase");
            	}
            	
            	if(line.hasOption("e"))
            	{
            		envfilename = line.getOptionValue("e");
            		UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = envfilename;
            	}
            	
            	if(line.hasOption("p"))
            	{
            		isParallelExe = true;
            	}   
            	if(line.hasOption("TestCaseTags"))
            	{
            		testcaseTag = line.getOptionValue("TestCaseTags");
            		// A tag query replaces any -testcase value parsed above.
            		testcase = getTestCasesTagsFromTestCase(testcaseTag);
            	}
            	
            	System.out.println( line.toString());
            	
            	
            	if(line.hasOption("PassPercentage"))
            	{
            		passPercentage = line.getOptionValue("PassPercentage");
            		UserProperties.CICD_EXPECTED_PASS_PERCENTAGE = passPercentage;
            		
            	}    
            	
            	 if(line.hasOption("defBrowser"))
                 {
            		 defBrowser = line.getOptionValue("defBrowser");
            		 UserProperties.DEFAULT_BROWSER = defBrowser;
                 } 
            	
            	if(line.hasOption("defEnvironment"))
             	{
            		defEnvironment = line.getOptionValue("defEnvironment");
            		UserProperties.ENVIRONMENT_DETAILS = defEnvironment;

             	} 
            	if(line.hasOption("ReportsDestination"))
            	{
            		reportsDest = line.getOptionValue("ReportsDestination");
            		UserProperties.BAT_LOCAL_DB_DETAILS = reportsDest;
            		
            		logger.info("UserProperties.LOCAL_DB_DETAILS ............."+reportsDest);
            	}
            	
            	if(line.hasOption("headless"))
                {
            		UserProperties.headLessStatus = "yes";
                } 
            	
            	// Handled after -e, so the EnvironmentDetails.properties path under this folder
            	// overrides a file given with -e.
            	if(line.hasOption("u"))
            	{
            		String path[] = line.getOptionValues("u");
            		
            		UserProperties.readKeywordDrivenPropertiesFile(path[0]);
            		UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = path[0]+IAFProperties.FILE_SEPARATOR+"EnvironmentDetails.properties";
            		
            	}
            }
            if(testsuite!=null && testsuite.length > 0)
            {
            	// Only the first -testsuite value is used; it is a comma-separated list of folder
            	// names under the test cases folder.
            	sheetFormatTestSuite = testsuite[0];
            	String[] folderNames = sheetFormatTestSuite.split(",");
            	
            	for (int i = 0; i < folderNames.length; i++) 
            	{
					File folder = new File(UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + IAFProperties.TESTCASES_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + folderNames[i]);
					listFilesForFolder(folder);
				}
            	
            }
            if(testcase!=null && testcase.length > 0) 
            {
            	sheetFormatTestCase = testcase[0];
            	String testcases[] = sheetFormatTestCase.split(",");
            	for (int i = 0; i < testcases.length; i++) 
            	{
            		if (!testcases[i].trim().isEmpty())
                    {
                    	// selectedSheets is a static ordered set, so repeated names run once and
                    	// entries persist across calls in the same process.
                    	selectedSheets.add(testcases[i].trim());
                    }
				}
            	
            }
            
            if(!selectedSheets.isEmpty())
            {
            	SpawnThreads start = new SpawnThreads();
            	start.startExecution(selectedSheets,isParallelExe,UUID.randomUUID().toString());
            }
            else
            {
            	logger.info("");
            	logger.info("No Testcases selected for the selected Tag {}",testcaseTag);

            }
            
        }    
        catch( Exception exp )
        {
        	logger.error("Exception occured while parsing:: "+exp.getMessage());
        }
        
        logger.info(" ");
        
        logger.info("Execution Summary");
        logger.info("------------------------------"+"\n");
        for (Map.Entry<String, String> testcase_status : HtmlReporter.map_Of_TestCases_Status_BAT.entrySet())
        {
        	logger.info(testcase_status.getKey()+" - "+testcase_status.getValue());
        }
        
        logger.info(" ");
        
        logger.info(" ");

		logger.info("Total Testcases :" + HtmlReporter.total_TestCases_BAT);
		logger.info("Total Passed :"+ HtmlReporter.total_passed_BAT);
		logger.info("Total Failed :"+ HtmlReporter.total_Failed_BAT);
		logger.info("Total Skipped :"+ HtmlReporter.total_skipped_BAT);
		logger.info("Total Stopped :"+ HtmlReporter.total_stopped_BAT);
        
        logger.info(" ");
        
		// The process exits only when a pass percentage was given, which must be integer text.
		// Meeting the gate exits 0; missing it exits 1, or 0 when running on Azure DevOps.
		if(passPercentage!=null)
		{
			if(UserProperties.CICD_ACTUAL_PASS_PERCENTAGE>=Integer.parseInt(passPercentage))
	    	{
				logger.info("Quality Gate: "+Integer.parseInt(passPercentage));
				logger.info("Actual Pass percentage: "+UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);
				logger.info("\n ------------------------------"+ "\n \n Test Automation Quality Gate is met \n \n "+ "------------------------------ \n ");
				System.exit(0);
	    	}
			else
			{
				logger.info("Quality Gate: "+Integer.parseInt(passPercentage));
				logger.info("Actual Pass percentage: "+UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);
				logger.info("\n"+ "------------------------------"+ "\n \n Test Automation Quality Gate is not met \n \n "+ "------------------------------ \n ");
				
				if(!UserProperties.EXECUTE_ON_AZURE_DEVOPS)
					System.exit(1);
				else
					System.exit(0);
			}
		}
                
	}
	
	/**
	 * Expands an "&"-joined tag string into each single tag, each ordered pair and the whole
	 * string, kept in first-seen order. "a&b&c" gives a, b, c, a&b, a&c, b&c, a&b&c; for four or
	 * more tags only singles, pairs and the full set are produced.
	 */
	public Set<String> getAllCombinationsOfTags(String tags)
	{
		Set<String> resultListOfTags = new LinkedHashSet<>();
		
		if(tags.contains("&"))
		{
			String allCombonations = "";
			List<String> firstList = new ArrayList<>();
			List<String> secondList = new ArrayList<>();
			for (String tag : tags.split("&")) 
			{
				firstList.add(tag);
				secondList.add(tag);
				
				allCombonations = allCombonations+"&"+tag;
				
				resultListOfTags.add(tag);
     		}
			
			List<String> intermediateList = new ArrayList<>();
			for (int i = 0; i < firstList.size(); i++)
			{
				for (int j = i+1; j < secondList.size(); j++) 
				{
					intermediateList.add(firstList.get(i) + "&"+secondList.get(j));
				}
           	}
			resultListOfTags.addAll(intermediateList);
			
			// The string was built as "&a&b&c", so dropping the first character removes the
			// leading separator. For two tags the result equals the single pair, and the set keeps
			// one copy.
			allCombonations = allCombonations.trim().substring(1);
			resultListOfTags.add(allCombonations.trim());
			
			firstList= null;
			secondList= null;
			intermediateList=null;
			allCombonations=null;
			return resultListOfTags;
			
     	}
		else
		{
			resultListOfTags.add(tags);
			return resultListOfTags;
			
		}
	}
	
	List<String> listOfTestcases = new LinkedList<>();
	/**
	 * Returns a one-element array holding matching test cases as one comma-separated string, the
	 * same shape as a -testcase value, so the caller can split it on "," and trim each part.
	 */
	private String[] getTestCasesTagsFromTestCase(String TagName)
	{
		Map<String, String> mapOfTestCasesAndTags = new LinkedHashMap<>();
		
		listOfTestcases.clear();
		getTestCasesFromTestCasesFolder(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER));
		String[] testCaseArray = null;
		testCaseArray = new String[listOfTestcases.size()];
		
		String basePath = IAFProperties.PATH_TO_TESTCASES_FOLDER;
		
		List<String> listOfTags = new ArrayList<>();
		
		// Parts of an "&" tag list are alternatives here: a test case matches when its tag cell
		// contains any one of them, compared lowercase as substrings.
		if(TagName.contains("&"))
		{
			for (String tag : TagName.split("&")) 
			{
				listOfTags.add(tag.toLowerCase());
     		}
     	}
		else
		{
			listOfTags.add(TagName.toLowerCase());
     	}
           
		CSVReader csvReader = null;
		for (int i = 0; i < listOfTestcases.size(); i++)
		{
			
			try 
			{
			        csvReader = new CSVReader(new FileReader(basePath + IAFProperties.FILE_SEPARATOR + listOfTestcases.get(i)));
			        String[] row =null;
			        // Only the first row is read; tags count only when column 1 of that row is
			        // "setTags", with the tag text in column 3.
			        if ((row = csvReader.readNext()) != null) 
			        {
			        	if (row[1].equalsIgnoreCase("setTags"))
			        	{
			        		mapOfTestCasesAndTags.put(listOfTestcases.get(i),row[3]);
			        		
			        		 for(String tag: listOfTags)
					          {
					        	 if(row[3].toLowerCase().contains(tag))
					        	 {
					        		 // Splits the relative path at the last backslash:
					        		 // "Login\TC1.csv" becomes "TC1.csv[Login]".
					        		 String TestcaseName = listOfTestcases.get(i).substring(listOfTestcases.get(i).lastIndexOf("\\")+1);
					        		 String TestCasePath = listOfTestcases.get(i).substring(0, listOfTestcases.get(i).lastIndexOf("\\"));
						        	  // Stored by test case index, so entries that do not match
						        	  // stay null and are dropped below.
						        	  testCaseArray[i] = TestcaseName+"["+TestCasePath+"]";
						        	  break;
					        	 }
					          }
			        	}
			        }
			    	csvReader.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		 }// end of for
		
		List<String> list = new ArrayList<String>();
		for(String str : testCaseArray) 
		{
		    if(str != null && str.length() > 0) 
		    {
		        list.add(str);
		    }
		}
		// Arrays.toString gives "[x, y]"; stripping the brackets leaves "x, y". With no matches
		// this is an empty string, which the caller's empty check filters out.
		String val = Arrays.toString(list.toArray(new String[list.size()]));
		val = val.substring(1,val.length()-1);
		String[] arrayOfTestCases = new String[1];
		arrayOfTestCases[0] = val;
		return arrayOfTestCases;
	}
	
	
	
	/**
	 * 
	 * Get all the Testcases inside the TestCases Folder
	 * 
	 * @param dir
	 */
	private void getTestCasesFromTestCasesFolder(File dir)
    {
		try 
		{
			for (File file : dir.listFiles()) 
			{	
			    if (file.isDirectory()) 
				{
		        	getTestCasesFromTestCasesFolder(file);
		        }
			    else
			    {
				     	String testCasefilePath = file.getCanonicalPath();
						testCasefilePath = testCasefilePath.substring(testCasefilePath.indexOf(IAFProperties.TESTCASES_FOLDER_NAME)+IAFProperties.TESTCASES_FOLDER_NAME.length()+1);
						listOfTestcases.add(testCasefilePath);
			    	
			     }
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
    }
	
	
	/**
	 * 
	 * Write the data into a File
	 * 
	 * @param mapOfTestCasesWithTags
	 */
	private void writeToTestCaseTaggingFile(Map<String, String> mapOfTestCasesWithTags)
	{
		logger.traceEntry();
		
		final String TESTCASE_TAGGING_FILENAME = "TestCaseTagging.xlsx";
		String testCaseTaggingFilePath = IAFProperties.PATH_TO_TEST_ARTEFACTS+IAFProperties.FILE_SEPARATOR+TESTCASE_TAGGING_FILENAME;
		File destFile = new File(testCaseTaggingFilePath);
 		if(destFile.exists())
		{
			destFile.delete();
		}
		try {
			destFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Workbook workbook = new XSSFWorkbook();
		Sheet newsheet = workbook.createSheet("Sheet1");
		
		org.apache.poi.ss.usermodel.Row row = newsheet.createRow(0);
		row.createCell(0).setCellValue("TestCasePath");
        row.createCell(1).setCellValue("TagNames");				
		
        int rowNo = 1;
		for(Map.Entry<String, String> m : mapOfTestCasesWithTags.entrySet())
		{
			org.apache.poi.ss.usermodel.Row row1 = newsheet.createRow(rowNo);
			row1.createCell(0).setCellValue(m.getKey());
	            row1.createCell(1).setCellValue(m.getValue());
			
	            rowNo++;
		}
		
        try (FileOutputStream outputStream = new FileOutputStream(destFile))
        {
        	workbook.write(outputStream);
	    } 
        catch (Exception e)
        {
	    	System.out.println(e.getMessage());
	    }
        finally
        {
        	try 
        	{
        		workbook.close();
        	} 
        	catch (IOException e) 
        	{
        		e.printStackTrace();
        	}
        }
		
	}
	
	/**
	 * Rebuilds the tagging workbook from every test case file. Cases whose first row has no
	 * setTags get an empty tag, so all found cases are listed; if none are found, no file is
	 * written.
	 */
	private void updateTestCaseTagsFromTestCases()
	{
		logger.traceEntry();
		listOfTestcases.clear();
		
		String basePath = IAFProperties.PATH_TO_TESTCASES_FOLDER;
		Map<String, String> mapOfTestCasesAndTags = new LinkedHashMap<>();
		getTestCasesFromTestCasesFolder(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER));
		
		CSVReader csvReader = null;
		for (int i = 0; i < listOfTestcases.size(); i++)
		{
			
			try 
			{
			    csvReader = new CSVReader(new FileReader(basePath + IAFProperties.FILE_SEPARATOR + listOfTestcases.get(i)));
		        String[] row =null;
		        if ((row = csvReader.readNext()) != null) 
		        {
		        	if (row.length > 2 && row[1].equalsIgnoreCase("setTags"))
		        	{
		        		mapOfTestCasesAndTags.put(listOfTestcases.get(i),row[3]);
		        	} 
		        	else
		        	{
		        		mapOfTestCasesAndTags.put(listOfTestcases.get(i),"");	
		        	}
		        }
		        csvReader.close();
		    	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		 }
		
		if (!mapOfTestCasesAndTags.isEmpty())
		{
			writeToTestCaseTaggingFile(mapOfTestCasesAndTags);
		}
		
	}
	

}
