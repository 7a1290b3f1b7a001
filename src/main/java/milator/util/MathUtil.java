/*
 * Thin wrappers that pass values straight to Math.atan and Math.exp.
 */
package milator.util;

public class MathUtil
{
	public static double arcTangent(double value)
	{
		return Math.atan(value);
	}

	public static double exponential(double value)
	{
		return Math.exp(value);
	}
}
