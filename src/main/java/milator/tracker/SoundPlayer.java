/*
 * Abstract sound output; create returns a SoundPoolPlayer, or null if building it throws.
 */
package milator.tracker;

import android.content.Context;

public abstract class SoundPlayer
{
	public static SoundPlayer create(Context context)
	{
		SoundPlayer result = null;
		try
		{		
			result = new SoundPoolPlayer(context);
		}
		catch (Exception ex)
		{		
		}
		return result;
	}

	public abstract void release();
	public abstract void play();
	public abstract void playAlternate();

	
}
