/*
 * String helpers for substring replacement and delimiter splitting.
 */
package milator.util;

public class StringUtils
{
	public static String replaceAll(String src, String oldString, String newString)
	{
		if (src == null)
			src = "";
		else
		{
			StringBuffer newStrB = new StringBuffer();
			int strLoc = 0;
			int foundLoc = 0;
	
			while ((foundLoc = src.indexOf(oldString, strLoc)) != -1)
			{
				newStrB.append(src.substring(0, foundLoc));
				newStrB.append(newString);
				newStrB.append(src.substring(foundLoc + oldString.length()));
	
				src = newStrB.toString();
				newStrB.delete(0, newStrB.length());
				// Searching resumes after the inserted text, so replacement text is not rescanned;
				// e.g. replacing "-" with "+" in "a-b-c" gives "a+b+c".
				strLoc = foundLoc + newString.length();
			}
		}
		return src;
	}

	public static String[] split(String strString, String strDelimiter)
	{
		if (strString == null)
			throw new IllegalArgumentException("Input string cannot be null.");

		if ((strDelimiter.length() <= 0) || (strDelimiter == null))
			throw new IllegalArgumentException("Delimeter cannot be null or empty.");

		// One leading delimiter is dropped and a trailing one is ensured, so each token ends at a
		// delimiter; e.g. ",a,,b" becomes "a,,b," and splits into "a", "" and "b", keeping empty
		// tokens.
		if (strString.startsWith(strDelimiter))
			strString = strString.substring(strDelimiter.length());

		if (!strString.endsWith(strDelimiter))
			strString += strDelimiter;

		String[] strArray;
		int count = 0;
		int pos = 0;
		int lastPos = 0;

		// This first pass only counts tokens to size the array; the second pass fills it.
		while ((pos = strString.indexOf(strDelimiter, pos)) != -1)
		{
			count++;
			pos += strDelimiter.length();
		}

		if (count == 0)
			return null;

		strArray = new String[count];
		pos = 0;
		lastPos = 0;
		count = 0;

		while ((pos = strString.indexOf(strDelimiter, pos)) != -1)
		{
			strArray[count] = strString.substring(lastPos, pos);
			pos += strDelimiter.length();
			lastPos = pos;
			count++;
		}

		return strArray;
	}
};
