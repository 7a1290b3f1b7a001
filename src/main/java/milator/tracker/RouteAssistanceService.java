package milator.tracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;

import milator.assist.AssistController;
import milator.assist.AssistRouteSource;
import milator.assist.GuidanceListener;
import milator.network.ServiceCommon;
import milator.poi.Waypoint;
import milator.storage.AppSettings;
import milator.storage.ProductVariant;
import milator.storage.TrackRecord;
import milator.util.DateUtil;
import milator.view.R;
import milator.view.HelloActivity;

/**
 * Service running in the background where the route guidance is maintained.
 * 
 */
public class RouteAssistanceService extends ServiceCommon implements GuidanceListener, TrackLocationReceiver
{

	/**
	 * Returned from onBind so a bound client can reach this service instance.
	 */
	private final IBinder binder = new ServiceBinder(this);

	/**
	 * Reset to false whenever GPS starts or stops; updateLockedNotice shows the locked notice only
	 * while this is true.
	 */
	static boolean locked = false;

	// LocationManager object
	private LocationManager locationManager;
	
	// Status to indicate guidance is running or not.
	private static boolean running = false;
	
	// Last location.
	static Location lastLocation = null;

	// Set while the service is alive.
	private static boolean enabled = false;

	// The region key and name used for starting navigation. 
	// We keep the name for it to show in status panel.
	private static String regionKey = null;
	
	private static String regionName = null;
	
	// Frequency of GPS updates
	
	// By default we track at 1000ms or 1m interval.
	private static long minTime = 1000;
	/**
	 * Passed to requestLocationUpdates: at most one fix per 1000 ms or per 1 m moved.
	 */
	private static float minDistance = 1;
	
	// Faster tracking mode for PlayBook HD.
	private static long minTimeSat = 0;
	/**
	 * Zero time and distance ask the provider for fixes as often as it can deliver them; used only
	 * on the PlayBook HD variant.
	 */
	private static float minDistanceSat = 0;
	
	private static short trackMode = 0;
	
	// When navigation must be turned off.
	public static short stopMode = 1;

	// Current route data.
	private static AssistRouteSource regionData = null;

	// Guidance - location samples are delegated to this.
	private AssistController tracker = null;
	private NavigationSink listener = null;

	// Receives the GPS location updates.
	private LocationListener locationListener = new ServiceLocationListener(this);

	/**
	 * -1 means no active waypoint; onReset and onSnap set it back to -1.
	 */
	private static int routeIndex = -1;
	private static String statusTitle = "";
	private static String statusText = "";

	// Last timestamp from guidance.
	private static long lastTimestamp = -1;

	// Provider of recorded locations. While non-null, real time locations are ignored.
	private TrackEntryLocationProvider routeCallback = null;
	
	// Tracker's state:
	// -1 - Unknown
	// 0 - Location lost
	// 1 - Off route.
	// 2 - Moving away from route.
	// 3 - Approaching route.
	// 4 - Continue on route.
	// 5 - End of Route.
	private int status = -1;
	/**
	 * Waypoint index of the last approach or continue announcement; together with status it keeps
	 * the same announcement from repeating.
	 */
	private int statusArg = -1;

	// The off route distance...
	private float offRouteDistance = 60;

	// Current target route index.
	private int targetIndex = -1;
	
	// Speech and sound output
	private SpeechOutput speech = null;
	private SoundPlayer alarm = null;
	
	private NotificationManager notificationManager;

	/**
	 * Resolved on first use to the last waypoint, e.g. 8 waypoints gives target 7. Needs
	 * regionData to be set.
	 */
	private int getTargetIndex()
	{
		if (targetIndex == -1)
		{
			targetIndex = regionData.getRouteData().size() - 1;
		}
		return targetIndex;
	}

	private void startSpeech()
	{
		// Created at most once per session; create may return null, and speak then skips speech.
		if (supportsTts() && speech == null)
		{
			speech = SpeechOutput.create(this);
		}
	}

	private void stopSpeech()
	{
		if (speech != null)
		{
			speech.stop();
			speech = null;
		}
	}

