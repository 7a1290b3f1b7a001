/*
 * Accepts every name it is asked about, so directory listings include all files and folders.
 */
package milator.view;

import java.io.File;
import java.io.FilenameFilter;

class AcceptAllFilter implements FilenameFilter
{
	final FileBrowser browser;
	AcceptAllFilter(FileBrowser browser)
	{
		this.browser = browser;
	}
	@Override
	public boolean accept(File dir, String name)
	{
		return true;
	}
}
