package milator.storage;

import milator.util.NodeTree;

public interface MapCallback
{
	/**
	 * Called once from the loader thread. tree is null when success is false; message then holds
	 * the error.
	 */
	public void onLoadComplete(boolean success, NodeTree tree, String message);
}
