package com.braladex.polyglotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import model.Exercise;

@RunWith(RobolectricTestRunner.class)
public class LessonTest
{
	private LessonScreen screen;

	@After
	public void tearDown()
	{
		screen.destroy();
	}

	private String rightAnswer() throws Exception
	{
		return String.join(" ", new LessonLexer().simpleWords(AbstractLessonActivity.currentExercise.getText(Lang.Eng)));
	}

	@Test
	public void rightAnswerIsCountedAndTheNextSentenceFollows() throws Exception
	{
		screen = new LessonScreen(Lesson1Activity.class);
		Exercise first = AbstractLessonActivity.currentExercise;
		assertEquals(first.getText(Lang.Rus), screen.text(R.id.nativeText));
		assertEquals("", screen.text(R.id.nativeTextContext));
		String right = rightAnswer();

		screen.answer(true);

		assertTrue(screen.text(R.id.foreignText).equalsIgnoreCase(right + "."));
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.okText).getVisibility());
		assertTrue(Arrays.asList(screen.activity.getResources().getStringArray(R.array.okStrings))
				.contains(screen.text(R.id.okText)));
		assertEquals(1, Program.getStatistic(1)[1]);
		assertEquals(1, Program.getStatistic(1)[0]);

		LessonScreen.wait(1500);
		assertNotSame(first);
		assertEquals("0.1", screen.text(R.id.rating));
		assertEquals("1", screen.text(R.id.good));
		assertEquals("", screen.text(R.id.foreignText));
		// The previous sentence of the same group shows above, or none when a new group began
		String context = screen.text(R.id.nativeTextContext);
		assertTrue(context.equals(first.getText(Lang.Rus)) || context.isEmpty());
	}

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
		UnderlineSpan[] missing = right.getSpans(0, right.length(), UnderlineSpan.class);
		assertEquals(1, missing.length);
		assertTrue(right.subSequence(right.getSpanStart(missing[0]), right.getSpanEnd(missing[0])).toString().matches("an?"));
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.rightText).getVisibility());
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

		Spanned answer = (Spanned) ((TextView) screen.activity.findViewById(R.id.foreignText)).getText();
		for (StrikethroughSpan extra : answer.getSpans(0, answer.length(), StrikethroughSpan.class))
			assertTrue(answer.subSequence(answer.getSpanStart(extra), answer.getSpanEnd(extra)).toString().equalsIgnoreCase("the"));
		assertTrue(answer.getSpans(0, answer.length(), StrikethroughSpan.class).length > 0);
		assertEquals(0, Program.getStatistic(3)[1]);
	}
}
