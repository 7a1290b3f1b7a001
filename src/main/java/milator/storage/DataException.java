package milator.storage;

public class DataException extends Exception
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
