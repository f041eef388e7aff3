/*
 * Keeps the automated reports settings (reports path, FTP path, system URL and SOLRP URL) in one
 * instance shared by the whole process, so a value set through a setter is seen by every later
 * caller of getInstance.
 */
package com.renbelio.HFNReports;

/**
 * A process-wide singleton holding the automated reports settings that Reports reads at startup.
 */
public class AutomatedReports 
{
	/**
	 * Created when the class loads, so getInstance never returns null and no locking is needed to
	 * build it.
	 */
	private static final AutomatedReports cInstance = new AutomatedReports();
	
	public static AutomatedReports getInstance()
	{
		return cInstance;
	}
	
	private String automatedReportsPath;
	public void setAutomatedReportsPath(String automatedReportsPath) 
	{
		this.automatedReportsPath = automatedReportsPath;
	}
	
	private String ftp_path;
	public void setFtp_path(String ftp_path) 
	{
		this.ftp_path = ftp_path;
	}
	
	private String system_url;
	public void setSystem_url(String system_url) 
	{
		this.system_url = system_url;
	}
	
	private String SOLRP_url;
	public void setSOLRP_url(String SOLRP_url) 
	{
		this.SOLRP_url = SOLRP_url;
	}
}
