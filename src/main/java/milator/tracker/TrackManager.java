/*
 * Android service that runs GPS updates for track recording and auto-follow, sharing one location
 * registration and one foreground notification (id 4). setRegion must be called before start or
 * startAutoFollow, or they throw TrackException. Fixes come in through recordLocation, which feeds
 * the recorder, and onLocation, which feeds the listener. While recording, points go into
 * activeBuffer; saveTrack swaps it with spareBuffer and writes the spare to TrackStore, every 15
 * minutes from AutoSaveTask and once more on stop. Most state is static, so other classes can read
 * it without a reference to the service.
 */
package milator.tracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import java.io.IOException;
import java.util.Timer;

import milator.network.ServiceCommon;
import milator.storage.AppSettings;
import milator.storage.ProductVariant;
import milator.storage.TrackRecord;
import milator.storage.TrackStore;
import milator.view.R;
import milator.view.HelloActivity;

/**
 * Service running in the background where the GPS location tracking is
 * maintained for the recording and auto-follow modes.
 * <p/>
 * Tracks are in memory until they are saved. In between, an autosave
 * runs periodically.
 * 
 */
public class TrackManager extends ServiceCommon
{
  /**
   * onBind returns this same binder to every client, so all clients reach this instance.
   */
  private final IBinder binder = new TrackBinder(this);

  /**
   * Reset to false whenever GPS starts or stops. While it is false, notifyLocked posts nothing and
   * isIntervalElapsed returns false.
   */
  static boolean locked = false;

  // LocationManager object
  private LocationManager locationManager;

  /**
   * True between start and stop. While it is false, getTrack returns null and attachTrack returns
   * false.
   */
  private static boolean recording = false;

  // Last location.
  static Location lastLocation = null;

  static private boolean autoFollow = false;

  // The region key and name used for starting tracking. We keep the name for it
  // to show in status panel.
  private static String regionKey = null;

  private static String regionName = null;

  /**
   * The buffer that currently receives points. saveTrack swaps it with spareBuffer while holding
   * this object's monitor.
   */
  static Track2 activeBuffer = null;

  static private TrackRecord track = null;

  /**
   * Holds the swapped-out points while saveTrack writes them. It is cleared after a successful
   * write.
   */
  private Track2 spareBuffer;

  private TrackStore storage;

  // Auto save interval.
  private static int AUTO_SAVE_PERIOD = 15*60*1000;

  // Timer-related members
  private AutoSaveTask autoSaveTask;
  /**
   * A non-null timer means autosave is scheduled. stop also uses it to decide whether to do a
   * final closing save.
   */
  private Timer autoSaveTimer;

  // Frequency of GPS updates
  private static long minTime = 1000;
  private static float minDistance = 1;

  // Faster tracking mode for PlayBook HD.
  private static long minTimeSat = 0;
  private static float minDistanceSat = 0;

  /**
   * Mode value for which canChangeMode always allows a stop.
   */
  private static short modeNone = 0;

  // When we want recording to stop.
  public static short recordMode = 1;

  // When we want auto follow to stop.
  public static short autoFollowMode = 2;

  static boolean autoFollowing = false;

  /**
   * Recomputed on every GPS start. It is false when the settings RtFlag is set, and then no
   * recorder is created.
   */
  public static boolean recorderEnabled = true;

  private static LocationTracker recorder = null;

  /**
   * 600000 ms, that is 10 minutes after recordStart, before isRecordDue can report true.
   */
  private static long recordInterval = 600000;

  private static long autoFollowInterval = 600000;

  // This listener handles location updates and notifies us back.
  private LocationListener locationListener = new GpsListener2(this);
  // Flag to track the first fix after auto follow starts
  private boolean firstFix = true;

  /**
   * Receives fixes through onLocation. stopAutoFollow clears it.
   */
  private TrackListener listener = null;

  private NotificationManager notificationManager;

  void notifyLocked()
  {
    if (locked)
    {
      // Only posted while locked. The tag and text come from the active modes.
      notifyStatus("Locked to Satellites", getModeTag(), getModeText());
    }
  }

