/*
 * Lesson screen for lesson 1: the initializer sets lessonNumber before onCreate runs.
 */
package com.braladex.polyglotarticles;

public class Lesson1Activity extends AbstractLessonActivity
{
	{
		lessonNumber = 1;
	}
}
