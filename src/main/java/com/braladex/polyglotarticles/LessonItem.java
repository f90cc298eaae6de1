/*
 * An immutable pair of a lesson's title and description, filled from string resources by
 * MainActivity.
 */
package com.braladex.polyglotarticles;

// A row of the lesson list
class LessonItem
{
	final String title;
	final String description;

	LessonItem(String title, String description)
	{
		this.title = title;
		this.description = description;
	}
}
