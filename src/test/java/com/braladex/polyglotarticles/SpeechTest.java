/*
 * Checks the speech side of a lesson screen: text-to-speech says each tapped word and then the
 * finished sentence, and the end of that speech moves the lesson on. The answer's icon launches a
 * speech recognizer, whose candidate phrases are matched against the right answer. hear answers
 * the launched request with a list of candidates, so each test drives recognition without a real
 * recognizer. Speech and recognition steps take effect only after an idle.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.braladex.polyglotarticles.engine.LessonLexer;
import com.braladex.polyglotarticles.grammar.Lang;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.Exercise;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest
{
	private LessonScreen screen;

	@After
	public void tearDown()
	{
		screen.destroy();
	}

	@Test
	public void saysTheTappedWordAndTheRightSentenceThenGoesOnWhenSpeechEnds() throws Exception
	{
		// Turning speak_word on makes tapped words spoken.
		screen = new LessonScreen(Lesson1Activity.class, "speak_word", true);
		// English has to be available, and the init listener told of success, before anything is
		// spoken, since the test calls onInit itself.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

		ArrayList<LessonLexer.Token> tokens = screen.tokens();
		// Tapping only the first token already speaks that token.
		screen.answer(tokens, 1, false, false);
		assertEquals(tokens.get(0).text.toLowerCase(), tts.getLastSpokenText().toLowerCase());

		Exercise exercise = AbstractLessonActivity.currentExercise;
		String right = LessonScreen.rightAnswer();
		// Token t is tapped in grid t % 2, completing the answer word by word.
		for (int t = 1; t < tokens.size(); t++)
			screen.tapWord(t % 2, tokens.get(t).text);
		assertTrue(right.equalsIgnoreCase(tts.getLastSpokenText()));
		// The end of speech, not the 1.5 s delay, brings the next sentence
		LessonScreen.idle();
		assertNotEquals(exercise, AbstractLessonActivity.currentExercise);
	}

	private void hear(String... candidates)
	{
		// With no answer built, the icon starts recognition, and the test reads back the request
		// it launched.
		screen.click(R.id.foreignTextImage);
		ShadowActivity.IntentForResult request = shadowOf(screen.activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
		assertEquals(30464, request.requestCode);
		Intent results = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList(candidates)));
		// Delivers the candidates as a successful result, and idling lets the screen handle them.
		shadowOf(screen.activity).receiveResult(request.intent, Activity.RESULT_OK, results);
		LessonScreen.idle();
	}

	@Test
	public void theMicHearsTheAnswerOrRebuildsANearMissWordByWord() throws Exception
	{
		screen = new LessonScreen(Lesson1Activity.class);
		// Gives the package manager an activity that answers ACTION_RECOGNIZE_SPEECH.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(screen.activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

		// Lesson 1's sentences have four words, the third an article
		List<String> words = new LessonLexer().simpleWords(AbstractLessonActivity.currentExercise.getText(Lang.Eng));
		String right = String.join(" ", words);
		// The first candidate swaps the article for the, and the second is the right sentence in
		// lower case, so the right answer shows only if the matching candidate is chosen over the
		// first.
		hear(right.replace(" " + words.get(2) + " ", " the "), right.toLowerCase());
		assertTrue(LessonScreen.rightAnswer().equalsIgnoreCase(screen.text(R.id.foreignText)));
		screen.click(R.id.mainLayout);
		assertEquals(1, Program.getStatistic(1)[1]);
		LessonScreen.wait(1500);

		// The first candidate takes "the" for the article and mishears the last word; the
		// second has the article and a near miss of the last word
		words = new LessonLexer().simpleWords(AbstractLessonActivity.currentExercise.getText(Lang.Eng));
		hear(words.get(0) + " " + words.get(1) + " the zzz", words.get(0) + " " + words.get(1) + " " + words.get(2) + " " + words.get(3) + "s");
		right = LessonScreen.rightAnswer();
		String nearMiss = right.substring(0, right.length() - 1) + "s" + right.charAt(right.length() - 1);
		assertTrue(nearMiss.equalsIgnoreCase(screen.text(R.id.foreignText)));
		screen.click(R.id.mainLayout);
		// The near miss is judged wrong and recorded as 0 in cell 2.
		assertEquals(0, Program.getStatistic(1)[2]);

		// An empty result is judged wrong: the question stays and the whole sentence shows missing
		screen.click(R.id.mainLayout);
		hear("");
		screen.click(R.id.mainLayout);
		assertEquals(AbstractLessonActivity.currentExercise.getText(Lang.Rus), screen.text(R.id.nativeText));
		assertTrue(LessonScreen.rightAnswer().equalsIgnoreCase(screen.text(R.id.rightText)));
	}
}
