/*
 * Callback from FileBrowser for a chosen file, which is resolved against the current directory, or
 * for a listing error message.
 */
package milator.view;

import java.io.File;

public interface FileSelectionListener
{
	void onFileSelected(File file);
	void onError(String errorMessage);

}
