// Stand-in for the JDBC access class of the shared com.re.common library (not served): one connection,
// taken from the primary DataSource or else the secondary, and one prepared statement at a time.
package com.re.common;

import com.re.common.logger.Log5jImp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class ODBCAccess
{
	private Connection mConnection;
	private PreparedStatement mStatement;

	public boolean ConnectToContext(ODBCContext context)
	{
		for (String name : context.names)
		{
			if (connect(context.lookup(name)))
				return true;
		}
		return false;
	}

	public boolean ConnectToDataSource(ODBCDataSource dataSource)
	{
		for (DataSource pool : dataSource.pools)
		{
			if (connect(pool))
				return true;
		}
		return false;
	}

	private boolean connect(DataSource source)
	{
		if (source == null)
			return false;
		try
		{
			mConnection = source.getConnection();
			return true;
		}
		catch (SQLException e)
		{
			Log5jImp.getInstance().exception(e, "ODBCAccess: connection failed");
			return false;
		}
	}

	public void CreatePrepareStatement(String query) throws SQLException
	{
		mStatement = mConnection.prepareStatement(query);
	}

	public void SetField(int index, String value) throws SQLException
	{
		mStatement.setString(index, value);
	}

	public void SetField(int index, int value) throws SQLException
	{
		mStatement.setInt(index, value);
	}

	public ResultSet Select() throws SQLException
	{
		return mStatement.executeQuery();
	}

	public void Disconnect()
	{
		try
		{
			if (mConnection != null)
				mConnection.close();
		}
		catch (SQLException e)
		{
			Log5jImp.getInstance().exception(e, "ODBCAccess: disconnect failed");
		}
		mConnection = null;
		mStatement = null;
	}
}
