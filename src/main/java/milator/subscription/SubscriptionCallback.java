/*
 * Receives the outcome of a subscription fetch as a flag and a message.
 */
package milator.subscription;

public interface SubscriptionCallback {
 public void onComplete(boolean success, String message);
}
