/*
 * Checks an activation key against a status url built from the key and the app package name, and
 * on acceptance stores the key through MapStore.addFavorite. verify runs a FetchQueue with this
 * object as callback and one VerifyResult as its user object; onResponse fills that result, then
 * onDone or onError passes it to handleResult. The response's first line is read as a remaining
 * count. Each outcome reaches VerifyCallback.onVerified unless execute has cancelled the check.
 */
package milator.network;

import java.io.EOFException;
import java.io.LineNumberReader;
import java.io.StringReader;

import milator.storage.MapStore;
import milator.storage.ProductVariant;
import milator.storage.MapStoreClient;
import milator.util.Task;

/**
 * This class verifies an activation key. 
 * Once the key is verified, it is stored in the key store. 
 * An active key can be used only on one device. 
 */
public class KeyVerifier implements Runnable, Task, RequestCallback
{
	private MapStore keyStore;
	private String key;
	private VerifyCallback callback;
	private boolean verified;
	/**
	 * Shared by startVerify, onResponse, onError and notifyResult; it stays null until verify
	 * runs, so onError requires verify to have started.
	 */
	private VerifyResult result;
	private boolean cancelled;
	private FetchQueue worker;
	
	public KeyVerifier(MapStore mapStore, String key, VerifyCallback callback)
	{
		this.keyStore = mapStore;
		this.key = key;
		this.callback = callback;
		this.verified = false;
		this.result = null;
		this.cancelled = false;
		this.worker = null;
	}
	
	private void handleResult(VerifyResult result)
	{
		if(result.success)
		{
			ParseResult parseResult = parseResponse(result.value);
			if(null != parseResult)
			{
				parseResult.printResult();
				int nResortsLeft = parseResult.getNumLeft();
				// A count of 0 still verifies; a missing or non-numeric first line leaves -1 and
				// is rejected.
				if(nResortsLeft >= 0)
				{
					verified = true;
					// The key is stored before the callback, so a cancel arriving now suppresses
					// only the notification.
					keyStore.addFavorite(this.key);
					if(!isCancelled() && null != this.callback)
						this.callback.onVerified(true, "Activation key successfully verified!!");
				}
				else
				{
					if(!isCancelled() && null != this.callback)
						this.callback.onVerified(false, "Key " + this.key + " is invalid or is in use on a different device.");
				}
			}
			else
			{
				if(!isCancelled() && null != this.callback)
					this.callback.onVerified(false, "Error parsing key verify result.");
			}
		}
		else
		{
			if(!isCancelled() && null != this.callback)
				this.callback.onVerified(false, result.message);
		}
	}
	
	private void startVerify(String mapKey)
	{
		String url = MapStoreClient.getInstance().getMapsStatus(mapKey, ProductVariant.getPackageName());
		this.worker = new FetchQueue(this);
		result = new VerifyResult();
		this.worker.enqueueUrl(result, url);
		this.worker.processAll();
	}
	
	private ParseResult parseResponse(String response)
	{
		final ParseResult result = new ParseResult(this);
		boolean first = true;
		try
		{
			final LineNumberReader reader = new LineNumberReader(new StringReader(response));
			String line = null;
			while(null != (line = reader.readLine()))
			{
				if(first)
				{
					first = false;
					int nLeft = -1; 
					// A first line "3" gives 3, while "abc" keeps -1.
					try {nLeft = Integer.parseInt(line);}catch(Exception ignore){};
					result.setNumLeft(nLeft);
				}
				else
				{
					// subsequent lines are collected as they are
					result.addLine(line); 
				}
			}
		}
		catch(EOFException ex)
		{}
		catch(Exception ex)
		{
		}
		return result;
	}
	
	private void notifyResult()
	{
		handleResult(this.result);
	}
	
	// cancels the verification
	public void execute()
	{
		try
		{
			this.cancelled = true;
			if(null != this.worker)
				this.worker.execute();
		}
		catch(Exception ignore)
		{}
	}
	
	// download callback implementation. 
	public void onResponse(Object userObject, String resourcePath,
			String localPath, boolean failed, String failureMessage) 
	{
		// The user object must be the VerifyResult enqueued in startVerify, or the cast throws.
		VerifyResult result = (VerifyResult)userObject;
		if(failed)
		{
			result.success = false;
			result.message = result.message + failureMessage;
		}
		else
		{
			result.success = true;
			if(result.storeValue)
			{
				// The localPath argument becomes value, which handleResult parses line by line as
				// the response text.
				result.value = localPath;
			}
		}
	}

	@Override
	public void onError(String errorMessage) {
		// Appends rather than replaces, so failure text already added by onResponse is kept.
		this.result.success = false;
		this.result.message = this.result.message + errorMessage;
		this.notifyResult();
	}

	@Override
	public void onDone() {
		this.notifyResult();
	}

	public boolean isCancelled()
	{
		return this.cancelled;
	}
	
	public void verify()
	{
		this.startVerify(this.key);
	}
	
	public void run()
	{
		this.verify();
	}
}
