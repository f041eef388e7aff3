// Stand-in for the logger of the shared com.re.common library (not served): every line goes to standard
// output, the start log of the servlet container. A format with no arguments is written as it is.
package com.re.common.logger;

import java.time.LocalDateTime;

public class Log5jImp implements LoggerI
{
	private static final Log5jImp cInstance = new Log5jImp();

	public static LoggerI getInstance()
	{
		return cInstance;
	}

	public void debug(String format, Object... args)
	{
		write("DEBUG", format, args);
	}

	public void error(String format, Object... args)
	{
		write("ERROR", format, args);
	}

	public void exception(Exception e, String format, Object... args)
	{
		write("ERROR", format, args);
		write("ERROR", "  %s", new Object[] {e});
	}

	private static void write(String level, String format, Object[] args)
	{
		String text = (args == null || args.length == 0) ? format : String.format(format, args);
		System.out.println(LocalDateTime.now() + " " + level + " " + text);
	}
}
