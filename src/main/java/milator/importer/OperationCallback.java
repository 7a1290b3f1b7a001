/*
 * Receives an operation's code, whether any step failed, and its error text.
 */
package milator.importer;

public interface OperationCallback
{
    public void onComplete(int operation, boolean bFailed, String errorLog);
}
