/*
 * Entry point for batch runs. It records the jar name and folder as system properties, then copies
 * the ESAPI property files and a fresh log4j2.xml out of the jar into the working folder and
 * creates the action details folder. It then requires at least two arguments and checks the days
 * left before a fixed end date. If days remain, it passes all arguments to
 * Magix_Server_Controller. IAFProperties.sysExt(0) follows unless the controller's quality gate
 * already exited.
 */
package iaf;

import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Magix_Server_Version {
	


	public static String jarDir;
	public static Magix_Server_Controller controller;
	private static Logger logger = LogManager.getLogger(iAF_UI.class);
	static Calendar endDate = null;

	public static void main(String[] args) throws FileNotFoundException, URISyntaxException  {
		logger.traceEntry();

		CodeSource codeSource = Magix_Server_Version.class.getProtectionDomain().getCodeSource();

		// The code location's parent folder becomes jarDir and the "iaf.working.dir" property,
		// both set before any file is exported.
		File jarFile = new File(codeSource.getLocation().toURI().getPath());
		String jarFileName = iAF_UI.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
		System.setProperty("iaf.working.jarFileName",
				jarFileName.substring(jarFileName.lastIndexOf("/") + 1, jarFileName.length()));
		jarDir = jarFile.getParentFile().getPath();
		System.setProperty("iaf.working.dir", jarDir);

		FileHandler.exportFileFromJarToLocal("/esapi_Files", IAFProperties.WORKING_DIRECTORY,
				"ESAPI.properties");

		FileHandler.exportFileFromJarToLocal("/esapi_Files", IAFProperties.WORKING_DIRECTORY,
				"validation.properties");
		
		getLog4j2File();
		iAF_UI.createActionDetailsDirectory();

		// Fewer than two arguments exits with 1 before any option is parsed; "-testcase a.csv" is
		// already two.
		if (args.length < 2) {
			logger.debug("Invalid command");
			System.out.println("Invalid command");
			System.exit(1);
		}

		// if license is expired , then don't allow to execute the test cases
		else {
			long days = validateLicenseForBatchExec();
			// Only a positive day count runs the tests; zero or negative logs an error, then the
			// exit below still happens.
			if (days > 0) {
				controller = new Magix_Server_Controller();
				controller.executeBatchFile(args);
			} else {
				logger.error("Please upgrade to latest version of MAGiX to continue");
			}
			IAFProperties.sysExt(0);
			
		}		

		logger.traceExit();

	}

	/**
	 * Only year, month and day are set, so the end date keeps the current time of day. Integer
	 * division truncates, so 36 hours left gives 1 day and 20 hours left gives 0.
	 */
	public static long calculateDiffInDays()
	{
		endDate = Calendar.getInstance();
		endDate.set(Calendar.YEAR, 2024);
		endDate.set(Calendar.MONTH, 4);
		endDate.set(Calendar.DAY_OF_MONTH, 31);
		
			
		long miliSecondForDate1 = endDate.getTimeInMillis();
		long miliSecondForDate2 = Calendar.getInstance().getTimeInMillis();
		long diffInDays = (miliSecondForDate1 - miliSecondForDate2) / (24 * 60 * 60 * 1000);	
		
		return diffInDays;
		
	}

	
	private static long validateLicenseForBatchExec() {		
		
		long diff=calculateDiffInDays();
		// Warns for 0 to 14 days left; at 0 the warning shows but the caller refuses the run.
		if ((diff < 15 && diff >=0)) {
			logger.warn("\n**************************************\n\n"
					+ " ATTENTION: This version of MAGiX Expires on " +endDate.getTime()+ "."
					+ " Please upgrade to new version. \n\n**************************************\n\n");
	}
		return diff;
		
	}

	// On each execution, delete the old log4j2.xml file and copy a new one from the jar
	private static void getLog4j2File() {

		File log4JFile = new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml");
		if (log4JFile.exists()) {
			log4JFile.delete();
		}
		// Exports only when the file is gone, so if the delete fails the old file stays in place.
		if (!log4JFile.exists()) {
			FileHandler.exportFileFromJarToLocal("/logfile", IAFProperties.WORKING_DIRECTORY, "log4j2.xml");
		}
	}

}
