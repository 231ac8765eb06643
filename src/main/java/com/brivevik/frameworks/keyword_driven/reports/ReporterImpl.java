package com.brivevik.frameworks.keyword_driven.reports;

/**
 * The local HTML reporter under the name the engine and SpawnThreads use; see HtmlReporter.
 */
public class ReporterImpl extends HtmlReporter {
}
