/*
 * Formats epoch seconds in a zone, e.g. 0 in "UTC" gives "1970-01-01 00:00:00 UTC".
 */
package com.renbelio.HFNReports;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class Utilities 
{
	public static String getDateDisplay(long epochSeconds, String zoneId)
	{
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z").format(Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.of(zoneId)));
	}
}
