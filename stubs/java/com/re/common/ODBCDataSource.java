// Stand-in for the pooled data source of the shared com.re.common library (not served): the pools are
// commons-dbcp2 BasicDataSources, slot 1 the primary and slot 2 the secondary.
package com.re.common;

import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

public class ODBCDataSource
{
	final BasicDataSource[] pools = new BasicDataSource[2];

	public void createDataSource(DatabaseAccess access, int slot)
	{
		BasicDataSource pool = new BasicDataSource();
		pool.setUrl(access.url);
		pool.setUsername(access.username);
		pool.setPassword(access.password);
		pool.setMaxTotal(access.maxTotal);
		pool.setMaxIdle(access.maxIdle);
		pool.setMinIdle(access.minIdle);
		pool.setMaxWaitMillis(access.maxWaitMillis);
		pool.setNumTestsPerEvictionRun(access.numTestsPerEvictionRun);
		pool.setMinEvictableIdleTimeMillis(access.minEvictableIdleTimeMillis);
		pools[slot - 1] = pool;
	}

	public void close() throws SQLException
	{
		for (BasicDataSource pool : pools)
		{
			if (pool != null)
				pool.close();
		}
	}
}
