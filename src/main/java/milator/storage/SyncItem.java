/*
 * Contract for a named, titled item with a path and a child Vector, which loads from a Summary,
 * exposes it through getData, and can be reset or refreshed.
 */
package milator.storage;

import java.util.Vector;

import milator.analysis.Summary;

public interface SyncItem
{
	String getName();
	
	void load(Summary s) throws DataException;
	
	void reset() throws DataException;
	
	boolean isEnabled();
	
	boolean isReady();
	
	Summary getData();
	
	boolean isSelected();
	
	void refresh();
	
	Vector getChildren();
	
	String getPath();
	
	String getTitle();
}
