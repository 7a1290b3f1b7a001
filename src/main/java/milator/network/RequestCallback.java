package milator.network;

public interface RequestCallback
{
	public void onResponse(Object userObject, String inputFile, String outputFile, boolean failed, String errorMessage);
	/**
	 * Called to indicate a network error occurred. 
	 */
	public void onError(String errorMessage);
	public void onDone();
}
