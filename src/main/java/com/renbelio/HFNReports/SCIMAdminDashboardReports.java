package com.renbelio.HFNReports;

import org.restlet.data.Reference;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

/**
 * /SCIMAdminReports/{tenantId}: all the users of a tenant, matched by id or name, deleted ones too.
 */
public class SCIMAdminDashboardReports extends ServerResource
{
	@Get("json")
	public Representation getReport()
	{
		String lvTenant = Reference.decode(getAttribute("tenantId"));
		return SCIMReports.select("SELECT users.email, users.externalId, users.deletionTime FROM users, tenants " +
									"WHERE users.tenantId = tenants.id AND (tenants.id=? OR tenants.name=?) " +
									"ORDER BY users.email", lvTenant, lvTenant);
	}
}
