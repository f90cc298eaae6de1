/*
 * Drives lesson screens under Robolectric through a LessonScreen helper and checks what right,
 * wrong, undone, rotated and rating-raising answers do to the views, to the static
 * AbstractLessonActivity.currentExercise and to the per-lesson answer cells that Program keeps.
 * Each test builds its own screen, and tearDown destroys it. The assertions expect the counts of
 * every lesson to start from zero in each test. Delayed steps are driven by LessonScreen.wait and
 * LessonScreen.idle, so whatever goes on after a delay only shows once the test has waited or
 * idled.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.braladex.polyglotarticles.engine.LessonLexer;
import com.braladex.polyglotarticles.grammar.Lang;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Exercise;

@RunWith(RobolectricTestRunner.class)
public class LessonTest
{
	/**
	 * Each test must set this before anything else, since tearDown destroys whatever it holds.
	 */
	private LessonScreen screen;

	@After
	public void tearDown()
	{
		screen.destroy();
	}

	@Test
	public void rightAnswerIsCountedAndTheNextSentenceFollows() throws Exception
	{
		screen = new LessonScreen(Lesson1Activity.class);
		// The exercise shown when the screen opens, kept so the test can later prove that another
		// exercise replaced it.
		Exercise first = AbstractLessonActivity.currentExercise;
		assertEquals(first.getText(Lang.Rus), screen.text(R.id.nativeText));
		assertEquals("", screen.text(R.id.nativeTextContext));
		// Read before answering, because the screen moves on to another exercise after the delay.
		String right = LessonScreen.rightAnswer();

		screen.answer(true);

		assertTrue(screen.text(R.id.foreignText).equalsIgnoreCase(right));
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.okText).getVisibility());
		assertTrue(Arrays.asList(screen.activity.getResources().getStringArray(R.array.okStrings))
				.contains(screen.text(R.id.okText)));
		// Cell 0 holds the number of the cell written last and cell 1 the first answer's result, 1
		// for right, as ProgressTest also shows.
		assertEquals(1, Program.getStatistic(1)[1]);
		assertEquals(1, Program.getStatistic(1)[0]);

		// The judged right answer stays on screen until the 1.5 s wait has passed; only then does
		// the next exercise come.
		LessonScreen.wait(1500);
		assertNotSame(first);
		// One right answer among the 100 cells rates 1 × 0.05 = 0.05, which the rating view shows
		// as 0.1.
		assertEquals("0.1", screen.text(R.id.rating));
		assertEquals("1", screen.text(R.id.good));
		assertEquals("", screen.text(R.id.foreignText));
		// The previous sentence of the same group shows above, or none when a new group began
		String context = screen.text(R.id.nativeTextContext);
		assertTrue(context.equals(first.getText(Lang.Rus)) || context.isEmpty());
	}

	/**
	 * Compares by equality, not identity, so it passes only when the current exercise is a
	 * different one.
	 */
	private void assertNotSame(Exercise exercise)
	{
		assertNotEquals(exercise, AbstractLessonActivity.currentExercise);
	}

	@Test
	public void wrongAnswerShowsTheMissingWordAndATapGoesOn() throws Exception
	{
		screen = new LessonScreen(Lesson1Activity.class);
		Exercise exercise = AbstractLessonActivity.currentExercise;
		screen.answer(false);

		Spanned right = (Spanned) ((TextView) screen.activity.findViewById(R.id.rightText)).getText();
		// Exactly one word of the right answer carries an underline as missing, and the pattern
		// an? lets it be only a or an.
		UnderlineSpan[] missing = right.getSpans(0, right.length(), UnderlineSpan.class);
		assertEquals(1, missing.length);
		assertTrue(right.subSequence(right.getSpanStart(missing[0]), right.getSpanEnd(missing[0])).toString().matches("an?"));
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.rightText).getVisibility());
		// The wrong answer writes 0 into cell 1, while the bad counter shows 1.
		assertEquals(0, Program.getStatistic(1)[1]);
		assertEquals("1", screen.text(R.id.bad));

		// Nothing goes on by itself after a wrong answer; a tap does
		LessonScreen.wait(3000);
		assertSame(exercise, AbstractLessonActivity.currentExercise);
		screen.click(R.id.mainLayout);
		assertNotSame(exercise);
		assertEquals(View.GONE, screen.activity.findViewById(R.id.rightText).getVisibility());
	}

	@Test
	public void anArticleThatTheSentenceLeavesOutIsStruckOut() throws Exception
	{
		screen = new LessonScreen(Lesson3Activity.class);
		ArrayList<LessonLexer.Token> tokens = screen.tokens();
		screen.answer(tokens, tokens.size(), false, true);

		// Every struck-out span must be the word the, and a second check below requires at least
		// one, so an empty span list cannot pass the loop unnoticed.
		Spanned answer = (Spanned) ((TextView) screen.activity.findViewById(R.id.foreignText)).getText();
		for (StrikethroughSpan extra : answer.getSpans(0, answer.length(), StrikethroughSpan.class))
			assertTrue(answer.subSequence(answer.getSpanStart(extra), answer.getSpanEnd(extra)).toString().equalsIgnoreCase("the"));
		assertTrue(answer.getSpans(0, answer.length(), StrikethroughSpan.class).length > 0);
		// An answer with an extra article counts as wrong, so cell 1 of lesson 3 holds 0.
		assertEquals(0, Program.getStatistic(3)[1]);
	}

	@Test
	public void undoTakesBackTheLastWordWithTheSkippedKeywordAndBackAsksToLeave() throws Exception
	{
		// The extra pair of arguments switches autoCheckTestResult off for this screen only.
		screen = new LessonScreen(Lesson3Activity.class, "autoCheckTestResult", false);
		ArrayList<LessonLexer.Token> tokens = screen.tokens();
		// The English sentence split into plain words, which is the measure the answer text is
		// compared against after each undo.
		List<String> words = new LessonLexer().simpleWords(AbstractLessonActivity.currentExercise.getText(Lang.Eng));
		screen.answer(true);
		// A complete answer waits for a tap
		assertEquals(screen.activity.getString(R.string.screen_hint_cancel), screen.text(R.id.hintText));

		// The answer's icon takes back the last word, which skipped the keyword before it
		screen.click(R.id.foreignTextImage);
		assertTrue(screen.text(R.id.foreignText).equalsIgnoreCase(String.join(" ", words.subList(0, words.size() - 1))));
		List<String> articles = Arrays.asList("a", "an", "the");
		// The keyword options may sit in either grid, so the test picks whichever grid holds all
		// three articles.
		ArrayList<String> keywordOptions = screen.options(0).containsAll(articles) ? screen.options(0) : screen.options(1);
		assertEquals(3, keywordOptions.size());
		assertTrue(keywordOptions.containsAll(articles));
		// The undone last token is offered again in one of the two grids.
		assertTrue(screen.options(0).contains(tokens.get(tokens.size() - 1).text) || screen.options(1).contains(tokens.get(tokens.size() - 1).text));

		// Back takes back a word too; the answer built again is checked on a tap
		screen.activity.onBackPressed();
		// Each press removes one more word, so after the icon and this press words.size() - 2
		// words are left.
		assertEquals(words.size() - 2, screen.text(R.id.foreignText).split(" ").length);
		screen.activity.onBackPressed();
		// The loop ends only because each press removes a word until the text is empty.
		while (screen.text(R.id.foreignText).length() > 0)
			screen.activity.onBackPressed();
		screen.answer(true);
		screen.click(R.id.mainLayout);
		// Only the rebuilt answer, judged on the tap, is counted, so cell 1 holds 1.
		assertEquals(1, Program.getStatistic(3)[1]);
		// Waits for the next sentence, so the answer is empty when Back is pressed.
		LessonScreen.wait(1500);

		// Back with no word asks to leave: No stays, Yes closes
		screen.activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.activity.getString(R.string.on_exit_text), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dialog's button handler run before isFinishing is read.
		LessonScreen.idle();
		assertFalse(screen.activity.isFinishing());
		screen.activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LessonScreen.idle();
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void aRatingOf45UnlocksTheNextLessonOnce() throws Exception
	{
		screen = new LessonScreen(Lesson1Activity.class);
		// The 89 right answers added directly and the 90th given on screen make 90 × 0.05 = 4.5,
		// the rating that moves lesson 2 to status 1.
		for (int i = 0; i < 89; i++)
			Program.addCorrectAnswer(1);
		assertEquals(0, Program.getStatus(2));

		screen.answer(true);
		assertEquals(4.5F, Program.getRating(1), 0.001F);
		assertEquals(1, Program.getStatus(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.activity.getString(R.string.lesson_unlocked_title), shadowOf(dialog).getTitle().toString());

		// The neutral button shares the unlock: it starts a chooser that wraps a text/plain intent
		// whose text ends with the share string for lesson 2.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		LessonScreen.idle();
		Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(screen.activity.getString(R.string.lesson_unlocked_share_text, 2)));

		// The next right answer keeps the rating and asks nothing
		LessonScreen.wait(1500);
		screen.answer(true);
		// The latest dialog is still the one shown at 4.5, and cell 0 has moved on to 91, so the
		// answer was counted without a second unlock dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(91, Program.getStatistic(1)[0]);

		// The dialog's positive button closes the lesson screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LessonScreen.idle();
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void halfAnAnswerAndAJudgedOneSurviveRotation() throws Exception
	{
		screen = new LessonScreen(Lesson1Activity.class);
		ArrayList<LessonLexer.Token> tokens = screen.tokens();
		String right = LessonScreen.rightAnswer();
		// Only the first two tokens are answered, leaving half an answer across the rotation.
		screen.answer(tokens, 2, false, false);
		String half = screen.text(R.id.foreignText);
		ArrayList<String> options = screen.options(0);

		// recreate rebuilds the activity, and both the half answer and the options of grid 0 must
		// come back unchanged.
		screen.recreate();
		assertEquals(half, screen.text(R.id.foreignText));
		assertEquals(options, screen.options(0));
		// Token t is tapped in grid t % 2, so the third token is looked for in grid 0 and the
		// fourth in grid 1.
		screen.tapWord(0, tokens.get(2).text);
		screen.tapWord(1, tokens.get(3).text);
		assertTrue(screen.text(R.id.foreignText).equalsIgnoreCase(right));
		assertEquals(1, Program.getStatistic(1)[1]);
		// A rotation while the right answer waits to go on starts the next sentence
		screen.recreate();
		assertEquals("", screen.text(R.id.foreignText));
		assertEquals(View.VISIBLE, screen.grid(0).getVisibility());

		// A wrong answer keeps its diff view through rotation, and a tap goes on from there
		LessonScreen.wait(1500);
		screen.answer(false);
		screen.recreate();
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.rightText).getVisibility());
		screen.click(R.id.mainLayout);
		assertEquals("", screen.text(R.id.foreignText));
		assertEquals(View.VISIBLE, screen.grid(0).getVisibility());
	}

	@Test
	public void wordGridsShowInLandscape()
	{
		// The qualifier is set before the screen is built so that the activity inflates its
		// landscape layout, where both grids need a nonzero height.
		RuntimeEnvironment.setQualifiers("+land");
		screen = new LessonScreen(Lesson1Activity.class);
		assertTrue(screen.grid(0).getHeight() > 0);
		assertTrue(screen.grid(1).getHeight() > 0);
	}
}
