package milator.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The map feature files are DES/ECB/PKCS5Padding encrypted with defaultKey; the POI files are
 * XORed with xorKey, byte i with key[i % key.length].
 */
public class CryptoUtil
{
	public static final byte[] defaultKey = { 'C', 'h', 'a', 'r', 't', 'K', '0', '1' };
	public static final byte[] xorKey = { 'P', 'o', 'i', 'X', 'o', 'r', 'K', 'e', 'y' };

	/**
	 * Reads the whole stream (at most maxLen bytes) and returns it decrypted.
	 */
	public static byte[] decryptDes(byte[] key, InputStream in, int maxLen) throws IOException
	{
		byte[] data = readAll(in, maxLen);
		try
		{
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
			return cipher.doFinal(data);
		}
		catch (Exception ex)
		{
			throw new IOException("Error decrypting: " + ex.toString());
		}
	}

	/**
	 * Reads the whole stream (at most maxLen bytes) and returns byte i XOR key[i % key.length].
	 */
	public static byte[] readXorStream(byte[] key, InputStream in, int maxLen) throws IOException
	{
		byte[] data = readAll(in, maxLen);
		for (int i = 0; i < data.length; i++)
			data[i] ^= key[i % key.length];
		return data;
	}

	private static byte[] readAll(InputStream in, int maxLen) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while (out.size() < maxLen
				&& (n = in.read(buffer, 0, Math.min(buffer.length, maxLen - out.size()))) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
