/*
 * Starts a lesson activity with chosen boolean preferences, then drives it through its two word
 * grids. options reads a grid's adapter items, tap and tapWord click one of them by text, and
 * answer replays the current exercise's tokens. idle and wait run the main looper after each
 * action so that posted work finishes before the next check. The current exercise is read from the
 * static AbstractLessonActivity.currentExercise.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.braladex.polyglotarticles.engine.LessonLexer;
import com.braladex.polyglotarticles.grammar.Lang;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Test helper: a lesson screen started as the launcher starts it, and a learner's taps on it.
 */
class LessonScreen
{
	ActivityController<? extends AbstractLessonActivity> controller;
	AbstractLessonActivity activity;

	// Preferences come in pairs: key, value
	LessonScreen(Class<? extends AbstractLessonActivity> screen, Object... preferences)
	{
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < preferences.length; i += 2)
			editor.putBoolean((String) preferences[i], (Boolean) preferences[i + 1]);
		// commit writes synchronously, so the values are stored before setup starts the activity.
		editor.commit();
		controller = Robolectric.buildActivity(screen).setup();
		activity = controller.get();
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void wait(int millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	GridView grid(int index)
	{
		// Index 0 is the first grid; any other index means the second.
		return (GridView) activity.findViewById(index == 0 ? R.id.wordsGrid1 : R.id.wordsGrid2);
	}

	String text(int id)
	{
		CharSequence text = ((TextView) activity.findViewById(id)).getText();
		// A null text reads as "", so callers can compare strings directly.
		return text == null ? "" : text.toString();
	}

	void click(int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	ArrayList<String> options(int gridIndex)
	{
		ArrayList<String> words = new ArrayList<>();
		GridView grid = grid(gridIndex);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			words.add((String) grid.getAdapter().getItem(i));
		return words;
	}

	void tap(int gridIndex, String word)
	{
		GridView grid = grid(gridIndex);
		// Matches case-sensitively; tapWord first swaps in the grid's own spelling.
		int position = options(gridIndex).indexOf(word);
		if (position < 0)
			fail("no '" + word + "' in " + options(gridIndex));
		grid.performItemClick(null, position, 0);
		idle();
	}

	// Taps the option that is the word but for case
	void tapWord(int gridIndex, String word)
	{
		// The last case-insensitive match wins; if nothing matches, the word stays as it is and
		// tap fails the test.
		for (String option : options(gridIndex))
			if (option.equalsIgnoreCase(word))
				word = option;
		tap(gridIndex, word);
	}

	// The current sentence as a right answer shows it, but for case: its words and the Russian
	// text's end symbol
	static String rightAnswer() throws Exception
	{
		String russian = AbstractLessonActivity.currentExercise.getText(Lang.Rus);
		// For example, "{The} cat sleeps" with a Russian text ending in "." gives "cat sleeps.".
		return String.join(" ", new LessonLexer().simpleWords(AbstractLessonActivity.currentExercise.getText(Lang.Eng)))
				+ russian.charAt(russian.length() - 1);
	}

	ArrayList<LessonLexer.Token> tokens() throws Exception
	{
		return new LessonLexer().tokenize(AbstractLessonActivity.currentExercise.getText(Lang.Eng));
	}

	/**
	 * Taps the first upTo tokens, each from the grid that holds it. A keyword is skipped by a tap
	 * on the word after it, or tapped itself (an extra word) with tapKeywords; with
	 * leaveOutArticle an article is not tapped (a missing word).
	 */
	void answer(ArrayList<LessonLexer.Token> tokens, int upTo, boolean leaveOutArticle, boolean tapKeywords)
	{
		// The grids hold groups 0 and 1 first; each pick puts the next group in the picked grid
		int[] shown = { 0, 1 };
		int next = 2;
		for (int t = 0; t < upTo; t++)
		{
			LessonLexer.Token token = tokens.get(t);
			boolean keyword = token.type == LessonLexer.TokenType.KeyWord;
			if (keyword && !tapKeywords || leaveOutArticle && token.text.matches("(?i)an?|the"))
				continue;
			// Token t is in grid 0 when that grid shows group t; otherwise it is taken from grid
			// 1.
			int grid = shown[0] == t ? 0 : 1;
			tapWord(grid, token.text);
			// The tapped grid moves on to the next group not yet shown, so after token 0 grid 0
			// shows group 2.
			shown[grid] = next++;
			// When the keyword before was skipped, the other grid also moves on, so both grids
			// pass both the keyword and the word.
			if (t > 0 && tokens.get(t - 1).type == LessonLexer.TokenType.KeyWord && !tapKeywords)
				shown[1 - grid] = next++;
		}
	}

	void answer(boolean right) throws Exception
	{
		ArrayList<LessonLexer.Token> tokens = tokens();
		// A wrong answer is the right one with its articles left out; keywords are never tapped.
		answer(tokens, tokens.size(), !right, false);
	}

	// As a rotation does: the screen is made anew from its saved state
	void recreate()
	{
		// recreate destroys the activity and makes a new one from its saved state, so activity has
		// to be read from the controller again.
		controller.recreate();
		activity = controller.get();
		idle();
	}

	void destroy()
	{
		// Pauses, stops and destroys the activity in that order, as the system would, ending it
		// between tests.
		controller.pause().stop().destroy();
	}
}
