/*
 * Keeps a stack of integer ids in which revisiting an id already on the stack pops everything
 * above it instead of pushing a duplicate; pop and peek return null when it is empty.
 */
package milator.util;

import java.util.Enumeration;
import java.util.Vector;

public class HistoryStack
{
	private Vector stack;
	
	public HistoryStack()
	{
		stack = new Vector();
	}
	
	public void pushOrUnwind(int eleId)
	{
		boolean found = false;
		int count = 0;
		for (Enumeration en = stack.elements(); en.hasMoreElements(); )
		{
			Integer i = (Integer) en.nextElement();
			if (i.intValue() == eleId)
			{
				found = true;
				break;
			}
			count++;
		}
		
		if (found)
		{
			// Unwind.
			int toPop = (stack.size() - count - 1);
			for (int i = 0; i < toPop; i++)
			{
				pop();
			}
		}
		else
		{
			// An id of -1 is never pushed.
			if (eleId != -1) {
				Integer iObj = new Integer(eleId);
				stack.addElement(iObj);
			}
		}
	}
	
	public Object pop()
	{
		Object ret = null;
		int count = stack.size();
		if (count > 0)
		{
			ret = stack.elementAt(count-1);
			stack.removeElementAt(count-1);
		}
		return ret;
	}
	
	public Object peek()
	{
		Object ret = null;
		int count = stack.size();
		if (count > 0)
		{
			ret = stack.elementAt(count-1);
		}
		return ret;
	}
	
	public boolean isEmpty()
	{
		return (stack.size() == 0);
	}
};
