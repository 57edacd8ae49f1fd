/*
 * Plain holder for one licence-server reply: setters fill all four fields, and only the status
 * code has a getter for callers to read back.
 */
package com.tms.license_server;

/**
 * The licence server's answer to RegisterLicense: status code (see Constant), its meaning and the
 * licence's start and end dates.
 */
public class Result {
	private int code;
	private String mean;
	private String startDate;
	private String endDate;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMean(String mean) {
		this.mean = mean;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
