/*
 * Childless tree node that reports no children and throws IllegalStateException if one is added.
 */
package milator.util;

class TreeLeaf extends TreeNodeBase implements TreeNode
{
	public TreeLeaf()
	{
	}
	
	public int getChildCount()
	{
		return 0;
	}
	
	public TreeNode getChild(int index)
	{
		return null;
	}
	
	public void addChild(TreeNode node)
	{
		throw new IllegalStateException("TreeNodeLeaf.addChild should not be called.");
	}
};
