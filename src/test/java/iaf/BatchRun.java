package iaf;

import java.util.Arrays;

import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

/**
 * A command-line run in a process of its own, as iAF_UI.main ("commandLine") and Magix_Server_Version.main
 * ("server") start it past the expiry check: first argument the start, then the options.
 */
public class BatchRun {

	public static void main(String[] args) {
		FileHandler.exportFileFromJarToLocal("/logfile", IAFProperties.WORKING_DIRECTORY, "log4j2.xml");
		iAF_UI.createActionDetailsDirectory();
		String[] options = Arrays.copyOfRange(args, 1, args.length);
		if (args[0].equals("server")) {
			new Magix_Server_Controller().executeBatchFile(options);
		} else {
			iAF_UI.controller = new iAF_Controller();
			iAF_UI.controller.executeBatchFile(options);
		}
		IAFProperties.sysExt(0);
	}
}
