/*
 * Checked exception that carries only a message string.
 */
package milator.util;

public class GeoException extends Exception 
{
	public GeoException(String s)
	{
		super(s);
	}
};
