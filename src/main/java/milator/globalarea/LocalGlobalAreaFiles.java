/*
 * Lays out area files under a globalarea folder in the app's alternate base directory. There is
 * one subfolder per three-letter code that MapStoreClient gives for the zoom.
 */
package milator.globalarea;

import java.util.Locale;

import milator.storage.AppSettings;
import milator.storage.MapStoreClient;
import milator.util.FileUtil;

class LocalGlobalAreaFiles extends GlobalAreaFiles {
	private static String prefix = "global_area_gen_";
	
	private String getRootDir() {
		String baseDir = AppSettings.getInstance().getBaseDirAlt();
		if (!baseDir.endsWith("/"))
			baseDir += "/";
		baseDir += "globalarea/";
		return baseDir;
	}
	@Override
	public boolean hasGlobalArea(int zoom) {
		if (!rootExists())
			return false;
		return FileUtil.createDir(getAreaDir(zoom));
	}
	@Override
	public String getAreaDir(int zoom) {
		String a3 = MapStoreClient.getInstance().getCountryCode3(zoom);
		String path = getRootDir() + a3 + "/";
		return path;
	}
	public boolean rootExists() {
		return FileUtil.createDir(getRootDir());
	}

	@Override
	public String getAreaXmlPath(int zoom) {
		String dir = getAreaDir(zoom);
		String a3 = MapStoreClient.getInstance().getCountryCode3(zoom);
		// Lowercasing with a fixed locale keeps file names the same across device languages. Code
		// ABC gives ABC/global_area_gen_abc.xml under the root.
		String a3_lc = a3.toLowerCase(Locale.ENGLISH);
		String xmlPath  = dir + prefix + a3_lc + ".xml";
		return xmlPath;
	}
}
