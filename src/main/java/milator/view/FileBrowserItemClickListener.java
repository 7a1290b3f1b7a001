/*
 * Forwards item clicks to FileBrowser.onItemClick, casting the parent to ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class FileBrowserItemClickListener implements AdapterView.OnItemClickListener
{
	final FileBrowser browser;
	FileBrowserItemClickListener(FileBrowser browser)
	{
		this.browser = browser;
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		browser.onItemClick((ListView)parent, v, position, id);
	}
}
