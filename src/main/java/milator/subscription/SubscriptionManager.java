/*
 * Holds a lazily created process-wide manager, which is always a DefaultSubscriptionManager, and
 * declares its self-test entry point.
 */
package milator.subscription;

public abstract class SubscriptionManager {
	static private SubscriptionManager instance= null;
	static public SubscriptionManager getInstance() {
		if (instance == null) {
			instance = new DefaultSubscriptionManager();
		}
		return instance;
	}
	
	public abstract void runTests();
}
