/*
 * Holds process-wide static device state (a storage directory, a device key and a display
 * density), which initialize sets up once. initialize runs its steps in order: storage path, then
 * device key, then density. It stops at the first failure and leaves initialized false, so a later
 * call retries every step. The order matters because both the stored-id file and a freshly
 * generated id live under the storage path. The id getters return empty strings instead of null or
 * exceptions, which lets the key chooser fall through to its next source.
 */
package milator.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.UUID;

import milator.util.FileUtil;

public class DeviceInfo {
	/**
	 * Null until prepareStoragePath succeeds; once set, it always ends with folderPrefix followed
	 * by "/".
	 */
	private static String storagePath = null;
	private static String deviceId = null;
	private static boolean initialized = false;
	private static String folderPrefix = ".marinemaps_";
	/**
	 * Stays 1.0 until initDensity runs.
	 */
	private static float density = 1.0f;

	public static float getDensity(){
		return density;
	}
	
	/**
	 * The local deviceId shadows the static field, so this method stores nothing. It returns ""
	 * when the service is absent, returns null, or throws any exception.
	 */
	public static String getDeviceId(Context context)
	{
		String deviceId = "";
		try{
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null)
			{
				deviceId = tm.getDeviceId();
			}

			if(deviceId == null){
				deviceId = "";
			}
		}
		catch(Exception e){
			deviceId = "";
		}

		return deviceId;
	}

	/**
	 * Once a call has succeeded, later calls return true at once without redoing any step.
	 */
	public static boolean initialize(Activity activity)
	{
		if(initialized)
			return true;

		if(!prepareStoragePath(activity)){
			return false;
		}

		if(!resolveDeviceKey(activity)){
			return false;
		}
		
		if(!initDensity(activity)){
			return false;
		}
		
		initialized = true;
		Log.i("Info Ski", "DeviceContext prepared successfully.");
		return true;
	}

	/**
	 * Null, empty, whitespace-only and "0" all count as no id; the check is made after trimming.
	 * For example, " 0 " is blank, but "00" is not.
	 */
	private static boolean isBlank(String text){
		boolean blank = true;

		if(text != null){
			text = text.trim();
			if(!text.equals("") && !text.equals("0")){
				blank = false;
			}
		}

		return blank;
	}

	public static String getSecureAndroidId(Context context){
		String afId = "";
		try{
			afId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if(afId == null){
				afId = "";
			}
		}
		catch(Exception e){
			afId = "";
		}
		return afId;
	}

	/**
	 * Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is treated as not
	 * mounted.
	 */
	public static boolean isExternalStorageMounted(){
		if(Environment.getExternalStorageDirectory() == null)
		{
			return false;
		}

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns false only when the metrics cannot be read, which makes initialize fail; the density
	 * then keeps its earlier value.
	 */
	private static boolean initDensity(Activity activity){
		boolean success = false;
		try{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			DeviceInfo.density = metrics.density;
			// fall back to a fixed density when the reported one is out of range
			if(DeviceInfo.density <= 0.0f || DeviceInfo.density > 100.0f)
				DeviceInfo.density = 1.6f;
			success = true;
		}
		catch(Exception e){
			//size not available, use default
		}
		
		return success;
	}
	
	public static String getStoragePath(){
		return storagePath;
	}

	/**
	 * Same as getSecureAndroidId, but reads through Settings.System instead of Settings.Secure.
	 */
	public static String getSettingsAndroidId(Context activity){
		String androidId = "";
		try{
			androidId = Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID);

			if(androidId == null){
				androidId = "";
			}
		}
		catch(Exception e){
			androidId = "";
		}

		return androidId;
	}

	public static String getDeviceKey(){
		return deviceId;
	}

	/**
	 * Always overwrites the static deviceId, and returns false only when all five sources are
	 * blank. Only a generated id is written to the id file. Keys taken from telephony or the
	 * Android ids are not persisted, so they are looked up again on each initialization.
	 */
	private static boolean resolveDeviceKey(Context activity){
		// Pick any device key in the following priority order
		// 1. Id stored in the id file
		// 2. TelephonyManager device id
		// 3. Android id SECURE
		// 4. Android id from settings
		// 5. Generate and store a new id

		deviceId = DeviceInfo.loadStoredId();
		if(isBlank(deviceId)){
			deviceId = DeviceInfo.getDeviceId(activity);
			if(isBlank(deviceId)){
				deviceId = DeviceInfo.getSecureAndroidId(activity);
				if(isBlank(deviceId))
				{
					deviceId = DeviceInfo.getSettingsAndroidId(activity);
					if(isBlank(deviceId))
					{
						deviceId = DeviceInfo.generateId();
						if(isBlank(deviceId)){
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * A missing file gives "". A read that returns null also gives "", and the file is deleted so
	 * a fresh id can be generated later. Content is returned untrimmed.
	 */
	public final static String loadStoredId()
	{
		String id = "";

		String filePath = DeviceInfo.getIdFilePath();
		if(FileUtil.exists2(filePath))
		{
			id = FileUtil.readText(filePath);
			if(id == null)
			{
				id = "";
				// delete the file since it is corrupted.
				try{
					FileUtil.deleteFile(filePath);
				}
				catch(Exception e){
				}
			}
		}
		return id;
	}

	/**
	 * External storage is tried first. For example, a root of "/sdcard" becomes
	 * "/sdcard/.marinemaps_/". If creating the directory fails there, it is retried once under the
	 * app's internal files dir. If external storage was not mounted to begin with, an internal
	 * failure leaves the path null with no retry.
	 */
	private static boolean prepareStoragePath(Context context)
	{
		boolean mounted = DeviceInfo.isExternalStorageMounted();
		if(mounted){
			storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else{
			storagePath = context.getFilesDir().getAbsolutePath();
		}

		if(!storagePath.endsWith("/"))
		{
			storagePath += "/";
		}

		storagePath += folderPrefix + "/";

		// create the directory and check if it exists.
		//if root creation failed, then go to internal dir.
		if(!FileUtil.createDir(storagePath)){
			storagePath = null;
			if(mounted){
				storagePath = context.getFilesDir().getAbsolutePath();

				if(!storagePath.endsWith("/"))
				{
					storagePath += "/";
				}

				storagePath += folderPrefix + "/";
				if(!FileUtil.createDir(storagePath)){
					storagePath = null;
				}
			}
		}

		return (storagePath != null);
	}

	/**
	 * Returns "" while the storage path is null.
	 */
	private final static String getIdFilePath()
	{
		String idFile = "";
		if(storagePath != null)
		{
			idFile = storagePath;
			if(!idFile.endsWith("/"))
				idFile += "/";

			idFile += ".acmeidf";
		}
		return idFile;
	}

	/**
	 * The id is returned only when writing it succeeded. On any exception the partly written file
	 * is deleted and "" is returned, which makes resolveDeviceKey fail.
	 */
	private final static String generateId()
	{
		String id = "";

		if(storagePath == null)
			return id;

		String filePath = DeviceInfo.getIdFilePath();
		try
		{
			id = "acmeco_" + UUID.randomUUID().toString();
			FileUtil.writeText(filePath, id);

		}
		catch (Exception e)
		{
			// try to delete the file if exists.
			try{
				FileUtil.deleteFile(filePath);
			}
			catch(Exception de){}
			id = "";
		}
		return id;
	}
}
