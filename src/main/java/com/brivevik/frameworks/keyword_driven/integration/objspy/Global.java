/*
 * Holds shared constants for the object spy: the application directory, the platform file
 * separator, and the supported locator strategies and browsers.
 */
package com.brivevik.frameworks.keyword_driven.integration.objspy;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import java.io.File;

public class Global {
	public static final String APP_PATH = IAFProperties.USER_DIR;
	public static final String FILE_SEPARATOR = File.separator;
	public enum LOCATOR {
			className,    cssLocator,    ID,    linkText,    name,    partialLinkText,    xpath;
	}
	public enum BROWSER {
			IE,    Firefox,    Chrome;
	}
}
