/*
 * Plays one bundled sound through a SoundPool on the music stream, scaled by that stream's current
 * volume. The sound loads once in the constructor, play and playAlternate each play it once, and
 * release frees the pool.
 */
package milator.tracker;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import milator.view.RawIds;

public class SoundPoolPlayer extends SoundPlayer
{
	private SoundPool soundPool;
	private int soundId;
	private Context context;	
	private boolean enabled;
	
	@SuppressWarnings("deprecation")
	public SoundPoolPlayer(Context context)
	{
		this.context = context;
		enabled = true;

        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this.context, RawIds.tingsound, 1);
	}
	
	private void playSound(int numLoops)
	{                    
        AudioManager mgr =  (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The ratio of the current to the maximum music volume; e.g. 7 of 15 gives about 0.47 for
        // both channels.
        float volume = streamVolumeCurrent/maxVolume; 
        if (enabled)
   		try
   		{
              	// A loop count of 0 plays once at rate 1; any failure, including a call after
              	// release has nulled the pool, is ignored.
              	soundPool.play(soundId, volume, volume, 1, numLoops, 
              		1f);                                          
   		}
   		catch (Exception ex)
   		{}	
	
	}
	@Override
	public void play()
	{		
		playSound(0);
	}
	
	@Override
	public void playAlternate()
	{		
		playSound(0);
	}
	
	@Override
	public void release()
	{
		try
		{
			// The pool is nulled after release so a second call does nothing.
			if (soundPool != null)
			{
				soundPool.release();
				soundPool = null;
			}
		}
		catch (Exception ex)
		{}	
	}	
}
