package milator.tracker;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import milator.util.Logger;

/**
 * Speech output based on TextToSpeech.
 * 
 */
class TextToSpeechOutput extends SpeechOutput implements TextToSpeech.OnInitListener
{

	// Implementation
	private TextToSpeech tts;

	/**
	 * Set only after a successful init and language setup; until then, speak drops messages.
	 */
	private boolean ready = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see milator.tracker.SpeechOutput#stop()
	 */
	@Override
	public void stop()
	{
		if (this.tts != null)
		{
			tts.shutdown();
			tts = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see milator.tracker.SpeechOutput#speak(java.lang.String)
	 */
	@Override
	public void speak(String message)
	{
		if (ready)
		{
			if (tts != null)
			{
				// QUEUE_FLUSH drops any speech still queued, so a newer announcement replaces an
				// unfinished one.
				tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.speech.tts.TextToSpeech.OnInitListener#onInit(int)
	 */
	@Override
	public void onInit(int status)
	{
		if (status == TextToSpeech.SUCCESS)
		{
			// Init TTS
			if (tts == null)
			{
				// The output was stopped before initialization finished.
				Logger.info("TTS" + " was shutdown before init completed.");
			}
			else
			{
				// The language is fixed to US English; if its data is missing or unsupported,
				// speech stays disabled.
				int result = tts.setLanguage(Locale.US);
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
				{
					// Language data is missing or the language is not supported.
					Logger.info("Language is not available.");
				}
				else
				{
					ready = true;
				}
			}
		}
		else
		{
			// Initialization failed.
			Logger.info("Could not initialize TextToSpeech.");
		}
	}

	/**
	 * @param context
	 */
	TextToSpeechOutput(Context context)
	{
		// The engine reports back through onInit later; speak does nothing until then.
		tts = new TextToSpeech(context, this);
	}

}
