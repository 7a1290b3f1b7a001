/*
 * Reverses a Vector in place by swapping mirrored ends toward the middle; an odd size leaves the
 * centre element where it is.
 */
package milator.util;

import java.util.Vector;

public class VectorUtils
{
	public static void reverse(Vector vec)
	{
		int s = 0;
		int e = vec.size()-1;
		
		while (s < e)
		{
			// Swap
			Object tmp = vec.elementAt(s);
			vec.setElementAt(vec.elementAt(e), s);
			vec.setElementAt(tmp, e);
			s++;
			e--;
		}
	}
};
