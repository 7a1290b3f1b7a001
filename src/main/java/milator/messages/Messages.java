package milator.messages;

/**
 * Short notices shown to the user.
 */
public class Messages {
	public static final String locationFound = "Location found.";
}
