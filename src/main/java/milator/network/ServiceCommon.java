/*
 * Base for MapDownloadService and TrackExportService. It owns a partial wake lock and a full wifi
 * lock, and calls startForeground and stopForeground through reflection when those methods can be
 * found. resolveForegroundMethods must run before the compat wrappers can do anything; until then
 * the Method fields are null and the wrappers fall through to an empty fallback. Both locks are
 * not reference-counted, so one release undoes any number of acquires.
 */
package milator.network;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base service that provides WakeLock / WifiLock management and
 * reflection-based wrappers around {@code startForeground} /
 * {@code stopForeground}. {@link #resolveForegroundMethods()} looks the
 * methods up; {@link #startForegroundCompat} / {@link #stopForegroundCompat}
 * invoke them, and {@link #acquireLocks} / {@link #releaseLocks} handle the locks.
 */
public  abstract class ServiceCommon extends Service {
    private  PowerManager.WakeLock  wakeLock = null;
    private  String wakeLockTag = "GpsSkiMaps_POWER";
    private  WifiManager.WifiLock  wifiLock = null;
    private  String wifiLockTag = "GpsSkiMaps_WIFI";
    private  Method startForegroundMethod = null ;
    private  Method stopForegroundMethod = null ;
    /**
     * Reused argument arrays for Method.invoke; each wrapper call refills them.
     */
    private  Object[] startForegroundArgs = new Object[2];
    private  Object[] stopForegroundArgs = new Object[1];
    @SuppressWarnings("rawtypes")
    private static final Class[] startForegroundSignature = new Class[] { int.class, Notification.class };
    @SuppressWarnings({"rawtypes", "FieldCanBeLocal"})
    private static final Class[] stopForegroundSignature = new Class[] { boolean.class };

    private void setForegroundFallback(boolean foreground) {
        // No-op fallback used when startForeground/stopForeground could not be resolved.
    }

    protected void stopForegroundCompat(int id) {
        if (stopForegroundMethod != null) {
            // The id is not used because stopForeground takes only a boolean; passing TRUE also
            // removes the notification.
            stopForegroundArgs[0] = Boolean.TRUE;
            try {
                stopForegroundMethod.invoke(this, stopForegroundArgs);
            } catch (InvocationTargetException e) {
                Log.w("ApiDemos", "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                Log.w("ApiDemos", "Unable to invoke stopForeground", e);
            }
        } else {
            setForegroundFallback(false);
        }
    }

    protected void startForegroundCompat(int id, Notification notification) {
        if (startForegroundMethod != null) {
            // The int id is autoboxed to Integer, and invoke unboxes it for the int parameter.
            startForegroundArgs[0] = id;
            startForegroundArgs[1] = notification;
            try {
                startForegroundMethod.invoke(this, startForegroundArgs);
            } catch (InvocationTargetException e) {
                Log.w("ApiDemos", "Unable to invoke startForeground", e);
            } catch (IllegalAccessException e) {
                Log.w("ApiDemos", "Unable to invoke startForeground", e);
            }
        } else {
            setForegroundFallback(true);
        }
    }

    protected void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        // Without reference counting, acquiring twice and releasing once leaves nothing held.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    protected void releaseWakeLock() {
        // The null check lets releaseLocks run when nothing was acquired, as can happen from
        // onDestroy.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    protected void acquireWifiLock() {
        WifiManager wifim = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifim.createWifiLock(WifiManager.WIFI_MODE_FULL, wifiLockTag);
        wifiLock.setReferenceCounted(false);
        wifiLock.acquire();
    }
    protected void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    protected void acquireLocks() {
        // The wake lock is taken before the wifi lock, and releaseLocks uses the same order.
        acquireWakeLock();
        acquireWifiLock();
    }
    protected void releaseLocks() {
        releaseWakeLock();
        releaseWifiLock();
    }
    /**
     * If either lookup fails, both fields are cleared, so the wrappers always fall back as a pair.
     */
    protected void resolveForegroundMethods() {
        try {
            startForegroundMethod = getClass().getMethod("startForeground", startForegroundSignature);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
        } catch (NoSuchMethodException e) {
            startForegroundMethod = null;
            stopForegroundMethod = null;
        }
    }

}
