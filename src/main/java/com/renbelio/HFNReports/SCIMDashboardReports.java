/*
 * Answers one tenant's users whose deletionTime is 0 as JSON, ordered by email, and
 * SCIMReports.select runs the query.
 */
package com.renbelio.HFNReports;

import org.restlet.data.Reference;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

/**
 * /SCIMReports/{tenantId}: the users not deleted of a tenant, matched by id or name.
 */
public class SCIMDashboardReports extends ServerResource
{
	@Get("json")
	public Representation getReport()
	{
		// The decoded value is bound twice, so "acme" matches by name and "1" by id.
		String lvTenant = Reference.decode(getAttribute("tenantId"));
		return SCIMReports.select("SELECT users.email, users.externalId FROM users, tenants " +
									"WHERE users.tenantId = tenants.id AND (tenants.id=? OR tenants.name=?) " +
									" AND users.deletionTime = 0 ORDER BY users.email", lvTenant, lvTenant);
	}
}
