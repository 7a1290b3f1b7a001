package milator.storage;

/**
 * Unchecked: track storage throws it from methods that do not declare it.
 */
public class DataException extends RuntimeException
{
	public DataException(String s) {
		super(s);
	}
	
	/**
	 * Keeps only cause.toString() as the message. The cause is not chained, and a null cause
	 * throws NullPointerException.
	 */
	public DataException(Throwable cause) {
		super(cause.toString());
	}	
}