	// //
	// Helpers for (android) version checks to enable the new TTS API.
	// //

	private static boolean supportsTts()
	{
		// Build.VERSION.SDK is a string; if parsing fails, the result stays false.
		boolean result = false;
		try
		{
			int platform = Integer.parseInt(Build.VERSION.SDK);
			if (platform >= Build.VERSION_CODES.DONUT)
			{
				result = true;
			}
		}
		catch (Exception E)
		{
		}
		return result;
	}

	private void startAlarm()
	{
		if (alarm == null)
		{
			alarm = SoundPlayer.create(this);
		}
	}

	private void stopAlarm()
	{
		if (alarm != null)
		{
			alarm.release();
			alarm = null;
		}
	}

	/**
	 * Update the status of approaching a point.
	 * @param index
	 * @param distance
	 * @param distanceStr
	 * @param targetName
	 */
	private void updateApproach(int index, float distance, String distanceStr, String targetName)
	{
		// Approaching means the distance is at or below offRouteDistance (60), e.g. 45 announces
		// approaching and 75 announces continue.
		if (withinRange(distance, Float.NaN))
		{
			// Announce only when the status or the target changes.
			if (status != 3 || this.statusArg != index)
			{
				status = 3;
				statusArg = index;
				speak("Approaching " + targetName + " in " + distanceStr + ".");
			}
		}
		else
		{
			if (status != 4 || this.statusArg != index)
			{
				status = 4;
				statusArg = index;
				int distanceInt = (int) distance;
				speak("Continue to " + targetName + " in " + distanceStr + ".");
			}
		}
	}

	/**
	 * Change the tracker's state and announce the new state.
	 * @param newStatus
	 * @param targetName
	 */
	private void setStatus(int newStatus, String targetName)
	{
		// Speaks only when the state changes, so repeated callbacks in the same state stay silent.
		// States 3 and 4 are announced by updateApproach instead.
		if (newStatus != status)
		{
			status = newStatus;
			switch (status)
			{
				case 0:
					speak("Gps Signal Lost.");
					break;
				case 1:
					speak("You are off route. Please get back on route.");
					break;
				case 2:
					speak("You are moving away from " + targetName + " . Check if you are going in opposite direction.");
					break;
				case 5:
					speak("Your destination is " + targetName + " ahead.");
					break;
			}
		}
	}

	private void setTimestamp(long timestamp)
	{
		lastTimestamp = timestamp;
	}

	private void speak(String message)
	{
		// Both the sound and the speech are gated on the VP setting.
		boolean alarmEnabled = AppSettings.getInstance().isVpFlag();
		if (alarmEnabled)
		{
			if (alarm != null)
			{
				alarm.play();
			}
			if (speech != null)
			{
				speech.speak(message);
			}
		}
	}

	/**
	 * Set the region to use for this session.
	 * 
	 * @param key
	 * @param name
	 */
	public static void setRegion(String key, String name)
	{
		regionKey = key;
		regionName = name;
	}
	
	private void startReplay(TrackRecord track)
	{
		// The recorded track replays on its own thread; while routeCallback is set, handleLocation
		// drops live fixes.
		routeCallback = new TrackEntryLocationProvider(track,this);
		(new Thread(routeCallback)).start();
	}	

	/**
	 * Sets the enabled flag.
	 */
	public static void setEnabled(boolean enabled)
	{
		// onCreate sets this to true and onDestroy sets it back to false.
		RouteAssistanceService.enabled = enabled;
	}

