/*
 * Binder that hands bound clients the MapDownloadService it was constructed with.
 */
package milator.network;

import android.os.Binder;

public class ServiceBinder extends Binder
{
	final MapDownloadService service;
	public ServiceBinder(MapDownloadService service)
	{
		super();
		this.service = service;
	}
	
	public MapDownloadService getService()
	{
		return service;
	}
}
