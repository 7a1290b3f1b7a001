/*
 * Binder that gives bound clients the TrackExportService instance passed to its constructor.
 */
package milator.network;

import android.os.Binder;

public class ServiceBinder2 extends Binder
{

	final TrackExportService service;
	
	public ServiceBinder2( TrackExportService service )
	{
		this.service = service;
	}
	
	public TrackExportService getService()
	{
		return service;
	}
	
}
