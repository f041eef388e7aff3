/*
 * Turns queries on the Reports database into JSON for the SCIM report resources. getReport lists
 * every tenant with a subquery that counts its users whose deletionTime is 0. The static select is
 * shared with the per-tenant resources: it connects through Reports.mODBCContext, binds the
 * parameters in order, copies each row into an object keyed by column label, and disconnects in
 * finally.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * /SCIMReports: every tenant of the Reports database with its count of users not deleted.
 */
public class SCIMReports extends ServerResource
{
	@Get("json")
	public Representation getReport()
	{
		// A tenant with no users still appears, with users 0.
		return select("SELECT tenants.id, tenants.name, " +
						"(SELECT COUNT(1) FROM users WHERE users.tenantId = tenants.id AND users.deletionTime = 0) AS users " +
						"FROM tenants ORDER BY tenants.id");
	}
	
	/**
	 * Runs a query on the Reports database with the given parameters and answers its rows as a JSON
	 * array of objects keyed by column label.
	 */
	static Representation select(String query, String... params)
	{
		final ODBCAccess odbcAccess = new ODBCAccess();
		// No connection gives 503.
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
		{
			throw new ResourceException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
		}
		try
		{
			odbcAccess.CreatePrepareStatement(query);
			for (int i = 0; i < params.length; i++)
			{
				// JDBC parameters count from 1, so params[0] fills the first "?".
				odbcAccess.SetField(i + 1, params[i]);
			}
			final ResultSet r = odbcAccess.Select();
			final ResultSetMetaData lvColumns = r.getMetaData();
			JSONArray lvRows = new JSONArray();
			while (r.next())
			{
				JSONObject lvRow = new JSONObject();
				// The label keeps aliases, so the count's key is "users".
				for (int c = 1; c <= lvColumns.getColumnCount(); c++)
				{
					Object lvValue = r.getObject(c);
					// JSONObject.put with null would drop the key; JSONObject.NULL keeps it, as in
					// externalId:null.
					lvRow.put(lvColumns.getColumnLabel(c), lvValue == null ? JSONObject.NULL : lvValue);
				}
				lvRows.put(lvRow);
			}
			return new StringRepresentation(lvRows.toString(), MediaType.APPLICATION_JSON);
		}
		catch (SQLException e)
		{
			Log5jImp.getInstance().exception(e, "SCIMReports: EXCEPTION select");
			// Any SQL error is logged and answered as 500.
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
		}
		finally
		{
			odbcAccess.Disconnect();
		}
	}
}
