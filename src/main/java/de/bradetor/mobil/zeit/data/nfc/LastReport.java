/*
 * Plain holder for the most recent report of an employee: report id, report type, project server
 * id and a numeric timestamp. It has no validation or derived values. Every field starts at its
 * default, null for the objects and 0 for the timestamp, until its setter is called.
 */
package de.bradetor.mobil.zeit.data.nfc;

import de.bradetor.mobil.zeit.data.enums.ReportType;

public class LastReport
{
	private String     employeeId;
	private String     lastReportId;
	private ReportType reportType;
	private String     projectServerId;
	private long timestamp;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getLastReportId ()
	{
		return lastReportId;
	}
	public void setLastReportId ( String lastReportId )
	{
		this.lastReportId = lastReportId;
	}
	public String getEmployeeId ()
	{
		return employeeId;
	}
	public void setEmployeeId ( String employeeId )
	{
		this.employeeId = employeeId;
	}
	public ReportType getReportType ()
	{
		return reportType;
	}
	public void setReportType ( ReportType reportType )
	{
		this.reportType = reportType;
	}
	public String getProjectServerId ()
	{
		return projectServerId;
	}
	public void setProjectServerId(String projectServerId) {
		this.projectServerId = projectServerId;
	}
}
