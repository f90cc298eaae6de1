/*
 * The languages that an exercise's texts are keyed by; Lesson.load maps XML tag names to them.
 */
package com.braladex.polyglotarticles.grammar;

public enum Lang
{
	Eng,
	Rus
}