  /**
   * The null check lets recording and auto-follow share one registration. A second start while GPS
   * runs keeps the existing recorder and does not re-acquire the wake lock.
   */
  private void startGps()
  {
    if (locationManager == null)
    {
      buildNotification("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");
      notifyStatus("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");

      // As we are starting from the beginning, reset this to false.
      locked = false;
      lastLocation = null;

      // Acquire a reference to the system Location Manager
      locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

      // The update rate is 1000 ms and 1 m normally, or 0 and 0 on PlayBook HD, as chosen by the
      // two getters.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getMinTime(), getMinDistance(), locationListener);
      acquireWakeLock();
      startRecorder();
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

  private void startRecorder()
  {
    // The recorder is created only when the settings RtFlag is off.
    recorderEnabled = !AppSettings.getInstance().isRtFlag();
    if (recorderEnabled)
    {
      recorder = new LocationTracker();
    }
  }

  private void stopRecorder()
  {
    // The recorder is dropped only when recording was enabled at the last GPS start. After this,
    // getStats returns null.
    if (recorderEnabled)
    {
      recorder = null;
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

  /**
   * Has no effect until startGps has created a recorder.
   */
  public static void recordPoint(RouteListener listener)
  {
    if (recorderEnabled && recorder != null)
    {
      recorder.setListener(listener);
    }
  }

  /**
   * Sets the autoFollow flag.
   */
  public static void setAutoFollow(boolean autoFollow)
  {
    TrackManager.autoFollow = autoFollow;
  }

  /**
   * @return the recording
   */
  public static boolean isRecording()
  {
    return recording;
  }

  /**
   * Attach a track record to current track.
   * 
   * @param trackRecord
   */
  static public boolean attachTrack(TrackRecord trackRecord)
  {
    boolean attached = false;
    if (track != null && isRecording())
    {
      // Attaching succeeds only while recording, and only for a record that matches the one found
      // at start.
      attached = track.isSameAs(trackRecord);
    }
    return attached;
  }

  final void notifyStatus(String ticker, String title, String text)
  {
    Notification notification = buildNotification(ticker, title, text);
    // Uses the same id as the foreground notification, so it replaces the displayed notification
    // instead of adding another.
    notificationManager.notify(4, notification);
  }

  /**
   * @return the locked
   */
  public static boolean isLocked()
  {
    return locked;
  }

  /**
   * Decides whether a stop request may tear down GPS. The recording stop (mode 1) is refused while
   * auto-following, and the auto-follow stop (mode 2) is refused while recording. So stopping one
   * mode while the other runs keeps GPS and the notification alive.
   */
  public static boolean canChangeMode(int newMode)
  {
    boolean allowed = true;

    if (newMode == modeNone)
    {
      // Always allowed.
    }
    else if (newMode == recordMode)
    {
      allowed = !isAutoFollowing();
    }
    else if (newMode == autoFollowMode)
    {
      allowed = !isRecording();
    }
    return allowed;
  }

  private void stopMode(int newMode)
  {
    // A refused request leaves the location registration, wake lock, notification and recorder
    // untouched.
    if (canChangeMode(newMode))
    {
      if (locationManager != null)
      {
        locationManager.removeUpdates(locationListener);
      }
      locked = false;
      lastLocation = null;
      locationManager = null;
      releaseWakeLock();

      stopForegroundCompat(4);
      notificationManager.cancel(4);
      stopRecorder();
    } // else ignore stop request.
  }

  /**
   * @param location
   */
  void recordLocation(Location location)
  {
    if (recorderEnabled && recorder != null)
    {
      recorder.onLocation(location);
    }

  }

  /**
   * @param flag
   *          the recording to set
   */
  private static void setRecording(boolean flag)
  {
    TrackManager.recording = flag;
  }

  /**
   * Returns true when locked and at least the mode's interval has passed since that mode last
   * started. For example, with recordStart = 1000 and now = 601000, the difference of 600000 meets
   * the step. Unknown modes return false.
   */
  private static boolean isIntervalElapsed(int mode)
  {
    boolean result = false;
    long step = -1;
    long lastStopTime = -1;

    if (mode == recordMode)
    {
      step = recordInterval;
      lastStopTime = recordStart;
    }
    else if (mode == autoFollowMode)
    {
      step = autoFollowInterval;
      lastStopTime = lastAutoFollowStart;
    }
    else
    {
      return result;
    }

    long now = System.currentTimeMillis();
    {
      result = locked && (now - lastStopTime) >= step;
    }
    return result;
  }

  /**
   * @return the activeBuffer
   */
  public static Track2 getActiveBuffer()
  {
    return activeBuffer;
  }

  /**
   * @return the track
   */
  public static TrackRecord getTrack()
  {
    TrackRecord result = null;
    // Hides the record whenever recording is off, even if the field still holds one.
    if (isRecording())
    {
      result = track;
    }
    return result;
  }

  /**
   * @return the lastLocation
   */
  public static Location getLastLocation()
  {
    return lastLocation;
  }

  /**
   * @return the autoFollowing
   */
  public static boolean isAutoFollowing()
  {
    return autoFollowing;
  }

  public static int getPointCount()
  {
    // The value returned here is passed as the last argument of saveTrackFor.
    return Track.clampZoom(-1);
  }

  /**
   * Null when no recorder exists, for example before GPS starts or after stopRecorder.
   */
  public static Track getStats()
  {
    Track result = null;
    if (recorderEnabled && recorder != null)
    {
      result = recorder.getTrack();
    }
    return result;
  }

  public static boolean isRecordDue()
  {
    return isIntervalElapsed(recordMode);
  }

  public static boolean isAutoFollowDue()
  {
    return isIntervalElapsed(autoFollowMode);
  }

  private String getModeTag()
  {
    boolean recording = isRecording();
    boolean autoFollowing = isAutoFollowing();

    // Stays empty when neither mode is active.
    String result = "";

    if (recording && autoFollowing)
    {
      result = "REC/AUTO-FOLLOW";
    }
    else if (recording)
    {
      result = "REC";
    }
    else if (autoFollowing)
    {
      result = "AUTO-FOLLOW";
    }
    return result;
  }

  private String getModeText()
  {
    boolean recording = isRecording();
    boolean autoFollowing = isAutoFollowing();

    String text = "";
    if (recording && autoFollowing)
    {
      text = "Track recording/Auto Follow in progress...";
    }
    else if (recording)
    {
      text = "Track recording in progress...";
    }
    else if (autoFollowing)
    {
      text = "Auto Follow in progress...";
    }
    // May result in empty string, which is considered ok
    return text;
  }

  Notification buildNotification(String ticker, String title, String text)
  {
    Notification notification = new Notification(R.drawable.berryski_icon, ticker, System.currentTimeMillis());
    Intent notificationIntent = new Intent(this, HelloActivity.class);
    notificationIntent.putExtra("mode", "mm");
    notificationIntent.putExtra("key", regionKey);
    notificationIntent.putExtra("name", regionName);

    // FLAG_UPDATE_CURRENT with request code 0 makes each rebuild replace the extras of the
    // existing pending intent, so the notification always opens HelloActivity with the current
    // region.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    notification.setLatestEventInfo(this, title, text, pendingIntent);
    return notification;
  }

  /**
   * firstFix becomes false only when a fix is actually delivered. If no listener is set, the next
   * fix after one is attached is still flagged as the first.
   */
  public void onLocation(Location location)
  {
    if (listener != null)
    {
      listener.onLocationUpdate(location, firstFix);
      firstFix = false;
    }
  }

  public void setListener(TrackListener listener3)
  {
    this.listener = listener3;
  }

  /**
   * The synchronized method keeps the timer thread and stop from saving at the same time. Every
   * failure, including a missing region, is swallowed and nothing is saved.
   */
  public synchronized void saveTrack(boolean closeNeeded)
  {
    try
    {
      if (regionKey == null)
      {
        throw new IOException("Resort name should be set before saving track.");
      }
      else
      {
        // Only the swap holds the buffer's monitor, so the slow storage write below runs on
        // spareBuffer without holding that lock.
        synchronized (activeBuffer)
        {
          Track2 swap = spareBuffer;
          spareBuffer = activeBuffer;
          activeBuffer = swap;
          // New points now go into the buffer that was emptied by the previous save.
          activeBuffer.setInProgress(true);
        }
        // If this write throws, the clear below is skipped. The points then stay in spareBuffer
        // and become the active buffer again at the next swap.
        storage.saveTrackFor(spareBuffer, regionKey, track, closeNeeded, getPointCount());
        spareBuffer.setInProgress(false);
        spareBuffer.clear();
      }
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Every failure is rewrapped, including the region check's own TrackException. The caller then
   * sees a TrackException whose message is the inner exception's toString.
   */
  public void start() throws TrackException
  {
    try
    {
      if (regionKey == null || regionName == null)
      {
        throw new TrackException("Region name should be set before starting tracking.");
      }
      else
      {
        startGps();
        setRecording(true);
        // Called after startGps, so GPS is already running and recording is already true if the
        // lookup throws.
        track = storage.findRecord(regionKey, regionName);
        if (autoSaveTask == null)
        {
          autoSaveTask = new AutoSaveTask(this,this);
        }
        if (autoSaveTimer == null)
        {
          autoSaveTimer = new Timer();
          // 15*60*1000 = 900000 ms. This is both the delay before the first autosave and the
          // period between later ones.
          autoSaveTimer.scheduleAtFixedRate(autoSaveTask, AUTO_SAVE_PERIOD, AUTO_SAVE_PERIOD);
        }
        notifyLocked();
        // Read by isIntervalElapsed for recordMode.
        recordStart = System.currentTimeMillis();
      }
    }
    catch (Exception e)
    {
      throw new TrackException(e);
    }
  }

  public void stop()
  {
    // While auto-following, this stop is refused and GPS keeps running.
    stopMode(recordMode);
    setRecording(false);
    notifyLocked();
    if (autoSaveTimer != null)
    {
      // Cancelling does not interrupt an autosave already running. Because saveTrack is
      // synchronized, the closing save waits for it.
      autoSaveTimer.cancel();
      // closeNeeded is true only here, and it runs only when an autosave timer was scheduled.
      saveTrack(true);
      autoSaveTimer = null;
      autoSaveTask = null;
    }
    // Cleared only after the final save, because saveTrack passes track to storage.
    track = null;
  }

  @Override
  public IBinder onBind(Intent arg0)
  {
    return binder;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    locked = false;

    // Both buffers must exist before any saveTrack call. The active buffer is marked in progress
    // from the start.
    activeBuffer = new Track2();
    activeBuffer.setInProgress(true);
    spareBuffer = new Track2();
    track = null;
    storage = TrackStore.getInstance();

    // Initialize timers.
    autoSaveTask = null;
    autoSaveTimer = null;

    // Basic initializations
    locationManager = null;

    // Keep a reference to notification manager. We use it to stop our background progress icon.
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    resolveForegroundMethods();

    // For now we display the regular tracking template.
    Notification notification = buildNotification("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");
    // Foreground uses id 4, the same id that stopMode later removes.
    startForegroundCompat(4, notification);
    notifyStatus("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");

    setAutoFollow(true);
  }

  @Override
  public void onDestroy()
  {
    // Both running modes are stopped so their final saves and stop requests still run.
    setAutoFollow(false);

    // Disconnect recorders
    if (isRecording())
    {
      stop();
    }
    if (isAutoFollowing())
    {
      stopAutoFollow();
    }
    notificationManager.cancel(4);
  }

  public void startAutoFollow() throws TrackException
  {
    if (!autoFollowing)
    {
      if (regionKey == null || regionName == null)
      {
        throw new TrackException("Region name should be set before starting tracking.");
      }
      else
      {
        // autoFollowing is set only if a LocationManager was obtained. The start time is recorded
        // either way.
        startGps();
        if (locationManager != null)
        {
          autoFollowing = true;
          firstFix = true;
        }
        notifyLocked();
        lastAutoFollowStart = System.currentTimeMillis();
      }
    }
  }

  public void stopAutoFollow()
  {
    // Refused while recording, which keeps GPS running for the recorder. The auto-follow state
    // below is cleared regardless.
    stopMode(autoFollowMode);

    this.listener = null;
    autoFollowing = false;
    notifyLocked();
    firstFix = true;
  }

  
  // Start times
  private static long lastAutoFollowStart;
  /**
   * Set by start and read by isIntervalElapsed. It is 0 until start first runs, so before that
   * only the locked flag decides.
   */
  private static long recordStart;
}