	/**
	 * Check if we have arrived at destination.
	 * @param controlPoint
	 * @param distance
	 * @param timestamp
	 * @param distanceStr
	 * @param targetName
	 */
	private boolean checkArrival(int controlPoint, float distance, long timestamp, String distanceStr, String targetName)
	{
		boolean arrived = false;

		// Arrival counts only at the final waypoint and only within range of it.
		if (controlPoint == getTargetIndex() && withinRange(distance, Float.NaN))
		{
			// Integer.MIN_VALUE, widened to long, is the timestamp that getLastTimestamp reports
			// after arrival.
			setTimestamp(-2147483648L);

			// We have arrived.
			String arrivedAt = "Arrived at : " + DateUtil.formatNow();
			setStatusMessage("Destination Arrived!!", arrivedAt);
			notifyStatus("", "Destination Arrived!!", arrivedAt);
			if (listener != null)
			{
				listener.onNotification(controlPoint, "Destination Arrived!!", arrivedAt, -2147483648L);
			}
			setStatus(5, distanceStr);
			arrived = true;
		}
		return arrived;
	}

	private static void setStatusMessage(String title, String text)
	{
		statusTitle = title;
		statusText = text;
	}

	final void notifyStatus(String ticker, String title, String text)
	{
		Notification notification = buildNotification(ticker, title, text);
		// Uses the same id as the foreground notification, so this replaces it rather than adding
		// a second one.
		notificationManager.notify(getNotificationId(), notification);
	}

	/**
	 * @return the running
	 */
	public static boolean isRunning()
	{
		return running;
	}

	private boolean withinRange(float distance, float proximity)
	{
		return distance <= offRouteDistance;
	}

	/**
	 * @param flag
	 *            the running to set
	 */
	private static void setRunning(boolean flag)
	{
		RouteAssistanceService.running = flag;
	}

	public static boolean isModeAllowed(int modeToChange)
	{
		boolean allowed = true;
		if (modeToChange == trackMode)
		{
		}
		return allowed;
	}

	/**
	 * @return the lastLocation
	 */
	public static Location getLastLocation()
	{
		return lastLocation;
	}

	private void stopTracking(int newMode)
	{
		if (isModeAllowed(newMode))
		{
			if (locationManager != null)
			{
				locationManager.removeUpdates(locationListener);
			}
			locked = false;
			lastLocation = null;
			locationManager = null;
			releaseWakeLock();

			// Foreground state and the visible notice share id 5, so both are removed together.
			stopForegroundCompat(getNotificationId());
			notificationManager.cancel(getNotificationId());
		}
	}

	/**
	 * Pass a location, or a timeout, on to the guidance.
	 * @param location
	 * @param isTimeout
	 */
	private void forwardLocation(Location location, boolean isTimeout)
	{
		AssistController currentTracker = tracker;
		if (currentTracker != null)
		{
			if (isTimeout)
			{
				// A timeout reaches the guidance as NaN coordinates with the timeout flag set.
				float nan = Float.NaN;
				currentTracker.offerSample(nan, nan, nan, true);
			}
			else
			{
				// Coordinates are narrowed from double to float before being passed to the
				// guidance and the listener.
				float longitude = (float) location.getLongitude();
				float latitude = (float) location.getLatitude();
				float speed = location.getSpeed();
				currentTracker.offerSample(longitude, latitude, speed, false);
				if (listener != null)
				{
					listener.onPosition(longitude, latitude, speed);
				}
			}
		}
	}

	/**
	 * Force a specific waypoint to be active.
	 * 
	 * @param index
	 */
	private void setRouteIndex(int index)
	{
		routeIndex = index;
		if (regionData != null)
		{
			regionData.setLevel(routeIndex);
		}
	}

	/**
	 * @return the regionData
	 */
	public static AssistRouteSource getRegionData()
	{
		return regionData;
	}

	/**
	 * @return the routeIndex
	 */
	public static int getRouteIndex()
	{
		return routeIndex;
	}

	/**
	 * @return the statusTitle
	 */
	public static String getStatusTitle()
	{
		return statusTitle;
	}

	/**
	 * @return the statusText
	 */
	public static String getStatusText()
	{
		return statusText;
	}

	public static long getLastTimestamp()
	{
		return lastTimestamp;
	}

	private int getNotificationId()
	{
		// Distinct from the id 4 used by TrackManager, so both services can show a notice at the
		// same time.
		return 5;
	}

	private String getChannelTag()
	{
		return "ROUTE-ASSIST";
	}

	private String getProgressText()
	{
		return "Route Assistance in progress...";
	}

