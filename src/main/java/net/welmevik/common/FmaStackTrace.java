/*
 * Renders an exception's stack trace into a String through a StringWriter, returning "" only if
 * closing the writers throws IOException.
 */
package net.welmevik.common;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FmaStackTrace
{
	/**
	 * 例外のスタックトレースを文字列で返す
	 * 
	 * @return
	 */
	public static String getStackTrace(Exception e)
	{
		StringBuffer sb = null;
		try
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);

			e.printStackTrace(pw);

			// getBuffer returns the writer's live buffer, so the flushes and closes that follow
			// leave its contents intact.
			sb = sw.getBuffer();

			sw.flush();
			sw.close();

			pw.flush();
			pw.close();
		}
		catch (IOException e1)
		{
		}

		if (sb != null)
			return sb.toString();
		else
			return "";
	}
}
