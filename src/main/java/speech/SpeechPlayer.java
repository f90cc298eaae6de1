/*
 * A process-wide singleton around one TextToSpeech engine: register creates the engine, speak
 * sends text with a fresh utterance id and keeps one completion callback, and release shuts the
 * engine down. Engine progress callbacks may arrive off the main thread. finished posts to the
 * main thread and runs the callback only if the utterance that ended is still the latest, so an
 * interrupted one never fires a newer callback. speak returns false until register has run and
 * initialization has succeeded.
 */
package speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Says English text through the device's text-to-speech engine.
 */
public class SpeechPlayer
{
	private static final SpeechPlayer INSTANCE = new SpeechPlayer();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private TextToSpeech tts;
	private boolean ready;
	private Runnable onDone;
	/**
	 * Goes up by one on each speak; its decimal string is the utterance id that finished compares
	 * against.
	 */
	private int utteranceCount;

	public static SpeechPlayer instance()
	{
		return INSTANCE;
	}

	// Makes the engine once; it is ready when it has started and speaks English
	public void register(Context context)
	{
		if (tts != null)
			return;
		tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener()
		{
			@Override
			public void onInit(int status)
			{
				// The null check covers a release that ran before initialization finished; a
				// result of LANG_AVAILABLE or better means English is supported.
				ready = status == TextToSpeech.SUCCESS && tts != null
						&& tts.setLanguage(Locale.ENGLISH) >= TextToSpeech.LANG_AVAILABLE;
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
		{
			@Override
			public void onStart(String utteranceId) { }

			@Override
			public void onDone(String utteranceId) { finished(utteranceId); }

			@Override
			public void onError(String utteranceId) { finished(utteranceId); }
		});
	}

	/**
	 * Returns false when nothing was started, so that the caller goes on by itself. Otherwise
	 * onDone, if any, runs on the main thread when this text has been said.
	 */
	public boolean speak(String text, Runnable onDone)
	{
		if (tts == null || !ready)
			return false;
		this.onDone = onDone;
		String utteranceId = Integer.toString(++utteranceCount);
		// QUEUE_FLUSH cuts off anything still being said, and only the newest callback is kept.
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) == TextToSpeech.SUCCESS;
	}

	public void release()
	{
		if (tts != null)
			tts.shutdown();
		tts = null;
		ready = false;
		onDone = null;
	}

	// Only the latest utterance runs its callback; a flushed one is forgotten
	private void finished(final String utteranceId)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (onDone != null && utteranceId.equals(Integer.toString(utteranceCount)))
				{
					Runnable done = onDone;
					onDone = null;
					done.run();
				}
			}
		});
	}
}
