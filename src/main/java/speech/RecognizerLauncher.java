/*
 * Builds a free-form US English speech-recognition intent asking for up to maxResults
 * alternatives. It starts the intent for a result only when some installed activity can handle it.
 */
package speech;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

/**
 * Starts the device's speech recognizer; its results come back to the activity's
 * onActivityResult with request code 30464.
 */
public class RecognizerLauncher
{
	public static void launch(Activity activity, int maxResults)
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
		// Where no recognizer is installed, the icon does nothing
		if (!activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty())
			activity.startActivityForResult(intent, 30464);
	}
}
