package milator.storage;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import milator.util.FormPart;
import milator.util.NodeTree;
import milator.util.TreeNode;

/**
 * Reads a country's list of downloadable maps. Same layout as the catalog files: a comma-separated
 * header, then four lines per map: group, subgroup, map id and map name. The tree holds the groups
 * (String data), each with its subgroups (String data), each with its maps (FormPart of id and
 * name), in file order.
 */
public class MapLoader implements Runnable
{
	private String path;
	private MapCallback callback;

	public MapLoader(String path, MapCallback callback)
	{
		this.path = path;
		this.callback = callback;
	}

	/**
	 * Returns the child of parent (or of the tree when parent is null) whose data is label, adding
	 * it at the end when there is none.
	 */
	private static TreeNode findOrAdd(NodeTree tree, TreeNode parent, String label)
	{
		int count = (parent == null) ? tree.getNodeCount() : parent.getChildCount();
		for (int i = 0; i < count; i++)
		{
			TreeNode node = (parent == null) ? tree.getNode(i) : parent.getChild(i);
			if (label.equals(node.getData()))
			{
				return node;
			}
		}
		TreeNode node = tree.createNode(false);
		node.setData(label);
		if (parent == null)
		{
			tree.addNode(node);
		}
		else
		{
			parent.addChild(node);
		}
		return node;
	}

	private NodeTree load() throws Exception
	{
		NodeTree tree = NodeTree.newTree();
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try
		{
			// the header line only names the columns
			reader.readLine();
			String group;
			while ((group = reader.readLine()) != null)
			{
				String subgroup = reader.readLine();
				String id = reader.readLine();
				String name = reader.readLine();
				// a row cut short by the end of the file is dropped
				if (name == null)
				{
					break;
				}
				TreeNode sub = findOrAdd(tree, findOrAdd(tree, null, group), subgroup);
				TreeNode leaf = tree.createNode(true);
				leaf.setData(new FormPart(id, name));
				sub.addChild(leaf);
			}
		}
		finally
		{
			reader.close();
		}
		return tree;
	}

	public void run()
	{
		NodeTree tree = null;
		String message = "";
		try
		{
			tree = load();
		}
		catch (Exception ex)
		{
			message = "Error loading the map list: " + ex.toString();
		}
		if (callback != null)
		{
			callback.onLoadComplete(tree != null, tree, message);
		}
	}
}
