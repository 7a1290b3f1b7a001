package milator.storage;

/**
 * Told once when a BatchRunner batch ends: the batch mode, whether every item succeeded, and the
 * collected error messages.
 */
public interface LoadListener
{
	public void onProgress(int mode, boolean success, String message);
}
