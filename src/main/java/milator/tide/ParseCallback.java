/*
 * Callback receiving a parsed StationSource, or an error message and code.
 */
package milator.tide;

public interface ParseCallback
{
	void onParsed (StationSource result, boolean error, String errorMessage, int errorCode);
}
