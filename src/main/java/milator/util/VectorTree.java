/*
 * Keeps top-level nodes in a lazily created Vector; createNode builds a leaf or branch without
 * storing it, and addNode appends.
 */
package milator.util;

import java.util.Vector;

class VectorTree extends NodeTree
{
	private Vector children = null;
	
	public VectorTree()
	{
	
	}
	
	public int getNodeCount()
	{
		return children != null ? children.size() : 0;
	}
	
	public TreeNode getNode(int index)
	{
		TreeNode node = null;
		// Negative or out-of-range indexes return null.
		if (children != null && index >= 0 && index < getNodeCount())
		{
			node = (TreeNode) children.elementAt(index);
		}
		return node;
	}
	
	public TreeNode createNode(boolean isLeaf)
	{
		return isLeaf ? (TreeNode) (new TreeLeaf()) : (TreeNode) (new TreeBranch());
	}
	
	public void addNode(TreeNode node)
	{
		if (children == null)
		{
			children = new Vector();
		}
		children.addElement(node);
	}
}
