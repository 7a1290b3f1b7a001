/*
 * Assembles http URLs with URL-encoded query strings from a Vector of FormPart name/value entries,
 * and checks the basic shape of an email address.
 */
package milator.util;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

public class UrlBuilder
{
	public static String buildUrl(String host, int port, String path, Vector parts)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		sb.append(host);
		// A port of 0 or less is left out, and a null path becomes "/".
		if (port > 0)
		{
			sb.append(":");
			sb.append(port);
		}
		sb.append(path != null ? path : "/");
		if (parts != null)
		{
			if (parts.size() > 0)
			{
				sb.append("?");
			}
			sb.append(buildQuery(parts));
		}
		return sb.toString();
	}
	
	public static String buildQuery(Vector parts)
	{
		StringBuffer sb = new StringBuffer();
		
		boolean delim = false;
		for (Enumeration en = parts.elements(); en.hasMoreElements(); )
		{
			FormPart part = (FormPart) en.nextElement();
			String key = (String) part.name;
			String value = (String) part.value;
			// A null value is sent as empty, giving "name=".
			if (value == null)
			{
				value = "";
			}
	
			if (delim)
			{
				sb.append("&");
			}
			sb.append(urlEncode(key));
			sb.append("=");
			sb.append(urlEncode(value));
			delim = true;
		}
		return sb.toString();
	}
	
	private static String urlEncode(String s)
	{
		String s2 = s;
		try
		{
			// Encoding follows form rules, so a space becomes "+"; if encoding throws, the raw
			// string is used.
			s2 = URLEncoder.encode(s, "UTF-8");
		}
		catch(Exception e)
		{
			
		}
		return s2;
	}
	
	public static boolean isValidEmail(String email)
	{
		boolean ret = false;
		int at = email.indexOf("@");
		if (at > 0)
		{
			try
			{
				String afterAt = email.substring(at+1, email.length());
				if (afterAt.indexOf("..") < 0)
				{
					int lastPeriod = afterAt.lastIndexOf('.');
					if (lastPeriod != -1)
					{
						ret = true;	
					}
				}
			}
			catch(Exception e)
			{
				
			}

		}
		return ret;
	}
};
