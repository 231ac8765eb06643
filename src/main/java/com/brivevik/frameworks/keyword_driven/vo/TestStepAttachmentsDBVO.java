package com.brivevik.frameworks.keyword_driven.vo;

/**
 * One file attached to a test step: its name and the server folder it is uploaded to.
 */
public class TestStepAttachmentsDBVO {

	private String fileName;
	private String filePath;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
