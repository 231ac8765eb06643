package com.brivevik.frameworks.keyword_driven.utils;

/**
 * Element type of UserProperties.ListOfFileNameswithApplitoolsUrls.
 */
public class ApplitoolsStatus {
}
