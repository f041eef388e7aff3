// Stand-in for the JNDI data source pair of the shared com.re.common library (not served).
package com.re.common;

import com.re.common.logger.Log5jImp;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ODBCContext
{
	private final String[] names;

	public ODBCContext(String primaryName, String secondaryName)
	{
		names = new String[] {primaryName, secondaryName};
	}

	/** The primary DataSource, then the secondary; a name that is not bound is left null. */
	DataSource[] lookup()
	{
		DataSource[] found = new DataSource[names.length];
		for (int i = 0; i < names.length; i++)
		{
			try
			{
				found[i] = (DataSource) new InitialContext().lookup(names[i]);
			}
			catch (NamingException e)
			{
				Log5jImp.getInstance().exception(e, "ODBCContext: no DataSource %s", names[i]);
			}
		}
		return found;
	}
}
