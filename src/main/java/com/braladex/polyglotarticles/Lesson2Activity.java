/*
 * Lesson screen for lesson 2: the initializer sets lessonNumber before onCreate runs.
 */
package com.braladex.polyglotarticles;

public class Lesson2Activity extends AbstractLessonActivity
{
	{
		lessonNumber = 2;
	}
}
