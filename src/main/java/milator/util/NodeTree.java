/*
 * Abstract list of top-level TreeNode objects with a node factory; newTree returns a VectorTree.
 */
package milator.util;

public abstract class NodeTree
{
	public static NodeTree newTree()
	{
		return new VectorTree();
	}
	
	abstract public TreeNode createNode(boolean isLeaf);
	abstract public void addNode(TreeNode node);
	
	abstract public int getNodeCount();
	abstract public TreeNode getNode(int index);
};
