/*
 * Empty marker type returned by Subscription.fromXml and stored in parsed lists.
 */
package milator.subscription;

interface SubscriptionItem {
}
