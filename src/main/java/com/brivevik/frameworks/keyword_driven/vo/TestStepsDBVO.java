/*
 * Plain data holder: getters return the fields and setters assign them, with no checks; number
 * fields are 0 and object fields null until set.
 */
package com.brivevik.frameworks.keyword_driven.vo;

import java.sql.Timestamp;
import java.util.List;

/**
 * One test step record of a test case, with the files attached to it. No field is validated.
 */
public class TestStepsDBVO {

	/**
	 * Both numbers stay 0 until set, so an unset value reads as 0.
	 */
	private int testCaseId;
	private int testCount;
	/**
	 * Held as text, so step numbers compared as strings put "10" before "2".
	 */
	private String stepNo;
	private String action;
	/**
	 * Free text, like the comments and details below; no value is checked.
	 */
	private String result;
	private String failureCause;
	private String comments;
	private String details;
	private String userUUID;
	/**
	 * Both timestamps are mutable objects kept by reference; each is null until its setter is
	 * called.
	 */
	private Timestamp startTime;
	private Timestamp endTime;
	private List<TestStepAttachmentsDBVO> testStepAttachments;

	public int getTestCaseId() {
		return testCaseId;
	}

	public void setTestCaseId(int testCaseId) {
		this.testCaseId = testCaseId;
	}

	public int getTestCount() {
		return testCount;
	}

	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}

	public String getStepNo() {
		return stepNo;
	}

	public void setStepNo(String stepNo) {
		this.stepNo = stepNo;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getFailureCause() {
		return failureCause;
	}

	public void setFailureCause(String failureCause) {
		this.failureCause = failureCause;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getUserUUID() {
		return userUUID;
	}

	public void setUserUUID(String userUUID) {
		this.userUUID = userUUID;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public List<TestStepAttachmentsDBVO> getTestStepAttachments() {
		// Returns the stored list itself, or null if it was never set, so adding to the returned
		// list changes this record's attachments.
		return testStepAttachments;
	}

	/**
	 * Keeps the caller's list reference. Null until set.
	 */
	public void setTestStepAttachments(List<TestStepAttachmentsDBVO> testStepAttachments) {
		this.testStepAttachments = testStepAttachments;
	}

}
