package milator.util;

/**
 * Diagnostic messages, written to standard output.
 */
public class Logger
{
	public static void info(String message)
	{
		System.out.println(message);
	}
}
