/*
 * Hands out one shared LocalGlobalAreaFiles, created on the first call, and declares how a zoom's
 * area directory and XML file are found.
 */
package milator.globalarea;

public abstract class GlobalAreaFiles {
	private static GlobalAreaFiles instance = null;
	public static GlobalAreaFiles getInstance() {
		if (instance == null) {
			instance = new LocalGlobalAreaFiles();
		}
		return instance;
	}
	public abstract boolean hasGlobalArea(int zoom);
	public abstract String getAreaDir(int zoom);
	public abstract String getAreaXmlPath(int zoom);
}
