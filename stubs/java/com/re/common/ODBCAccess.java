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
		return connect(context.lookup());
	}

	public boolean ConnectToDataSource(ODBCDataSource dataSource)
	{
		return connect(dataSource.pools);
	}

	private boolean connect(DataSource[] sources)
	{
		for (DataSource source : sources)
		{
			if (source == null)
				continue;
			try
			{
				mConnection = source.getConnection();
				return true;
			}
			catch (SQLException e)
			{
				Log5jImp.getInstance().exception(e, "ODBCAccess: connection failed");
			}
		}
		return false;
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