	final void updateLockedNotice()
	{
		if (locked)
		{
			notifyStatus("Locked to Satellites", getChannelTag(), getProgressText());
		}
	}

	private void startGps()
	{
		if (locationManager == null)
		{
			// This result is discarded; notifyStatus builds its own notification.
			buildNotification("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");
			notifyStatus("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");

			// As we are starting from the beginning, reset this to false.
			locked = false;
			lastLocation = null;

			// Acquire a reference to the system Location Manager
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getMinTime(), getMinDistance(),
					locationListener);

			// The wake lock stays held until stopTracking releases it.
			acquireWakeLock();
		}
	}

	private static long getMinTime()
	{
		long result = minTime;
		if (ProductVariant.isPlaybookHd())
		{
			result = minTimeSat;
		}
		return result;
	}

	private static float getMinDistance()
	{
		float result = minDistance;
		if (ProductVariant.isPlaybookHd())
		{
			result = minDistanceSat;
		}
		return result;
	}

	Notification buildNotification(String ticker, String title, String text)
	{
		Notification notification = new Notification(R.drawable.berryski_icon, ticker, System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, HelloActivity.class);
		notificationIntent.putExtra("mode", "mm");
		notificationIntent.putExtra("key", regionKey);
		notificationIntent.putExtra("name", regionName);

		// Tapping the notice opens HelloActivity with the region key and name.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, text, pendingIntent);
		return notification;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		locked = false;

		// Basic initializations
		locationManager = null;

		// Keep a reference to notification manager. We use it to stop our background progress icon.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		resolveForegroundMethods();

		// For now we display the regular tracking template.
		Notification notification = buildNotification("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");
		// Enters the foreground before posting the scanning notice under the same id.
		startForegroundCompat(getNotificationId(), notification);
		notifyStatus("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");		

		setEnabled(true);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		setEnabled(false);

		// Stop guidance
		if (isRunning())
		{
			// Skipped when guidance never started, so teardown runs only for a live session.
			shutdown();
		}

		// Remove notifications
		notificationManager.cancel(getNotificationId());
	}

	private void notifyFollowRoute()
	{
		if (listener != null)
		{
			listener.onNotification(-1, "Please follow route...", "", -1);
		}
		setStatusMessage("Please follow route...", "");
	}

	public void start2(AssistRouteSource regionData, TrackRecord recordName) throws TrackException
	{
		// Does nothing if guidance is already running. The region must be set first, or a
		// TrackException is thrown.
		if (!isRunning())
		{
			if (regionKey == null || regionName == null)
			{
				throw new TrackException("Region name should be set before starting tracking.");
			}
			else
			{
				startGps();
				if (recordName != null)
				{
					startReplay(recordName);
				}

				// Guidance state and the tracker thread are set up only if GPS was obtained.
				if (locationManager != null)
				{
					setRunning(true);
					// Prepare the tracker.
					RouteAssistanceService.regionData = regionData;
					tracker = new AssistController(regionData, this);
					(new Thread(tracker)).start();
				}

				updateLockedNotice();
				startSpeech();
				startAlarm();
				notifyFollowRoute();
			}
		}
	}

	/**
	 * Set data sink
	 * @param outputSink
	 */
	public void setListener(NavigationSink outputSink)
	{
		listener = outputSink;
	}

	/**
	 * 
	 * @param location
	 * @param isTimeout
	 */
	@Override
	public void deliverLocation(Location location, boolean isTimeout)
	{
		forwardLocation(location, isTimeout);

	}

	private void stopPoller()
	{
		// Stop the location provider.
		if (routeCallback != null)
		{
			routeCallback.execute();
			// Dropping the reference lets live fixes through handleLocation again.
			routeCallback = null;
		}
	}

	public void shutdown()
	{
		// Teardown order: stop GPS, stop the replay, detach the listener, mark not running, stop
		// the guidance thread, then release speech and sound.
		stopTracking(RouteAssistanceService.stopMode);

		if (routeCallback != null)
		{
			stopPoller();
		}
		listener = null;
		setRunning(false);
		updateLockedNotice();

		if (tracker != null)
		{
			tracker.execute();
			tracker = null;
		}
		stopSpeech();
		stopAlarm();
	}

	/*
	 * @see milator.assist.GuidanceListener#onReset()
	 */
	@Override
	public void onReset()
	{
		setRouteIndex(-1);
		if (listener != null)
		{
			listener.onNotification(routeIndex, "GPS SIGNAL LOST", "", getLastTimestamp());
		}

		setStatusMessage("GPS SIGNAL LOST", "");
		notifyStatus("", "GPS SIGNAL LOST", "");
		setStatus(0, "");
	}

	/*
	 * @see milator.assist.GuidanceListener#onSnap(float, float)
	 */
	@Override
	public void onSnap(float x, float y)
	{
		setRouteIndex(-1);
		if (listener != null)
		{
			listener.onNotification(routeIndex, "OFF ROUTE", "", getLastTimestamp());
		}
		setStatusMessage("OFF ROUTE", "");
		notifyStatus("", "OFF ROUTE", "");
		setStatus(1, "");
	}

	/*
	 * @see milator.assist.GuidanceListener#onGuidance(int, int, int,
	 * float, long, float)
	 */
	@Override
	public void onGuidance(int wayIndex, int vertexIndex, int controlPoint, float distance,
			long timestamp, float headingDelta)
	{
		String targetName = "";
		String distanceStr = "";

		setRouteIndex(controlPoint);
		setTimestamp(timestamp);
		// If the waypoint is missing, targetName stays empty.
		Waypoint target = regionData.getRouteData().waypointAt(routeIndex);
		if (target != null)
		{
			targetName = target.getName();
		}

		// Display distance and waypoint
		AppSettings settings = AppSettings.getInstance();

		distanceStr = settings.formatHeight(distance);

		// The message is the formatted distance, then the formatted headingDelta when it is not NaN,
		// then " to " and the target name.
		String message = distanceStr
				+ (!Float.isNaN(headingDelta) ? ", " + settings.formatDegrees(headingDelta) : "")
				+ " to " + targetName;

		if (listener != null)
		{
			listener.onNotification(routeIndex, targetName, message, timestamp);
		}
		setStatusMessage(targetName, message);
		notifyStatus("", targetName, message);
		updateApproach(controlPoint, distance, distanceStr, targetName);

		AssistController currentTracker = tracker;
		if (checkArrival(controlPoint, distance, timestamp, distanceStr, targetName) && currentTracker != null)
		{
			// Pauses guidance after arrival so no further guidance events are raised for this
			// route.
			currentTracker.setPaused(true);
		}
	}

	/*
	 * @see milator.assist.GuidanceListener#onOffRoute(int, int, int,
	 * float, long, float)
	 */
	@Override
	public void onOffRoute(int wayIndex, int vertexIndex, int controlPoint, float distance,
			long timestamp, float headingDelta)
	{
		setRouteIndex(controlPoint);
		setTimestamp(timestamp);
		Waypoint target = regionData.getRouteData().waypointAt(routeIndex);
		String targetName;
		if (target != null)
		{
			targetName = target.getName();
		}
		else
		{
			targetName = "";
		}

		AppSettings settings = AppSettings.getInstance();

		String message = settings.formatHeight(distance)
				+ (!Float.isNaN(headingDelta) ? ", " + settings.formatDegrees(headingDelta) : "")
				+ " to " + targetName;

		if (listener != null)
		{
			listener.onNotification(routeIndex, "GOING BACKWARDS", message, timestamp);
		}
		setStatusMessage("GOING BACKWARDS", message);
		notifyStatus("", "GOING BACKWARDS", message);
		setStatus(2, targetName);
	}

	/**
	 * 
	 * @param location
	 * @param isTimeout
	 */
	void handleLocation(Location location, boolean isTimeout)
	{
		// Recorded locations override real-time events.
		if (routeCallback == null)
		{
			this.forwardLocation(location, isTimeout);
		}
	}

}
