/*
 * Mutable request outcome; storeValue defaults true, so successful responses are kept in value.
 */
package milator.network;

public class VerifyResult
{
	public boolean success;
	public String message;
	//for storing raw data
	public String value;
	boolean storeValue;
	
	public VerifyResult()
	{
		this.success = false;
		this.message = "";
		this.value = "";
		storeValue = true;
	}
}
