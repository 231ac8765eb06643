/*
 * Holds visual test counts for one device name: new, passed and unresolved tests, each starting at
 * 0.
 */
package com.brivevik.frameworks.keyword_driven.utils;

public class VisualTesting_Status {
	private String deviceName = null;
	private int noOfNewTest = 0;
	private int noOfPassedTest = 0;
	private int noOfUnresolvedTests = 0;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getNoOfNewTest() {
		return noOfNewTest;
	}

	/**
	 * Setters replace the stored count rather than adding to it, so callers must pass the running
	 * total.
	 */
	public void setNoOfNewTest(int noOfNewTest) {
		this.noOfNewTest = noOfNewTest;
	}

	public int getNoOfPassedTest() {
		return noOfPassedTest;
	}

	public void setNoOfPassedTest(int noOfPassedTest) {
		this.noOfPassedTest = noOfPassedTest;
	}

	public int getNoOfUnresolvedTests() {
		return noOfUnresolvedTests;
	}

	public void setNoOfUnresolvedTests(int noOfUnresolvedTests) {
		this.noOfUnresolvedTests = noOfUnresolvedTests;
	}

}
