/*
 * Parses a lesson XML stream with a pull parser in a single pass. It returns the lessons in file
 * order and fills the caller's translations table as a side effect.
 */
package model;

import android.util.Xml;

import com.braladex.polyglotarticles.grammar.Lang;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * A group of exercises that follow one another.
 */
public class Lesson
{
	public ArrayList<Exercise> exercises = new ArrayList<>();

	/**
	 * Reads a lesson file: lesson elements holding exercise elements, each with a Rus and an Eng
	 * text and its attributes, and word elements whose key (a lowercased token) gets the options
	 * separated by '|'.
	 */
	public static ArrayList<Lesson> load(InputStream input, Hashtable<String, String[]> translations) throws Exception
	{
		ArrayList<Lesson> lessons = new ArrayList<>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		Lesson lesson = null;
		Exercise exercise = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			// Only start tags matter; text is read with nextText, which also moves past the
			// element's end tag.
			if (event != XmlPullParser.START_TAG)
				continue;
			String tag = parser.getName();
			if (tag.equals("lesson"))
			{
				lesson = new Lesson();
				lessons.add(lesson);
			}
			else if (tag.equals("exercise"))
			{
				exercise = new Exercise();
				for (int i = 0; i < parser.getAttributeCount(); i++)
					exercise.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				// Requires a lesson element earlier in the stream to hold the exercise.
				lesson.exercises.add(exercise);
			}
			else if (tag.equals("word"))
			{
				String key = parser.getAttributeValue(null, "key").toLowerCase(Locale.ENGLISH);
				// For example, "a | an |the" is trimmed and split into [a, an, the]; a later word
				// element with the same key replaces the earlier one.
				translations.put(key, parser.nextText().trim().split(" *\\| *"));
			}
			else if (!tag.equals("lessons"))
			{
				// Any other tag must be a Lang name: valueOf throws for an unknown tag and the
				// whole load fails. The text goes to the most recent exercise.
				exercise.texts.put(Lang.valueOf(tag), parser.nextText().trim());
			}
		}
		return lessons;
	}
}
