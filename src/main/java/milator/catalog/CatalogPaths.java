/*
 * Abstract lookup for catalog file types, directories and paths, with one shared
 * DefaultCatalogPaths behind getInstance().
 */
package milator.catalog;

public abstract class CatalogPaths 
{
	private static DefaultCatalogPaths instance = null;
	
	public static CatalogPaths getInstance()
	{
		// Created on the first call and returned unchanged afterwards.
		if(instance == null)
		{
			instance = new DefaultCatalogPaths();
		}
		
		return instance;
	}
	
	public abstract int typeForFile(String fileName);
	
	public abstract String directoryFor(int catalogId);
	
	public abstract String pathFor(int catalogId, String fileName); 
	
	public abstract boolean exists(int catalogId, String fileName);
}
