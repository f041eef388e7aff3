// Stand-in for the JNDI data source pair of the shared com.re.common library (not served).
package com.re.common;

import com.re.common.logger.Log5jImp;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ODBCContext
{
	final String[] names;

	public ODBCContext(String primaryName, String secondaryName)
	{
		names = new String[] {primaryName, secondaryName};
	}

	/** The DataSource bound to a name, or null when none is. */
	DataSource lookup(String name)
	{
		try
		{
			return (DataSource) new InitialContext().lookup(name);
		}
		catch (NamingException e)
		{
			Log5jImp.getInstance().exception(e, "ODBCContext: no DataSource %s", name);
			return null;
		}
	}
}
