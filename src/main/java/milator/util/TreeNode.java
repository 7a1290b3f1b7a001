/*
 * Common interface for tree nodes that hold a data object and children.
 */
package milator.util;

public interface TreeNode
{
	public Object getData();
	public void setData(Object data);

	public void addChild(TreeNode node);
	public int getChildCount();
	public TreeNode getChild(int index);
};
