/*
 * Holds one device or browser setup for visual testing as a mutable bean: an id, a type, a browser
 * or device name, the viewport size, the orientation and a baseline environment name. Each value
 * is read and written through a plain getter and setter pair with no checks.
 */
package com.brivevik.frameworks.keyword_driven.utils;

public class VisualTesting_DeviceInfo {
	
	/**
	 * Strings start as null and the viewport sizes as 0 until a setter runs, so readers must
	 * handle unset values.
	 */
	private String Unique_ID = null;
	private String deviceType = null;
	private String browser_DeviceName =null;
	private int viewPort_Width = 0;
	private int viewPort_Height = 0;
	private String device_Orientation = null;
	private String baseLineEnvName = null;
	
	public String getUnique_ID() {
		return Unique_ID;
	}
	/**
	 * The parameter differs from the field only in case, so plain assignment works without this.
	 */
	public void setUnique_ID(String unique_ID) {
		Unique_ID = unique_ID;
	}
	public String getBrowser_DeviceName() {
		return browser_DeviceName;
	}
	public void setBrowser_DeviceName(String browser_DeviceName) {
		this.browser_DeviceName = browser_DeviceName;
	}
	public int getViewPort_Width() {
		return viewPort_Width;
	}
	public void setViewPort_Width(int viewPort_Width) {
		this.viewPort_Width = viewPort_Width;
	}
	public int getViewPort_Height() {
		return viewPort_Height;
	}
	public void setViewPort_Height(int viewPort_Height) {
		this.viewPort_Height = viewPort_Height;
	}
	public String getDevice_Orientation() {
		return device_Orientation;
	}
	public void setDevice_Orientation(String device_Orientation) {
		this.device_Orientation = device_Orientation;
	}
	public String getBaseLineEnvName() {
		return baseLineEnvName;
	}
	public void setBaseLineEnvName(String baseLineEnvName) {
		this.baseLineEnvName = baseLineEnvName;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	
	
}
