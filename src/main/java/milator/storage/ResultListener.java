/*
 * Callback for text messages and a completion report with a Vector of records.
 */
package milator.storage;

import java.util.Vector;

public interface ResultListener
{
	void onMessage(String str);
	void onComplete(boolean complete, String msg, Vector newRecords);	
}
