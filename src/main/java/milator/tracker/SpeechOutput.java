package milator.tracker;

import android.content.Context;
import android.os.Build;

/**
 * Speech output abstraction.
 * 
 */
public abstract class SpeechOutput
{
	/**
	 * Factory to get the only speech implementation supported - Android TTS.
	 * Returns null on platforms without TTS support.
	 * 
	 * @param context
	 * @return
	 */
	public static SpeechOutput create(Context context)
	{
		SpeechOutput result = null;
		try
		{
			// SDK is parsed from a string; a parse failure is swallowed, and null is returned.
			int version = Integer.parseInt(Build.VERSION.SDK);
			if (version >= Build.VERSION_CODES.DONUT)
			{
				result = new TextToSpeechOutput(context);
			}
		}
		catch (Exception ignored)
		{
		}
		return result;
	}

	/**
	 * 
	 * @param message
	 */
	public abstract void speak(String message);

	/**
	 * Shutdown this speech output. After calling this the implementation may not
	 * be functional.
	 */
	public abstract void stop();

}
