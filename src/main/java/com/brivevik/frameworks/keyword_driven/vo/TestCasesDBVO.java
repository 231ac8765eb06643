/*
 * Plain data holder: each private field has one getter that returns it and one setter that assigns
 * it, with no checks, copying or other logic. Number fields are 0 and object fields null until
 * set, and with no equals or hashCode, two records compare only by identity.
 */
package com.brivevik.frameworks.keyword_driven.vo;

import java.sql.Timestamp;

/**
 * One test case record of a run: saved when the sheet starts, updated with its result and the
 * machine details when it ends, and with the reusable sheets it called. No field is validated.
 */
public class TestCasesDBVO {

	/**
	 * Stays 0 until set, so an unset id cannot be told apart from an id set to 0.
	 */
	private int testid;
	private int runId;
	private String testDescription;
	private String sheetName;
	private String projectType;
	/**
	 * Free text: nothing limits it to a fixed set of results.
	 */
	private String result;
	/**
	 * Timestamps are mutable and are stored by reference, so a change to the caller's object shows
	 * through the getter.
	 */
	private Timestamp executionStartTime;
	private Timestamp executionEndTime;
	private String javaVersion;
	private String osName;
	private String osArchitecture;
	private String browserName;
	private String browserVersion;
	private String webDriverVersion;
	/** Comma separated names of the reusable sheets, e.g. "a.csv,b.csv". */
	private String reusable;

	public int getTestid() {
		return testid;
	}

	public void setTestid(int testid) {
		this.testid = testid;
	}

	public int getRunId() {
		return runId;
	}

	public void setRunId(int runId) {
		this.runId = runId;
	}

	public String getTestDescription() {
		return testDescription;
	}

	public void setTestDescription(String testDescription) {
		this.testDescription = testDescription;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Timestamp getExecutionStartTime() {
		return executionStartTime;
	}

	/**
	 * Keeps the given object itself; passing null clears the start time.
	 */
	public void setExecutionStartTime(Timestamp executionStartTime) {
		this.executionStartTime = executionStartTime;
	}

	public Timestamp getExecutionEndTime() {
		return executionEndTime;
	}

	public void setExecutionEndTime(Timestamp executionEndTime) {
		this.executionEndTime = executionEndTime;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsArchitecture() {
		return osArchitecture;
	}

	public void setOsArchitecture(String osArchitecture) {
		this.osArchitecture = osArchitecture;
	}

	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public String getWebDriverVersion() {
		return webDriverVersion;
	}

	public void setWebDriverVersion(String webDriverVersion) {
		this.webDriverVersion = webDriverVersion;
	}

	public String getReusable() {
		return reusable;
	}

	public void setReusable(String reusable) {
		// Stored as given: the comma separated text is neither split nor checked, so a null or
		// empty value is kept as it is.
		this.reusable = reusable;
	}

}
