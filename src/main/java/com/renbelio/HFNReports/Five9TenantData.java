/*
 * Holds one tenant's database location and credentials, and answers two authorization questions
 * against that tenant's database. The constructor stores the fields and then calls
 * createDataSourcePool, so every instance has a pool from creation on; whoever creates the
 * instance closes that pool through odbcDataSource. authorizeAgent and authorizeReports follow the
 * same steps: load the MySQL driver class, open an ODBCAccess connection from the pool, run one
 * parameterized COUNT query, turn the count into a boolean and disconnect in finally. Any failure
 * along the way gives false rather than an exception.
 */
package com.renbelio.HFNReports;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

public class Five9TenantData 
{
	private Long domainId;
	private Long accountId;
	private String dbName;
	private String dbHostName;
	private int dbPort;
	private String username;
	private String password;
	
	/**
	 * Package-private so Five9Users can close the pool after a one-off check; set to null first in
	 * the constructor and then replaced by createDataSourcePool.
	 */
	ODBCDataSource odbcDataSource;

	public Five9TenantData (Long domainId, Long accountId, String dbHostName, String dbName, int dbPort, String username, String password)
	{
		this.domainId = domainId;
		this.accountId = accountId;
		this.dbHostName = dbHostName;
		this.dbName = dbName;
		this.dbPort = dbPort;
		this.odbcDataSource = null;
		this.username = username;
		this.password = password;
		
		// Runs last so that the connection string is built from the host, port, name and
		// credentials already assigned above.
		this.createDataSourcePool();
	}
	
	private void createDataSourcePool()
	{
		odbcDataSource = new ODBCDataSource();
		
		String lvConnection = "jdbc:mysql://"+ dbHostName +":" + dbPort + "/" + dbName;
		DatabaseAccess lvDatabaseAccess1 = new DatabaseAccess (1, lvConnection, username, password, 10, 5, 5, 30000, 5, 180000);
		odbcDataSource.createDataSource(lvDatabaseAccess1, 1);
	}
	
	/**
	 * Returns true only when exactly one user_launch row joined to user_cust matches the launch
	 * type, the software name, the token (compared with ul.id) and the user name; zero matches and
	 * several matches both deny.
	 */
	boolean authorizeAgent (String username, String token, int sessionType)
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("Five9DataManager::authorizeAgent dbname[%s] username[%s]", dbName, username);
		
		try 
		{
			// Loaded on each call; if the driver class is absent, the check denies instead of
			// throwing.
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) 
		{
			log.exception(e, "Five9DataManager::authorizeAgent - EXCEPTION drive name");
			return false;
		}
		
		if ( this.odbcDataSource == null )
		{
			log.debug("Five9DataManager::authorizeAgent dbname[%s] No Datasource found", dbName);
			return false;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if ( !odbcAccess.ConnectToDataSource(odbcDataSource) )
		{
			return false;
		}
			
		try
		{
			ResultSet r=null;
			// sessionType 2 keeps type 2 and sets 'domainSupervisor', and 3 switches to type 1
			// with 'reportsAndDashboard'; any other value, such as 1 or 0, queries type 2 with
			// 'agent'.
			int	type = 2; //default value
			
			String lvSessionType = "agent";
			
			if(sessionType == 2)
			{
				lvSessionType = "domainSupervisor";
			}
			if(sessionType == 3)
			{
				type = 1;
				lvSessionType ="reportsAndDashboard";
			}
			
			String lvQuery = "SELECT COUNT(1) as count FROM user_launch ul JOIN user_cust u ON ul.user_fk = u.id WHERE ul.type = ? AND ul.software_name = ? AND ul.id = ? AND u.name = ? ";
			log.debug("Five9DataManager::authorizeAgent query [%s]  sessionType [%s] ", lvQuery, lvSessionType);
			
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,type);
			odbcAccess.SetField(2,lvSessionType);
			odbcAccess.SetField(3, token);
			odbcAccess.SetField(4, username);
			
			r = odbcAccess.Select();
			int lvCount = 0;
			// COUNT returns a single row, and the loop keeps the last value read; lvCount stays 0
			// if no row comes back.
			while (r.next()) 
			{
				lvCount = r.getInt("count");
			}
			
			// If greater than one we found two tokens !!!!
			if ( lvCount != 1 )
			{
				return false;
			}
			return true;
		} 
		catch (Exception e) 
		{
			log.exception(e, "five9DataManager::authorizeAgent EXCEPTION select");
			return false;
		} 
		finally 
		{
			// Runs on every exit from the try, including the early returns, so the connection is
			// always disconnected.
			odbcAccess.Disconnect();
		}
	}
	
	/* 
	 * Will authorize a user from five9 schema against the username, launch token and client/domain.
	 * 
	 * Looking for at least one record as result of the query.
	 * 
	 * @param tenantName - domain name
	 * @param userName
	 * @param password - launch token
	 * @return
	 */
    boolean authorizeReports (String tenantName, String userName, String password)
	{
		LoggerI log = Log5jImp.getInstance();
			
		log.debug("");
		log.debug("");
	
		log.debug("Five9DataManager::authorizeReports dbname[%s] tenantName[%s]", dbName, tenantName);
		
		try 
		{
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) 
		{
			log.exception(e, "Five9DataManager::authorizeReports - EXCEPTION drive name");
			return false;
		}
		
		if ( this.odbcDataSource == null )
		{
			log.debug("Five9DataManager::authorizeReports dbname[%s] No Datasource found", dbName);
			return false;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if ( !odbcAccess.ConnectToDataSource(odbcDataSource) )
		{
			log.error("Five9DataManager::authorizeReports Error connecting to DB ");
			return false;
		}
			
		try 
		{
			ResultSet r=null;
			
			// Joins user_main to its tenant, to that tenant's domains and to the user's launch
			// records; the software name is fixed in the SQL, so only three placeholders are
			// bound.
			String lvQuery = "SELECT COUNT(1) as count "
					+ "FROM user_main u "
					+ " inner join tenant p on p.id=u.partition_fk "
					+ " inner join partition_domains on partition_domains.partition_fk=p.id "
					+ " inner join domain on partition_domains.domain_fk=domain.id "		
					+ " inner join user_launch ul on u.id = ul.user_fk "
					+ " WHERE u.name= ? AND "
					+ " ul.id = ? AND"
					+ " domain.name = ? AND "
					+ " ul.software_name = 'reportsAndDashboard'  ";
				
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,userName);
			odbcAccess.SetField(2,password);
			odbcAccess.SetField(3, tenantName);
		
			r = odbcAccess.Select();
			
			int lvCount = 0; 
			// Any count of one or more authorizes, unlike authorizeAgent, which requires exactly
			// one.
			if (r.next()) 
			{
				lvCount = r.getInt("count");
			}
			
			log.debug("Five9DataManager::authorizeAdmin result [%d]",lvCount);
			if ( lvCount <= 0 )
			{
				return false;
			}
			return true;
		} 
		catch (Exception e) 
		{
			log.exception(e, "five9DataManager::authorizeAdmin EXCEPTION select");
			return false;
		} 
		finally 
		{
			odbcAccess.Disconnect();
		}
	}
}
