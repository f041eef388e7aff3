/*
 * Builds the Restlet entry point for the reports server. createInboundRoot opens the reports
 * database context, wires three routes protected by HTTP Basic and pushes startup parameters into
 * shared singletons, then returns the router. All three authenticators share one ReportsGuard
 * verifier, so credentials are checked the same way on every route. Each parameter read sits in
 * its own try block, so one failure is logged and the remaining settings still load.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCContext;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.data.ChallengeScheme;
import org.restlet.routing.Router;
import org.restlet.security.ChallengeAuthenticator;

public class Reports extends Application
{
	/**
	 * Static and assigned in createInboundRoot, so it stays null until the application has built
	 * its root.
	 */
	public static ODBCContext mODBCContext ;
	@Override
    public synchronized Restlet createInboundRoot() 
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("");
		log.debug("Starting Restlet Listener For Reports Server   ");
		log.debug("");
		log.debug("  V10.0 on %s ", Utilities.getDateDisplay(System.currentTimeMillis()/1000, "America/Los_Angeles"));
		log.debug("");
		
		log.debug("Initialize DataBase Connections  java:comp/env/jdbc/HFReportsPrimary and java:comp/env/jdbc/HFReportsSecondary");
		log.debug("");
		log.debug("");
		
		// Primary and secondary JNDI names for the reports database.
		mODBCContext = new ODBCContext(	"java:comp/env/jdbc/HFReportsPrimary",
										"java:comp/env/jdbc/HFReportsSecondary");

        Router router = new Router(getContext());
        
        // One verifier instance serves all three routes.
        ReportsGuard usersVerifier = new ReportsGuard();
        // HTTP Basic challenge in realm "RenbeLioRealm", created with a null context.
        ChallengeAuthenticator scimReports = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
        scimReports.setVerifier(usersVerifier);
        
        // Requests to /SCIMReports go to SCIMReports, while /SCIMReports/{tenantId} below reaches
        // SCIMDashboardReports. Each route needs its own authenticator because a Restlet filter
        // has a single next.
        router.attach("/SCIMReports", scimReports);
        scimReports.setNext(SCIMReports.class);

        ChallengeAuthenticator scimReportsT = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
        scimReportsT.setVerifier(usersVerifier);
        router.attach("/SCIMReports/{tenantId}", scimReportsT);
        scimReportsT.setNext(SCIMDashboardReports.class);
        
        // dashboard
        ChallengeAuthenticator scimReportsD = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
        scimReportsD.setVerifier(usersVerifier);
        
        router.attach("/SCIMAdminReports/{tenantId}", scimReportsD);
        scimReportsD.setNext(SCIMAdminDashboardReports.class);
        
        // Automated Reports
    	String lvAutomatedReportsPath="";
    	try 
    	{
    		// getFirstValue returns null when the parameter is missing; the empty-string default
    		// survives only when the read throws.
    		lvAutomatedReportsPath = this.getContext().getParameters().getFirstValue("automated.reports.path");
		}
    	catch (Exception e) 
    	{
    		log.exception(e, "EXCEPTION getting automated.reports.path");
		}
    	
    	AutomatedReports.getInstance().setAutomatedReportsPath(lvAutomatedReportsPath);

    	String lvFTPPath="";
    	try 
    	{
    		lvFTPPath = this.getContext().getParameters().getFirstValue("ftp.path");
		}
    	catch (Exception e) 
    	{
    		log.exception(e, "EXCEPTION getting ftp.path");
		}
    	
    	AutomatedReports.getInstance().setFtp_path(lvFTPPath);

    	String lvSystemURL="";
    	try 
    	{
    		lvSystemURL = this.getContext().getParameters().getFirstValue("system.url");
		}
    	catch (Exception e) 
    	{
    		log.exception(e, "EXCEPTION getting system.url");
		}
    	
    	AutomatedReports.getInstance().setSystem_url(lvSystemURL);

    	String lvSOLRPURL="";
    	try 
    	{
    		lvSOLRPURL = this.getContext().getParameters().getFirstValue("solrp.url");
		}
    	catch (Exception e) 
    	{
    		log.exception(e, "EXCEPTION getting solrp.url");
		}
    	
    	AutomatedReports.getInstance().setSOLRP_url(lvSOLRPURL);

    	try 
    	{
    		// get main user and main password for Five9 main DB schema
    		
    		String lvFive9User = this.getContext().getParameters().getFirstValue("five9.custdb.user");
    		// createInstance builds the Five9Users singleton here at startup, so later getInstance
    		// calls find it; the credentials must be in place before tenant lookups copy them.
    		Five9Users.createInstance().setMainDBUsername(lvFive9User);
    		
    		String lvFive9Pass = this.getContext().getParameters().getFirstValue("five9.custdb.password");
    		Five9Users.createInstance().setMainDBPassword(lvFive9Pass);
		}
    	catch (Exception e) 
    	{
    		log.exception(e, "EXCEPTION getting five9.maindb.user  five9.maindb.password");
		}
    	
    	// Only logged below; a missing parameter replaces the default with null, which skips the
    	// log line.
    	String serverId="1000"; // default if fails to get server id
    	log.debug("");
    	try
    	{
    		serverId = this.getContext().getParameters().getFirstValue("automated.reports.id");
    		if ( serverId != null )
    		{
    			log.debug("Reports Server Id %s", serverId);
    		}
    	}
    	catch (Exception e) 
    	{
    		log.exception(e, "EXCEPTION getting serverId, setting 1000 by default");
		}
    	
    	log.debug("");
    	log.debug("");
    	log.debug("");
    	
    	log.debug("Restlet Router Created Automated Reports Path[%s]", lvAutomatedReportsPath);
    	
    	return router;
    }
}
