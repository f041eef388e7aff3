// Stand-in for the connection settings of the shared com.re.common library (not served); the id is not kept.
package com.re.common;

public class DatabaseAccess
{
	final String url;
	final String username;
	final String password;
	final int maxTotal;
	final int maxIdle;
	final int minIdle;
	final long maxWaitMillis;
	final int numTestsPerEvictionRun;
	final long minEvictableIdleTimeMillis;

	public DatabaseAccess(int id, String url, String username, String password, int maxTotal, int maxIdle,
			int minIdle, long maxWaitMillis, int numTestsPerEvictionRun, long minEvictableIdleTimeMillis)
	{
		this.url = url;
		this.username = username;
		this.password = password;
		this.maxTotal = maxTotal;
		this.maxIdle = maxIdle;
		this.minIdle = minIdle;
		this.maxWaitMillis = maxWaitMillis;
		this.numTestsPerEvictionRun = numTestsPerEvictionRun;
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}
}
