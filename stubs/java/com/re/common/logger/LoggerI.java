// Stand-in for the logger interface of the shared com.re.common library (not served): printf-style lines.
package com.re.common.logger;

public interface LoggerI
{
	void debug(String format, Object... args);

	void error(String format, Object... args);

	void exception(Exception e, String format, Object... args);
}
