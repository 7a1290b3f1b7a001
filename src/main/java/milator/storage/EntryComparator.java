package milator.storage;

import java.util.Comparator;

import milator.util.FormPart;

/**
 * Orders request parameters for the signature: by name, then by value; a null value counts as "".
 */
public class EntryComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		FormPart p1 = (FormPart) o1;
		FormPart p2 = (FormPart) o2;
		int byName = text(p1.name).compareTo(text(p2.name));
		return byName != 0 ? byName : text(p1.value).compareTo(text(p2.value));
	}

	private static String text(Object o)
	{
		return o == null ? "" : o.toString();
	}
}
