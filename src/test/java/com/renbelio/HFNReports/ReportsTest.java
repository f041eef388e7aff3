/*
 * Integration tests that build test databases in a local MariaDB, start the web application in
 * Jetty, and then call its report URLs over HTTP with Basic credentials, as well as Five9Users and
 * Five9TenantData directly. start runs once before every test: it loads the scripts, binds the
 * DataSources, starts the server on a free port and makes a first request while standard output is
 * captured. code stores each reply body in a static field that assertReport then reads, so
 * requests must not run in parallel.
 */
package com.renbelio.HFNReports;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;

import org.apache.commons.dbcp2.BasicDataSource;
import org.eclipse.jetty.plus.jndi.Resource;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web application as its web.xml sets it up, in Jetty on a localhost port, with the four
 * JNDI DataSources bound to test databases in the local MariaDB (user hfn, as in web.xml).
 */
public class ReportsTest
{
	/**
	 * No database is named here, so sql can drop and create databases; bind appends the database
	 * name.
	 */
	private static final String DB_URL = "jdbc:mysql://localhost:3306/";
	private static final String ADMIN_SECRET = "<ADMIN_PASSWORD>";
	/**
	 * Receives standard output during the first request; startLogsAndPassesSettings reads it.
	 */
	private static final ByteArrayOutputStream startLog = new ByteArrayOutputStream();
	private static Server server;
	private static String base;
	/**
	 * Body of the last reply with status 200, and null after any other status.
	 */
	private static String body;

