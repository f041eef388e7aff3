/*
 * Keeps a process-wide registry of users per tenant and checks credentials against the main
 * database and against per-tenant databases. createInstance builds the single shared instance, and
 * getInstance returns it, which is null until createInstance has run. The main-database user name
 * and password must be set before any tenant lookup, because they are copied into each
 * Five9TenantData. addUser fills a two-level concurrent map from tenant to user name to Five9User,
 * and authorizeUser reads that map, evicting entries whose token time is more than EXPIRATION_TIME
 * seconds old. authorizeFive9UserInDB finds a tenant's database through the main database and
 * checks the launch token there, while verifyVCCUserOnMainDB checks a password against the stored
 * hash for a given user, role and domain.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.ODBCContext;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Five9Users 
{
	/**
	 * Measured in seconds, to match lvNow in authorizeUser, which divides milliseconds by 1000.
	 */
	private static final long EXPIRATION_TIME = 60; // 60 seconds
	
	private static Five9Users cInstance = null;
	
	// Map< tenantName,<username,user>>
	private Map<String, Map<String,Five9User>> mMapOfFive9Tenants = null;
	
	/**
	 * Synchronized so that concurrent first callers get one instance; later calls return it
	 * unchanged.
	 */
	public synchronized static Five9Users createInstance()
	{	
		if( cInstance == null)
		{
			cInstance = new Five9Users();
		}
		
		return cInstance;
	}
	
	/**
	 * Not synchronized and creates nothing; returns null until createInstance has run.
	 */
	public static Five9Users getInstance()
	{
		return cInstance;
	}

	/**
	 * Points at the main database through two JNDI names, primary then secondary; shared by the
	 * tenant lookup and by the password check.
	 */
	private ODBCContext mainDBFive9Datasource;
	public Five9Users ()
	{
		mMapOfFive9Tenants = new ConcurrentHashMap<String,Map<String,Five9User>> ();
		
		mainDBFive9Datasource = new ODBCContext(
				"java:comp/env/jdbc/Five9MainDBPrimary",
				"java:comp/env/jdbc/Five9MainDBSecondary");
	}
	
	/**
	 * Copied into every Five9TenantData that the tenant lookup builds, so it must be set before
	 * lookups run, as Reports does at startup.
	 */
	private String mainDBUsername;
	public String getMainDBUsername() 
	{
		return mainDBUsername;
	}
	public void setMainDBUsername(String mainDBUsername) 
	{
		this.mainDBUsername = mainDBUsername;
	}
	
	private String mainDBPassword;
	public String getMainDBPassword() 
	{
		return mainDBPassword;
	}
	public void setMainDBPassword(String mainDBPassword) 
	{
		this.mainDBPassword = mainDBPassword;
	}
	
	/**
	 * Returns null on any failure, including when no domain matches, so callers treat null as a
	 * denial. On success, the returned object already holds a newly created pool that the caller
	 * must close.
	 */
	private Five9TenantData  loadFive9TenantDatasourceInformation (String tenantName)
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("Five9DataManager::loadFive9TenantDatasourceInformation  tenantName[%s]", tenantName);
		try 
		{
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) 
		{
			log.exception(e, "Five9DataManager::loadFive9TenantDatasourceInformation - EXCEPTION drive name");
			return null;
		}
		
		if ( this.mainDBFive9Datasource == null )
		{
			log.debug("Five9DataManager::loadFive9TenantDatasourceInformation tenantId[%s] No Datasource found", tenantName);
			return null;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if ( !odbcAccess.ConnectToContext(this.mainDBFive9Datasource) )
		{
			return null;
		}
			
		try 
		{
			ResultSet r=null;
			
			// Picks the database server for the domain's tenant. The domain host is the primary
			// one unless a backup host exists and the domain's latest HA operation has a timestamp
			// and a type name without TO_PRIMARY; with no HA operation, coalesce yields 1 and the
			// primary is kept. The db_server row is the data source's primary server, or its
			// backup when high_availability is 1, limited to the host provider's data center. The
			// WHERE clause keeps extents that have any of bits 41 to 43 of flags set.
			String lvQuery = 
			" SELECT   dbs.host as db_server_host,  dbs.port as db_server_port,  p.db_name,  p.id as partition_fk,  p.account_fk," + 
			"  d.id as domain_fk,  d.name as domain_name,  c.email" + 
			"  FROM tenant as p" + 
			"  inner join account as a on a.id = p.account_fk" + 
			"  inner join extents as e on e.account_fk = a.id" + 
			"  inner join partition_domains as pd on pd.partition_fk = p.id" + 
			"  inner join domain as d on d.id = pd.domain_fk" + 
			"  left join contact as c on c.id = a.contact_fk" + 
			"  left join domain_host as dh on dh.id = " + 
			"  case " + 
			" when d.bkp_domain_host_fk is null " + 
			" then d.domain_host_fk " + 
			" when coalesce((" + 
			"  select case when ot.name like '%TO_PRIMARY%' then 1 " + 
			" when o.timestamp_ms is null then 1 " + 
			" else -1 " + 
			" end" + 
			"  from ha_operations as o " + 
			" inner join ha_operation_domains as od " + 
			" on od.operation_fk = o.id" + 
			"  inner join ha_operation_types as ot " + 
			" on ot.ordinal = o.ha_operation_type_fk" + 
			"  where od.domain_fk = d.id "+  
			" order by o.timestamp_ms desc " + 
			" limit 1 " + 
			" ), 1) = 1 " + 
			" then d.domain_host_fk " + 
			" else d.bkp_domain_host_fk " + 
			" end " + 
			" left join host as h " + 
			" on h.id = dh.host_fk " + 
			" left join provider as pr " + 
			" on pr.id = h.provider_fk " + 
			" left join data_source as ds on ds.name = p.ds_name" + 
			"  left join primary_db_server as pdbs " + 
			" on pdbs.db_server_fk = ds.primary_db_server_fk " + 
			" left join db_server as dbs  " + 
			" on (dbs.id = pdbs.db_server_fk " + 
			" or (dbs.id = pdbs.backup_db_server_fk " + 
			"and pdbs.high_availability = 1)" + 
			"  ) " + 
			" and dbs.data_center_fk = pr.data_center_fk " + 

			" WHERE e.flags & ( 7 << 41) > 0 AND d.name = ? ";
			
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantName);
			
			r = odbcAccess.Select();
			
			// Only the first row is read; if the joins produce several rows, the rest are ignored.
			if ( !r.next() )
			{
				return null;
			}
			
			// A SQL NULL in the numeric columns reads as 0 through getLong and getInt.
			Five9TenantData lvFive9TenantData = new Five9TenantData(	r.getLong("domain_fk"),
																		r.getLong("account_fk"),
																		r.getString("db_server_host"),
																		r.getString("db_name"),
																		r.getInt("db_server_port"),
																		mainDBUsername,
																		mainDBPassword);
			return lvFive9TenantData;			
		} 
		catch (Exception e) 
		{
			log.exception(e, "Five9DataManager::loadTenantDatasource EXCEPTION select");
			return null;
		} 
		finally 
		{
			odbcAccess.Disconnect();
		}
	}
	
	
	/**
	 * Null arguments are ignored silently; a repeat call for the same tenant and user replaces the
	 * stored Five9User.
	 */
	public void addUser(String tenantName, String username, String token)
	{
		try 
		{
			if ( tenantName == null || username == null || token == null)
			{
				return;
			}
			
			Map<String,Five9User> lvMapOfUsers = mMapOfFive9Tenants.get(tenantName);
			Five9User lvUser = new Five9User(tenantName, username, token);
			
			
			if ( lvMapOfUsers == null )
			{
				// putIfAbsent followed by a fresh get makes two threads that add a tenant's first
				// user at the same time write into the same inner map, not each into its own.
				mMapOfFive9Tenants.putIfAbsent(tenantName, new ConcurrentHashMap<String,Five9User>());
				lvMapOfUsers = mMapOfFive9Tenants.get(tenantName);
			}
			lvMapOfUsers.put(username, lvUser);
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Same lookup as authorizeUser but without the expiry check, so no entry is evicted here and
	 * Five9User.authorize alone decides.
	 */
	public boolean authorizeUser_old(String tenantName, String username, String token)
	{
		LoggerI log = Log5jImp.getInstance();
		
		try 
		{
			if ( tenantName == null || username == null || token == null)
			{
				return false;
			}
			
			log.debug("Five9Users::authorizeUser tenantName[%s] username[%s]", tenantName, username);
			
			Map<String,Five9User> lvMapOfUsers = mMapOfFive9Tenants.get(tenantName);
			if ( lvMapOfUsers == null )
			{
				return false;
			}
			
			Five9User lvFive9User = lvMapOfUsers.get(username);
			if ( lvFive9User == null )
			{
				return false;
			}
			
			return lvFive9User.authorize(token);
		} 
		catch (Exception e) 
		{
			log.exception(e, "EXCEPTION:: Five9Users::authorizeUser");
			return false;
		}
	}
	
	public boolean authorizeUser(String tenantName, String username, String token)
	{
		LoggerI log = Log5jImp.getInstance();
		
		try 
		{
			if ( tenantName == null || username == null || token == null)
			{
				return false;
			}
			
			log.debug("Five9Users::Verify if user is already authorized tenantName[%s] username[%s]", tenantName, username);
			
			Map<String,Five9User> lvMapOfUsers = mMapOfFive9Tenants.get(tenantName);
			if ( lvMapOfUsers == null )
			{
				return false;
			}
			
			Five9User lvFive9User = lvMapOfUsers.get(username);
			if ( lvFive9User == null )
			{
				return false;
			}
			
			long lvNow = System.currentTimeMillis()/1000;
			// The comparison treats getTokenTime() as epoch seconds. Example: with token time 1000
			// and now 1061, 1001 > 1000, so the entry is removed and the call denies; at now 1060
			// the difference is exactly 1000 and the token is still accepted.
			if ((lvNow - EXPIRATION_TIME) > lvFive9User.getTokenTime())
			{
				log.debug(" Token Expired");
				// After removal, later calls for this user deny until addUser stores the user
				// again.
				lvMapOfUsers.remove(username);
				return false;
			}
			
			return lvFive9User.authorize(token);
		} 
		catch (Exception e) 
		{
			log.exception(e, "EXCEPTION:: Five9Users::authorizeUser");
			return false;
		}
	}
    
	/**
	 * This bypasses the cache. Every call repeats the tenant lookup and builds a new
	 * Five9TenantData, which means a new pool each time, closed once the token is checked.
	 */
	public boolean authorizeFive9UserInDB(String tenantName, String username, String token)
	{
		LoggerI log = Log5jImp.getInstance();
		
		try 
		{
			// A null here covers driver, connection, query and no-match failures alike.
			Five9TenantData lvTenantData = loadFive9TenantDatasourceInformation(tenantName);
			if ( lvTenantData == null )
			{
				return false;
			}
			
			try
			{
				return lvTenantData.authorizeReports(tenantName,username,token);
			}
			finally
			{
				lvTenantData.odbcDataSource.close();
			}
		} 
		catch (Exception e) 
		{
			log.exception(e, "EXCEPTION:: Five9Users::authorizeFive9UserInDB");
			return false;
		}
	}

	/**
	 * Returns true only when a user with that name holds the given role in the named domain and
	 * HashUtils.verifyPassword accepts the given password against the stored hash; the plain
	 * password is never sent to the database.
	 */
	public boolean verifyVCCUserOnMainDB(String user, String password, String domainName, String role) 
	{
	
		LoggerI log = Log5jImp.getInstance();
		// The thread name prefixes the log lines so that interleaved requests can be told apart.
		String tid = Thread.currentThread().getName();
		
		log.debug("");
		log.debug("");
		log.debug("%s - Five9DataManager::verifyVCCUserOnMainDB  domainName[%s] role[%s]",tid, domainName, role);
		log.debug("");
		log.debug("");
		
		try 
		{
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) 
		{
			log.exception(e, "Five9DataManager::verifyVCCUserOnMainDB - EXCEPTION drive name");
			return false;
		}
		if ( this.mainDBFive9Datasource == null )
		{
			log.debug("Five9DataManager::verifyVCCUserOnMainDB domainName[%s] No Datasource found", domainName);
			return false;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if ( !odbcAccess.ConnectToContext(mainDBFive9Datasource) )
		{
			return false;
		}
		// Starts empty so that an exception, a missing row or a null hash all reach the denial
		// check below.
		String vccHashPass = "";
		try 
		{
			ResultSet r=null;
			
			String lvQuery = " SELECT    u.name, u.password, role.name FROM  user_main u "
					+ "    INNER JOIN     tenant p "
					+ "\t\t ON p.id=u.partition_fk "
					+ "  INNER JOIN     partition_domains ON partition_domains.partition_fk=p.id "
					+ " INNER JOIN     domain "
					+ "\t\t\t ON partition_domains.domain_fk=domain.id     "
					+ "  INNER JOIN     user_roles "
					+ "\t\t ON user_roles.user_fk = u.id       "
					+ "  INNER JOIN     role "
					+ "\t\t\t ON role.id = user_roles.role_fk "
					+ " WHERE     u.name "
					+ "\t\t= ? AND  role.name "
					+ "\t\t= ? AND    domain.name "
					+ "\t= ?";
	
/////////////////////////////////////////////////////////////////////////////////////	
// Table in Database is called user_main and	in query it is referred to as 'u' !!!
/////////////////////////////////////////////////////////////////////////////////	
			log.debug("%s - NAME %s ROLE %s DOMAIN %s", tid, user, role, domainName);
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, user);
			odbcAccess.SetField(2, role);
			odbcAccess.SetField(3, domainName);
		
			r = odbcAccess.Select();
		
			// Only the first matching row's hash is used.
			if (r.next()) 
			{
				try
				{
					vccHashPass = r.getString("u.password");
					if ( vccHashPass == null || vccHashPass.isEmpty() )
					{
						return false;
					}
				} 
				catch (Exception e) 
				{
					log.exception(e, "EXCEPTION parsing password");
				}
			}
		} 
		catch (Exception e) 
		{
			log.exception(e, "%s - Five9DataManager::verifyVCCUserOnMainDB EXCEPTION select",tid);
		} 
		finally 
		{
			// The connection is released before hashing, so it is not held during verification.
			odbcAccess.Disconnect();
		}
		
		// trim means a hash made only of spaces also denies.
		if ( vccHashPass == null || vccHashPass.trim().length() <= 0)
		{
			log.debug("%s - INVALID USER! returning false for domain[%s] user[%s]",tid, domainName, user);
			return false;
		}
		
		log.debug("%s - Five9DataManager - verifying vcc password for domain[%s] user[%s]",tid, domainName, user);

		boolean res = false;
		try 
		{
			// Only the two checked exception types are turned into false here; any other exception
			// from verifyPassword reaches the caller.
			res = HashUtils.verifyPassword(vccHashPass, password);
		}
		catch ( NoSuchAlgorithmException | InvalidKeySpecException e )
		{
			res = false;
			log.exception(e, "%s - Failed to verify encryption for domain[%s] user[%s]",tid, domainName, user);
		}
		
		return res;
	}
}
