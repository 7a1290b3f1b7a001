/*
 * Callback through which MapLoadTask reports the task type, collection name, resulting collection
 * and error state once its work has run.
 */
package milator.poi;

public interface LoadListener
{
	void onLoaded (int type, String name, WaypointCollection result, boolean error, String errorMessage);
}
