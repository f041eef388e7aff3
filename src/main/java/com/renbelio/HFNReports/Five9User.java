package com.renbelio.HFNReports;

/**
 * A user whose credentials were verified, kept by Five9Users with the time of the check in seconds.
 */
public class Five9User 
{
	private String tenantName;
	private String username;
	private String token;
	private long tokenTime;
	
	public Five9User(String tenantName, String username, String token)
	{
		this.tenantName = tenantName;
		this.username = username;
		this.token = token;
		this.tokenTime = System.currentTimeMillis()/1000;
	}
	
	public long getTokenTime() 
	{
		return tokenTime;
	}
	
	public boolean authorize(String token)
	{
		return this.token.equals(token);
	}
}
