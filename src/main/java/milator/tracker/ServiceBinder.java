/*
 * Binder handed to clients of RouteAssistanceService, so that a bound caller can reach the service
 * instance directly.
 */
package milator.tracker;

import android.os.Binder;

public class 		ServiceBinder extends Binder
{
	final RouteAssistanceService service;
	public ServiceBinder(RouteAssistanceService service)
	{
		this.service = service;
	}
	public RouteAssistanceService getService()
	{
		return service;
	}
}
