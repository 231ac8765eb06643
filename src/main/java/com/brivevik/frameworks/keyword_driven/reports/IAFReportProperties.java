/*
 * Holds report-service URLs derived from UserProperties.DYNAMIC_REPORT once, at class
 * initialisation, so later changes to it aren't reflected; REST_TEMPLATE_URL matches DBReports'
 * inline prefix.
 */
package com.brivevik.frameworks.keyword_driven.reports;

import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

/**
 * IAFReportProperties.java
 * 
 * Common URL properties required for the reporting module.
 *
 */

public class IAFReportProperties {

    public static String REPORT_SERVER_URL = UserProperties.DYNAMIC_REPORT;
    public static String AJAX_PROJ_URL = UserProperties.DYNAMIC_REPORT + "/iAFAjaxDemo/";
    public static String REST_TEMPLATE_URL = UserProperties.DYNAMIC_REPORT + "/Reporting/reports/";

}
