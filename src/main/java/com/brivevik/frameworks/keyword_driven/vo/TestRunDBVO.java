/*
 * Carries one test run's record: user and machine ids, release, iteration, project, module,
 * framework, status, timing, pass and fail totals, and the list of test case records that belong
 * to it. Every field is set and read through plain accessors with no checks. toString prints all
 * the fields in declaration order.
 */
package com.brivevik.frameworks.keyword_driven.vo;

import java.sql.Timestamp;
import java.util.List;

public class TestRunDBVO {

	private int runId;
	private String runDescription;
	private String userId;
	private String machineId;
	/**
	 * The totals are independent fields. None is derived from testCases or from the others, so a
	 * caller that changes the list must also set totalTestCases, totalPassed, totalFailed,
	 * totalNotRun and totalStopped itself.
	 */
	private int totalTestCases;
	private int totalPassed;
	private int totalFailed;
	private int totalNotRun;
	private int totalStopped;
	/**
	 * The timestamps default to null, while the int fields default to 0, so an unset count cannot
	 * be told apart from a real zero.
	 */
	private Timestamp executionStartTime;
	private Timestamp executionEndTime;
	private String testRelease;
	private int iteration;
	private String userUUID;
	private String projectName;
	private String moduleName;
	private String frameWork;
	private String status;
	/**
	 * duration is a String kept separately, and nothing here computes it from executionStartTime
	 * and executionEndTime.
	 */
	private String duration;
	private List<TestCasesDBVO> testCases;

	public int getRunId() {
		return runId;
	}

	public void setRunId(int runId) {
		this.runId = runId;
	}

	public String getRunDescription() {
		return runDescription;
	}

	public void setRunDescription(String runDescription) {
		this.runDescription = runDescription;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMachineId() {
		return machineId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public int getTotalTestCases() {
		return totalTestCases;
	}

	public void setTotalTestCases(int totalTestCases) {
		this.totalTestCases = totalTestCases;
	}

	public int getTotalPassed() {
		return totalPassed;
	}

	public void setTotalPassed(int totalPassed) {
		this.totalPassed = totalPassed;
	}

	public int getTotalFailed() {
		return totalFailed;
	}

	public void setTotalFailed(int totalFailed) {
		this.totalFailed = totalFailed;
	}

	public int getTotalNotRun() {
		return totalNotRun;
	}

	public void setTotalNotRun(int totalNotRun) {
		this.totalNotRun = totalNotRun;
	}

	public int getTotalStopped() {
		return totalStopped;
	}

	public void setTotalStopped(int totalStopped) {
		this.totalStopped = totalStopped;
	}

	public Timestamp getExecutionStartTime() {
		return executionStartTime;
	}

	/**
	 * Stores the caller's Timestamp object itself, so later changes to that object also change
	 * this record.
	 */
	public void setExecutionStartTime(Timestamp exeutionStartTime) {
		this.executionStartTime = exeutionStartTime;
	}

	public Timestamp getExecutionEndTime() {
		return executionEndTime;
	}

	public void setExecutionEndTime(Timestamp executionEndTime) {
		this.executionEndTime = executionEndTime;
	}

	public String getTestRelease() {
		return testRelease;
	}

	public void setTestRelease(String testRelease) {
		this.testRelease = testRelease;
	}

	public int getIteration() {
		return iteration;
	}

	public void setIteration(int iteration) {
		this.iteration = iteration;
	}

	public String getUserUUID() {
		return userUUID;
	}

	public void setUserUUID(String userUUID) {
		this.userUUID = userUUID;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public List<TestCasesDBVO> getTestCases() {
		return testCases;
	}

	/**
	 * Keeps the given list reference, so items added to it afterward appear in getTestCases and in
	 * toString. Passing null leaves testCases null.
	 */
	public void setTestCases(List<TestCasesDBVO> testCases) {
		this.testCases = testCases;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getFrameWork() {
		return frameWork;
	}

	public void setFrameWork(String frameWork) {
		this.frameWork = frameWork;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Null fields print as the text null. testCases is appended through its own toString, so the
	 * output grows with the list.
	 */
	@Override
	public String toString() {
		return "TestRunDBVO [runId=" + runId
				+ ", runDescription="
				+ runDescription + ", userId=" + userId + ", machineId="
				+ machineId + ", totalTestCases=" + totalTestCases
				+ ", totalPassed=" + totalPassed + ", totalFailed="
				+ totalFailed + ", totalNotRun=" + totalNotRun
				+ ", totalStopped=" + totalStopped + ", executionStartTime="
				+ executionStartTime + ", executionEndTime=" + executionEndTime
				+ ", testRelease=" + testRelease + ", iteration=" + iteration
				+ ", userUUID=" + userUUID + ", projectName=" + projectName
				+ ", moduleName=" + moduleName + ", frameWork=" + frameWork
				+ ", status=" + status + ", duration=" + duration
				+ ", testCases=" + testCases + "]";
	}

}
