/*
 * Receiver for position updates, given as longitude, latitude and speed, and for notifications.
 */
package milator.tracker;

public interface NavigationSink
{
	void onPosition(float lon, float lat, float speedMs);

	void onNotification(int id, String tag, String text, long when);



}
