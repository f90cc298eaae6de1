/*
 * Lesson screen for lesson 3: the initializer sets lessonNumber before onCreate runs.
 */
package com.braladex.polyglotarticles;

public class Lesson3Activity extends AbstractLessonActivity
{
	{
		lessonNumber = 3;
	}
}
