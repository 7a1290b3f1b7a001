/*
 * Receives the outcome of a key check with a user-facing message.
 */
package milator.network;

public interface VerifyCallback 
{
	public void onVerified(boolean success, String message);
}
