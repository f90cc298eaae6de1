/*
 * Lesson screen for lesson 4: the initializer sets lessonNumber before onCreate runs.
 */
package com.braladex.polyglotarticles;

public class Lesson4Activity extends AbstractLessonActivity
{
	{
		lessonNumber = 4;
	}
}
