/*
 * Holds the data object shared by the leaf and branch node classes.
 */
package milator.util;

class TreeNodeBase
{
	private Object data = null;
	
	public TreeNodeBase()
	{	
	}
	
	public Object getData()
	{
		return data;
	}
	
	public void setData(Object data)
	{
		this.data = data;
	}
};
