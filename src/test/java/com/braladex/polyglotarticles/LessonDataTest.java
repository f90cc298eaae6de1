/*
 * Loads each of the four lesson assets with Lesson.load and checks the data the screens rely on.
 * Each file needs at least two lessons, and each lesson two to four exercises. Russian texts must
 * end in ".", "!" or "?", and English texts must give at least two tokens and must not end in a
 * keyword. Every token needs a translation entry that contains it, and every hint name needs its
 * own asset.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.braladex.polyglotarticles.engine.LessonLexer;
import com.braladex.polyglotarticles.grammar.Lang;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import model.Exercise;
import model.Lesson;

@RunWith(RobolectricTestRunner.class)
public class LessonDataTest
{
	// What the lesson screens rely on: prepareLesson, parseLesson, selectGroup and HtmlHint
	@Test
	public void everyLessonFileHoldsPlayableSentences() throws Exception
	{
		for (int n = 1; n <= 4; n++)
		{
			Hashtable<String, String[]> translations = new Hashtable<>();
			ArrayList<Lesson> lessons;
			try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open("lesson" + n + ".xml"))
			{
				lessons = Lesson.load(input, translations);
			}
			assertTrue(lessons.size() >= 2);
			for (Lesson lesson : lessons)
			{
				assertTrue(lesson.exercises.size() >= 2 && lesson.exercises.size() <= 4);
				for (Exercise exercise : lesson.exercises)
				{
					String text = exercise.getText(Lang.Eng);
					assertTrue(exercise.getText(Lang.Rus).matches(".*[.!?]"));
					ArrayList<LessonLexer.Token> tokens = new LessonLexer().tokenize(text);
					assertTrue(text, tokens.size() >= 2);
					assertNotEquals(text, LessonLexer.TokenType.KeyWord, tokens.get(tokens.size() - 1).type);
					for (LessonLexer.Token token : tokens)
					{
						// Options are looked up by the lowercased token but must hold the token as
						// written or lowercased, for example "The" under the key "the".
						String[] options = translations.get(token.text.toLowerCase(Locale.ENGLISH));
						assertNotNull(token.text, options);
						assertTrue(token.text, Arrays.asList(options).contains(token.text)
								|| Arrays.asList(options).contains(token.text.toLowerCase(Locale.ENGLISH)));
					}
					String hint = exercise.getAttribute("hint");
					// Hint names are split on semicolons and map to files with underscores for
					// spaces, so "a an" opens hint_a_an.txt; open throws if that asset is missing.
					if (hint != null)
						for (String name : hint.split(" *; *"))
							RuntimeEnvironment.getApplication().getAssets().open("hint_" + name.replace(' ', '_') + ".txt").close();
				}
			}
			// Whichever of "the" and "a" has an entry, its options must be exactly a, an, the in
			// that order.
			assertEquals(Arrays.asList("a", "an", "the"), Arrays.asList(translations.get("the") != null ? translations.get("the") : translations.get("a")));
		}
	}
}
