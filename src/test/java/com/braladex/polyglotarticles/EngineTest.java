/*
 * Plain JUnit tests of the lesson lexer, the word-level Myers diff and WordMatcher. describe turns
 * the deltas into "TYPE startA,countA startB,countB;" strings, so each expected diff is written as
 * one string.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braladex.polyglotarticles.diff.Delta;
import com.braladex.polyglotarticles.diff.MyersDiff;
import com.braladex.polyglotarticles.engine.LessonLexer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matching.WordMatcher;

public class EngineTest
{
	private static List<String> words(String text)
	{
		// Splits on single spaces only, so punctuation stays attached to its word, as in "cat.".
		return Arrays.asList(text.split(" "));
	}

	private static String describe(List<Delta> deltas)
	{
		StringBuilder sb = new StringBuilder();
		for (Delta d : deltas)
			sb.append(d.type).append(' ').append(d.startA).append(',').append(d.countA).append(' ')
					.append(d.startB).append(',').append(d.countB).append(';');
		return sb.toString();
	}

	@Test
	public void lexerSplitsKeywordsWordsAndCompoundWords() throws Exception
	{
		// Four tokens: the braced keyword "The", "cats" without its comma, "like", and the
		// bracketed "New York" as one simple word.
		ArrayList<LessonLexer.Token> tokens = new LessonLexer().tokenize("{The} cats, like [New York]!");
		assertEquals(4, tokens.size());
		assertEquals(LessonLexer.TokenType.KeyWord, tokens.get(0).type);
		assertEquals("The", tokens.get(0).text);
		assertEquals("cats", tokens.get(1).text);
		assertEquals(LessonLexer.TokenType.SimpleWord, tokens.get(3).type);
		assertEquals("New York", tokens.get(3).text);

		// simpleWords leaves out keywords, so three words remain.
		assertEquals(Arrays.asList("cats", "like", "New York"), new LessonLexer().simpleWords("{The} cats, like [New York]!"));
	}

	@Test
	public void lexerRejectsBrokenSentences()
	{
		// A word joined to a brace, an unclosed brace or bracket, empty braces and a stray closing
		// bracket must each throw.
		for (String broken : new String[] { "cat{the}", "{the cat", "[New York", "{}", "cat]" })
		{
			try
			{
				new LessonLexer().tokenize(broken);
				fail(broken);
			}
			catch (Exception expected)
			{
			}
		}
	}

	@Test
	public void diffFindsExtraMissingAndChangedWords()
	{
		// No delta, because the diff treats "I" and "i", and "cat" and "cat.", as equal words.
		assertEquals("", describe(MyersDiff.diff(words("I see a cat"), words("i see a cat."))));
		// Worked cases: dropping "the" at index 2 is a DELETE of one word from A, adding "a" is an
		// INSERT at index 2 of B, and swapping one article for another is a one-for-one CHANGE.
		assertEquals("DELETE 2,1 2,0;", describe(MyersDiff.diff(words("I like the music"), words("I like music"))));
		assertEquals("INSERT 2,0 2,1;", describe(MyersDiff.diff(words("I have cat"), words("I have a cat"))));
		assertEquals("CHANGE 2,1 2,1;", describe(MyersDiff.diff(words("I have the cat"), words("I have a cat"))));
		// Deltas come last-first
		assertEquals("INSERT 4,0 3,1;DELETE 0,1 0,0;",
				describe(MyersDiff.diff(words("the cats like the"), words("cats like the milk"))));
	}

	@Test
	public void wordsMatchExactlyButForCaseAndPunctuation()
	{
		assertTrue(WordMatcher.matchesExact("Cat,", "cat"));
		assertTrue(WordMatcher.matchesExact("i see a cat", "I see a cat."));
		assertFalse(WordMatcher.matchesExact("cats", "cat"));
	}

	@Test
	public void recognisedWordsMatchLooselyButNeverAnotherArticle()
	{
		// One letter off is accepted for a noun, while articles and two-letter words must match
		// exactly, and "dogs" against "cat" is too far apart.
		assertTrue(WordMatcher.matchesLoose("cats", "cat"));
		assertTrue(WordMatcher.matchesLoose("The", "the"));
		assertFalse(WordMatcher.matchesLoose("the", "a"));
		assertFalse(WordMatcher.matchesLoose("an", "a"));
		assertFalse(WordMatcher.matchesLoose("in", "is"));
		assertFalse(WordMatcher.matchesLoose("dogs", "cat"));
	}
}
