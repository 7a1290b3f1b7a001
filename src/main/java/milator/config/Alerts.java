package milator.config;

/**
 * Alerts, by the id of the built-in dialog that shows them.
 */
public class Alerts {
	/** A track export runs under the task progress dialog (id 0). */
	public static final int EXPORT_ALERT = 0;
}
