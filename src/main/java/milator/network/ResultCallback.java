package milator.network;

import java.util.Vector;

/**
 * Callback for async results.
 *
 */
public interface ResultCallback
{

	/**
	 * Reports whether the request succeeded, with the raw response and a vector of names.
	 */
	public void onResult(boolean success, String response, Vector names);
	
}
