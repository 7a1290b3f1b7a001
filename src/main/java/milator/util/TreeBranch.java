/*
 * Tree node that can hold children; the child Vector is created on the first addChild, so before
 * that the count is 0, and getChild returns null then and for any out-of-range index.
 */
package milator.util;

import java.util.Vector;

class TreeBranch extends TreeNodeBase implements TreeNode
{
	private Vector children = null;
	
	public TreeBranch()
	{	
	}
	
	public int getChildCount()
	{
		return children != null ? children.size() : 0;
	}
	
	public TreeNode getChild(int index)
	{
		TreeNode child = null;
		if (children != null && index >= 0 && index < children.size())
		{
			child = (TreeNode) children.elementAt(index);
		}
		return child;
	}
	
	public void addChild(TreeNode node)
	{
		if (children == null)
		{
			children = new Vector();
		}
		children.addElement(node);
	}
};
