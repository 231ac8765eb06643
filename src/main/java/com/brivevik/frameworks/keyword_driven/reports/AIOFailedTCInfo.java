package com.brivevik.frameworks.keyword_driven.reports;

/**
 * Holds one failed test case row. Each field stays null until its setter is called.
 */
public class AIOFailedTCInfo {

	/**
	 * This class represents information of failed test cases,
	 * which include Sr No, Test Case Name, and Error Message
	 */
	
	private String srNo;
	private String testCaseName;
	private String errorMessageInfo;
	
	public String getSrNo() {
		return srNo;
	}
	public void setSrNo(String srNo) {
		this.srNo = srNo;
	}
	public String getTestCaseName() {
		return testCaseName;
	}
	public void setTestCaseName(String testCaseName) {
		this.testCaseName = testCaseName;
	}
	public String getErrorMessageInfo() {
		return errorMessageInfo;
	}
	public void setErrorMessageInfo(String errorMessageInfo) {
		this.errorMessageInfo = errorMessageInfo;
	}
	
}
