/*
 * Downloads the subscription list for the favourite maps, hands it to the subscription manager,
 * and reports to a SubscriptionCallback. fetchSubscriptions builds the URL from the favourites,
 * the package name and a cached identity. It queues the URL on a FetchQueue that calls back into
 * this object, then processes the queue. onResponse and onError record a status and message and
 * then notify. execute marks the fetcher stopped, which suppresses any later notification, before
 * calling execute on the queue; run lets the fetch run on its own thread.
 */
package milator.subscription;

import android.content.Context;

import java.util.Vector;

import milator.network.FetchQueue;
import milator.network.RequestCallback;
import milator.storage.KeyCache;
import milator.storage.MapStore;
import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;
import milator.util.Task;

public class SubscriptionFetcher implements Runnable, Task, RequestCallback {
	private FetchQueue connection = null;
	private SubscriptionCallback callback;
	private Context context= null;
	private KeyCache keyCache= null;
	/**
	 * Set by execute; once it is true, no callback is delivered.
	 */
	private boolean stopped;
 	private boolean success;
 	private String message; 

	public SubscriptionFetcher(Context context, SubscriptionCallback  callback) {
		connection = null;
		this.context = context;
		this.callback = callback;
		stopped = false;
		success = false;
		message = "";
	}

	private boolean isStopped() {
		return stopped;
	}
	
	private void notifyCallback() {
		if (callback != null && isStopped() == false) {
			callback.onComplete(success, message);
		}
	}
	
	/**
	 * Loads the KeyCache from the context on first use and reuses it afterwards.
	 */
	private String getIdentity() {
		if (keyCache == null) {
			keyCache = new KeyCache();
			keyCache.load(context);
		}
		return keyCache.getValue();
	}

	@Override
	public void execute() {
		stopped = true;
		if (this.connection != null) {
			try {
				this.connection.execute();
			} catch (Exception ex) {			
			}				
		}
	}

	@Override
	public void onResponse(Object requestObj, String url, String responseText, boolean hasErrors, String errorMessage) {
		if (hasErrors == false) {
			// getInstance only ever creates a DefaultSubscriptionManager, so this cast holds.
			DefaultSubscriptionManager mgr = (DefaultSubscriptionManager)SubscriptionManager.getInstance();
			if (mgr.updateSubscriptions(responseText) == false) {
				// The subscriptions could not be stored.
				this.success = true;
			}
		} else {
			// Report the error
			this.success = true;
			this.message = errorMessage;
		}
		notifyCallback();
	}

	@Override
	public void onDone() {
	}

	@Override
	public void onError(String errorMessage) {
		this.success = true;
		this.message = errorMessage;
		notifyCallback();
	}
	
	public void fetchSubscriptions() {
		try {
			// The queue reports back to this object through onResponse and onError.
			connection = new FetchQueue(this);
			Vector favorites = MapStore.getInstance().getFavorites();
			MapStoreClient client = MapStoreClient.getInstance();
			String url = client.getTestSubscriptionsUrl(favorites, ProductVariant.getPackageName() , getIdentity());
			connection.enqueueUrl(null,  url);
			connection.processAll();
			
		} catch (Exception ex) {
			this.success = true;
			// Setup failures, such as while building the URL, are reported with the exception
			// text.
			this.message = ex.toString();
			notifyCallback();
		}
	}
	@Override
	public void run() {
		fetchSubscriptions();
	}

}
