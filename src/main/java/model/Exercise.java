/*
 * A value holder filled by Lesson.load: texts keyed by language and the raw attributes of the
 * exercise element. Both maps are package-private so that the loader writes them directly.
 */
package model;

import com.braladex.polyglotarticles.grammar.Lang;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * One sentence of a lesson in each language, with its attributes such as "hint".
 */
public class Exercise
{
	final EnumMap<Lang, String> texts = new EnumMap<>(Lang.class);
	final HashMap<String, String> attributes = new HashMap<>();

	public String getText(Lang lang)
	{
		return texts.get(lang);
	}

	// null when the exercise has no such attribute
	public String getAttribute(String name)
	{
		return attributes.get(name);
	}
}