	@BeforeClass
	public static void start() throws Exception
	{
		// The three databases are created first; data.sql runs last with no database selected.
		load("hfn_test_reports", "src/main/sql/reports.sql");
		load("hfn_test_main", "stubs/sql/five9main.sql");
		load("hfn_test_tenant", "stubs/sql/five9tenant.sql");
		load(null, "src/test/resources/data.sql");

		// Port 0 lets the system choose a free port, which is read back into base.
		server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// EnvConfiguration and PlusConfiguration make the JNDI Resources bound below visible to
		// the web application.
		webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(), new EnvConfiguration(), new PlusConfiguration()});
		// Bound before server.start, so lookups during startup find them.
		bind(webapp, "HFReports", "hfn_test_reports");
		bind(webapp, "Five9MainDB", "hfn_test_main");
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// direct calls look their DataSources up as the web application does
		Thread.currentThread().setContextClassLoader(webapp.getClassLoader());

		// Restlet starts the application on the first request
		PrintStream out = System.out;
		// Autoflush makes every printed line reach startLog before output is restored in finally.
		System.setOut(new PrintStream(startLog, true));
		try
		{
			// The status is ignored: with no credentials this request is refused, but it still
			// starts the application.
			code("/SCIMReports", null, null);
		}
		finally
		{
			System.setOut(out);
		}
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	private static void bind(WebAppContext webapp, String name, String database) throws Exception
	{
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setUrl(DB_URL + database);
		dataSource.setUsername("hfn");
		dataSource.setPassword("hfn");
		// Primary and secondary names share one pool, e.g. jdbc/HFReportsPrimary and
		// jdbc/HFReportsSecondary, so a fallback to the secondary reaches the same database.
		new Resource(webapp, "jdbc/" + name + "Primary", dataSource);
		new Resource(webapp, "jdbc/" + name + "Secondary", dataSource);
	}

	/** Runs a script's statements, in a new database when one is named. */
	private static void load(String database, String script) throws IOException, SQLException
	{
		// For load("hfn_test_main", ...) the script is preceded by DROP, CREATE and USE
		// hfn_test_main, so its unqualified tables land there.
		String statements = Files.readString(Paths.get(script));
		if (database != null)
			statements = "DROP DATABASE IF EXISTS " + database + ";CREATE DATABASE " + database + ";USE " + database + ";" + statements;
		sql(statements);
	}

	private static void sql(String statements) throws SQLException
	{
		try (Connection c = DriverManager.getConnection(DB_URL, "hfn", "hfn"); Statement s = c.createStatement())
		{
			// All pieces run on one connection, so a USE stays in force for the statements after
			// it; blank pieces, such as the one after a final ";", are skipped.
			for (String statement : statements.split(";"))
			{
				if (!statement.isBlank())
					s.execute(statement);
			}
		}
	}

	/**
	 * Counts the open sessions on hfn_test_tenant, so a test can check that connections are
	 * closed.
	 */
	private static int tenantConnections() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(DB_URL, "hfn", "hfn"); Statement s = c.createStatement();
				ResultSet r = s.executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = 'hfn_test_tenant'"))
		{
			r.next();
			return r.getInt(1);
		}
	}

	/**
	 * Returns the HTTP status and leaves body set for assertReport.
	 */
	private static int code(String path, String identifier, String secret) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// For example, "admin" and "wrong" are sent as "Basic YWRtaW46d3Jvbmc=".
		if (identifier != null)
			c.setRequestProperty("Authorization", "Basic " + base64(identifier + ":" + secret));
		int status = c.getResponseCode();
		// The body is read only for 200, because getInputStream throws for error statuses.
		body = status == 200 ? new String(c.getInputStream().readAllBytes(), UTF_8) : null;
		return status;
	}

	private static String base64(String text)
	{
		return Base64.getEncoder().encodeToString(text.getBytes(UTF_8));
	}

	private static void assertReport(String expected, String path) throws IOException
	{
		assertEquals(200, code(path, "admin", ADMIN_SECRET));
		// similar keeps the order of the array but not of the keys, and the expected text may
		// leave keys unquoted.
		assertTrue(body, new JSONArray(expected).similar(new JSONArray(body)));
	}

	@Test
	public void startLogsAndPassesSettings()
	{
		String log = startLog.toString(UTF_8);
		assertTrue(log, log.contains("Starting Restlet Listener For Reports Server"));
		assertTrue(log, log.contains("Reports Server Id 1"));
		assertTrue(log, log.contains("Automated Reports Path[/var/lib/hfnreports/automated]"));
		assertEquals("hfn", Five9Users.getInstance().getMainDBUsername());
		assertEquals("hfn", Five9Users.getInstance().getMainDBPassword());
	}

	@Test
	public void tenantsReportCountsUsersNotDeleted() throws IOException
	{
		// acme counts 2 because its third user, gone@acme, has a deletionTime that is not 0.
		assertReport("[{id:1,name:acme,users:2},{id:2,name:globex,users:1}]", "/SCIMReports");
	}

	@Test
	public void tenantReportListsUsersNotDeleted() throws IOException
	{
		String expected = "[{email:'amy@acme',externalId:'ext-amy'},{email:'bob@acme',externalId:'ext-bob'}]";
		assertReport(expected, "/SCIMReports/acme");
		// The same users are returned whether the tenant is named by name or by id.
		assertReport(expected, "/SCIMReports/1");
	}

	@Test
	public void adminReportListsDeletedUsersToo() throws IOException
	{
		// The admin report adds the deleted user, with a null externalId.
		assertReport("[{email:'amy@acme',externalId:'ext-amy',deletionTime:0},{email:'bob@acme',externalId:'ext-bob',deletionTime:0},"
				+ "{email:'gone@acme',externalId:null,deletionTime:1700000000}]", "/SCIMAdminReports/acme");
	}

	@Test
	public void adminSignsInAndWrongOrMissingCredentialsAreRefused() throws IOException
	{
		assertEquals(200, code("/SCIMAdminReports/globex", "admin", ADMIN_SECRET));
		for (String path : new String[] {"/SCIMReports", "/SCIMReports/acme", "/SCIMAdminReports/acme"})
		{
			assertEquals(401, code(path, null, null));
			assertEquals(401, code(path, "admin", "wrong"));
			// A user of a tenant with any secret is refused on these paths, as admin is with a
			// wrong password.
			assertEquals(401, code(path, "bob@acme", "anything"));
		}
	}

	@Test
	public void sysAdminSignsInWithPasswordOrAccessToken() throws IOException
	{
		// With tenant -1, the secret is Base64-encoded: an unencoded password and a user of
		// another tenant are both refused.
		assertEquals(200, code("/SCIMReports", "-1;-;-root@sys", base64("s3cret")));
		assertEquals(200, code("/SCIMReports", "-1;;root@sys", base64("tok-42")));
		assertEquals(401, code("/SCIMReports", "-1;;root@sys", base64("wrong")));
		assertEquals(401, code("/SCIMReports", "-1;;root@sys", "s3cret"));
		assertEquals(401, code("/SCIMReports", "-1;;amy@acme", base64("amypass")));
	}

	@Test
	public void portalSignInNeedsAUserOfThatTenantAndALaunchToken() throws IOException
	{
		// The form "tenant;-;-user" takes a launch token as the secret; a wrong or empty token, a
		// user of another tenant and a deleted user are all refused.
		assertEquals(200, code("/SCIMReports/acme", "acme;-;-bob@acme", "launch-1"));
		assertEquals(401, code("/SCIMReports/acme", "acme;-;-bob@acme", "anything"));
		assertEquals(401, code("/SCIMReports/acme", "beta;-;-bea@beta", "launch-2"));
		assertEquals(401, code("/SCIMReports/acme", "acme;-;-gone@acme", "anything"));
		assertEquals(401, code("/SCIMReports/acme", "acme;-;-bob@acme", ""));
	}

	@Test
	public void vccSignInChecksFive9PasswordAndIsCached() throws Exception
	{
		// Form "tenant;;user": the first two calls check passwords against the main database.
		assertEquals(401, code("/SCIMReports/acme", "acme;;amy@acme", "wrong"));
		assertEquals(200, code("/SCIMReports/acme", "acme;;bob@acme", "vccpass"));
		sql("DELETE FROM hfn_test_main.user_main WHERE name = 'bob@acme'");
		// Still accepted after the row is deleted, so the first success was cached; the next line
		// shows that the cache still checks the secret.
		assertEquals(200, code("/SCIMReports/acme", "acme;;bob@acme", "vccpass"));
		assertEquals(401, code("/SCIMReports/acme", "acme;;bob@acme", "wrong"));
	}

	@Test
	public void five9UserInDBNeedsAReportsLaunchTokenOfTheDomain() throws Exception
	{
		Five9Users users = Five9Users.getInstance();
		// The connection count is taken before the calls and again 200 ms after them, and must be
		// the same.
		int connections = tenantConnections();
		assertTrue(users.authorizeFive9UserInDB("acme", "bob@acme", "launch-1"));
		assertFalse(users.authorizeFive9UserInDB("acme", "bob@acme", "agent-1"));
		assertFalse(users.authorizeFive9UserInDB("nowhere", "bob@acme", "launch-1"));
		Thread.sleep(200);
		assertEquals(connections, tenantConnections());
	}

	@Test
	public void tenantDatabaseIsOnTheBackupHostAfterAFailover()
	{
		// bea@beta's launch token is accepted for its own tenant, though it was refused on acme's
		// path.
		assertTrue(Five9Users.getInstance().authorizeFive9UserInDB("beta", "bea@beta", "launch-2"));
	}

	@Test
	public void agentLaunchTokenMatchesTheSessionType()
	{
		Five9TenantData tenant = new Five9TenantData(100L, 1L, "localhost", "hfn_test_tenant", 3306, "hfn", "hfn");
		// The third argument chooses the session type: agent-1 passes for 1 but not for 2, and
		// launch-1 passes for 3.
		assertTrue(tenant.authorizeAgent("bob@acme", "agent-1", 1));
		assertFalse(tenant.authorizeAgent("bob@acme", "agent-1", 2));
		assertTrue(tenant.authorizeAgent("bob@acme", "launch-1", 3));
	}

	@Test
	public void oldCacheCheckFindsAnAddedUser()
	{
		Five9Users users = Five9Users.getInstance();
		// authorizeUser_old finds the added user and accepts only the token that was added with
		// it.
		users.addUser("globex", "zed@globex", "token-1");
		assertTrue(users.authorizeUser_old("globex", "zed@globex", "token-1"));
		assertFalse(users.authorizeUser_old("globex", "zed@globex", "token-2"));
	}
}
