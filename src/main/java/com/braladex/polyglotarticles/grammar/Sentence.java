/*
 * Collects words in order and joins them with single spaces; build also capitalizes the first
 * character and appends the end symbol.
 */
package com.braladex.polyglotarticles.grammar;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Words of a sentence; build gives it as a written sentence.
 */
public class Sentence
{
	private final ArrayList<String> words = new ArrayList<>();

	public void add(String word)
	{
		words.add(word);
	}

	public void addAll(Collection<String> words)
	{
		this.words.addAll(words);
	}

	// The words with single spaces, e.g. "i see a cat"
	@Override
	public String toString()
	{
		return String.join(" ", words);
	}

	// With a capital first letter and the end symbol, e.g. "I see a cat."
	public String build(char endSymbol)
	{
		String text = toString();
		// An empty sentence gives just the end symbol, such as ".", because charAt(0) is never
		// reached.
		if (!text.isEmpty())
		{
			text = Character.toUpperCase(text.charAt(0)) + text.substring(1);
		}
		return text + endSymbol;
	}
}
