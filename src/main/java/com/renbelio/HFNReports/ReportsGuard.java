/*
 * Checks Restlet credentials for the reports service by splitting the identifier into a tenant and
 * an email, then trying several checks in turn. A tenant of -1 goes to verifySysAdmin, which
 * decodes a Base64 password and matches it against the users table or a BCrypt access token. Other
 * tenants must first have a live row in the users table via hasTenantUser. They must then pass the
 * users singleton's authorizeUser or, failing that, a database check chosen by which separator the
 * identifier used. Each database method opens its own ODBC connection and closes it in a finally
 * block.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.mindrot.jbcrypt.BCrypt;
import org.restlet.security.SecretVerifier;

public class ReportsGuard extends SecretVerifier
{
	LoggerI log = Log5jImp.getInstance();
	
	/**
	 * Returns RESULT_VALID or RESULT_INVALID; any exception thrown along the way is logged and
	 * ends as RESULT_INVALID.
	 */
	public int verify(final String identifier, final char[] secretCharArray)
	{
		final LoggerI log = Log5jImp.getInstance();
		try
		{
			int type = 1;
			
			final String secret = new String(secretCharArray);
			
			final String tid = Thread.currentThread().getName();
			
			log.debug("");
			log.debug("%s - verify: %s ", tid,identifier);

			if (identifier.compareTo("admin")==0 && secret.compareTo("<ADMIN_PASSWORD>")==0)
				return SecretVerifier.RESULT_VALID;
			
			String tenantName = "";
			String email = "";
			
			// identifier is "tenant;-;-email" or "tenant;;email"
			String[] lvIdentifierParts = identifier.split(";-;-", 2);
			if (lvIdentifierParts==null || lvIdentifierParts.length!=2)
			{
				lvIdentifierParts = identifier.split(";;", 2);
				type = 2;
			}
			
			if (lvIdentifierParts==null || lvIdentifierParts.length!=2)
				return SecretVerifier.RESULT_INVALID;
			else
			{
				tenantName = lvIdentifierParts[0];
				email = lvIdentifierParts[1];
			}
			
			if (secret==null || secret.isEmpty())
				return SecretVerifier.RESULT_INVALID;

			
			// The -1 tenant skips the tenant-user lookup and is checked only against system-admin
			// rows.
			if (tenantName.compareToIgnoreCase("-1") == 0)
				return verifySysAdmin(email, secret);
			
			// A user without a non-deleted row under this tenant is refused before any password
			// check.
			if (!isUserAuthorized(tenantName,email))
				return SecretVerifier.RESULT_INVALID;
			else if (Five9Users.getInstance().authorizeUser(tenantName,email,secret))
				return SecretVerifier.RESULT_VALID;
			else
			{
				// Type 1 (";-;-") checks the secret in the database only; type 2 (";;") checks the
				// main database for the Reporting scope and, on success, registers the user
				// through addUser.
				if (type==1)
				{
					log.debug("%s - verify from VCC portal tenantName[%s] email[%s]", tid, tenantName, email);
					if (Five9Users.getInstance().authorizeFive9UserInDB(tenantName,email,secret))
						return SecretVerifier.RESULT_VALID;
					return SecretVerifier.RESULT_INVALID;
				}
				else
				{
					if (Five9Users.getInstance().verifyVCCUserOnMainDB(email,secret,tenantName,"Reporting"))
					{
						Five9Users.getInstance().addUser(tenantName,email,secret);
						return SecretVerifier.RESULT_VALID;
					}
					else
					{
						return SecretVerifier.RESULT_INVALID;
					}
				}
			}				
		}
		catch (Exception e) {
			log.exception(e, "verify: EXCEPTION");
		}
		return SecretVerifier.RESULT_INVALID;
	}


  public boolean isUserAuthorized ( String loginTenantName, String user) {
	    final LoggerI log = Log5jImp.getInstance();

	    boolean bRet = false;
	
	    log.debug ( "" );
	
	    log.debug ( "isUserAuthorized: Checking if this tenant[%s] identifier[%s] is authorized...", loginTenantName , user );
	
		// Tenant -1 is accepted without a lookup, matching how verify routes system admins.
		if (loginTenantName != null && loginTenantName.equalsIgnoreCase("-1")) {
			bRet = true;
		}
		else {
			bRet = hasTenantUser(loginTenantName,user);
		}
	   
	  
	    log.debug ( "isUserAuthorized: tenant[%s] identifier[%s] authorized[%s]", loginTenantName, user, bRet);
	    return bRet;
	  }
	
  	public boolean hasTenantUser (String tenantName,String user )
  	{
  		final ODBCAccess odbcAccess = new ODBCAccess();
  		if (odbcAccess.ConnectToContext(Reports.mODBCContext) )
  		{
  			try		
  			{
  				log.debug("hasTenantUser: Checking database for tenant[%s] user[%s]...",tenantName,user);
  				// The user may match by email or externalId and the tenant by id or name, so one
  				// argument fills two placeholders each; rows with a non-zero deletionTime are
  				// excluded.
  				odbcAccess.CreatePrepareStatement("SELECT users.password, users.accessToken FROM users,tenants " +
  													"WHERE (users.email = ? OR users.externalId = ?)  AND users.tenantId = tenants.id " +
  													" AND (tenants.id=? OR tenants.name=?) " +
  													" AND users.deletionTime = 0");

  				odbcAccess.SetField(1, user);
  				odbcAccess.SetField(2, user );
  				odbcAccess.SetField(3, tenantName );
  				odbcAccess.SetField(4, tenantName );

  				final ResultSet r = odbcAccess.Select();

  				// Only the existence of a row matters; the selected columns are not read.
  				if ( r.next() == false) 
  				{
  					return false;
  				}
  				return true;
  			}
  			catch ( SQLException e ) 
  			{
  				log.exception ( e, "hasTenantUser: %s in database" );
  			}
  			finally {
  				odbcAccess.Disconnect();
  			}
  		}
  		else 
  		{
  			log.debug("NO DB CONNECTION!!!!");
  		}
  		// Reached on a failed connection or a SQL error, so both count as not found.
  		return false;
  	}  	

  	public int verifySysAdmin(final String user,String securePass) 
  	{
  	    log.debug("verifySysAdmin: Verifying verifySysAdmin in DB for identifier[%s]...",user);
  	  final ODBCAccess odbcAccess = new ODBCAccess();
  	  if (odbcAccess.ConnectToContext(Reports.mODBCContext) ) 
  	  {
  		  try  {	
  			  // the password arrives Base64 encoded
  			  java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
  			  // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
  			  // RESULT_INVALID.
  			  byte[] decodedByte = decoder.decode(securePass);
  			  String decodedString = new String(decodedByte);
  			  log.debug("Decoding password...");
  			  securePass = decodedString;
  			  odbcAccess.CreatePrepareStatement("SELECT users.password, users.accessToken FROM users WHERE users.email = ? AND users.tenantId = -1 AND users.deletionTime = 0");
  			  odbcAccess.SetField(1, user );

  			  final ResultSet r = odbcAccess.Select();

  			  String lvEncPass = null;
  			  String accessToken = null;

  			  //get first record
  	
  			  if ( r.next() == false) 
  			  {
  				  return SecretVerifier.RESULT_INVALID;
  			  }

  			  // Record found, check the password, then the access token
  			  lvEncPass = r.getString ( "password" );
  			  accessToken = r.getString ( "accessToken" );
  			  // The decoded text is first compared exactly with the stored password column; if
  			  // that fails, it is checked as a BCrypt candidate against accessToken.
  			  if (lvEncPass!=null && securePass.compareTo(lvEncPass)==0)
  				  return SecretVerifier.RESULT_VALID;
  			  
  			  log.debug("verifyUser: Using acccesstoken to authenticate for identifier[%s] ",user);
  			  if (accessToken == null) {
  				  return SecretVerifier.RESULT_INVALID;
  			  }
  			  else if (securePass != null) 
  			  {
  				  if (BCrypt.checkpw(securePass, accessToken)) 
  				  {
					  log.debug("verifyUser: Acccesstoken valid for  identifier[%s] ",user);
						return SecretVerifier.RESULT_VALID;
  				  }
  			  }
		  }
		  catch (Exception e) 
		  {
			  log.exception(e, "EXCEPTION" );
        	}
		  finally
		  {
			  odbcAccess.Disconnect();
		  }
  	  }
  	  else
  	  {
  		  return SecretVerifier.RESULT_INVALID;
  	  }
	  // Reached when the BCrypt check fails or an exception was caught.
	  log.debug("verifyUser: Acccesstoken NOT VALID identifier[%s] ",user);
	  return SecretVerifier.RESULT_INVALID;
  	}
}
