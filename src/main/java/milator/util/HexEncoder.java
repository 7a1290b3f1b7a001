/*
 * Writes bytes as lower-case hex, high nibble first, by lookup in DIGITS.
 */
package milator.util;

public class HexEncoder
{
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Two lower-case hex digits per byte.
	 */
	public static String toHex(byte[] data)
	{
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			// Masking drops the sign bits the shift brings in: byte -1 gives 15, 'f'.
			out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
			out[2 * i + 1] = DIGITS[data[i] & 0x0f];
		}
		return new String(out);
	}
}
