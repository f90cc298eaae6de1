/*
 * A value object for one run of differing words found by a diff; type is set after construction
 * and is its only mutable field.
 */
package com.braladex.polyglotarticles.diff;

/**
 * One difference: countA words from startA of the first list against countB words from startB
 * of the second.
 */
public class Delta
{
	public enum TYPE
	{
		CHANGE,
		DELETE,
		INSERT
	}

	public final int startA;
	public final int countA;
	public final int startB;
	public final int countB;
	public TYPE type;

	public Delta(int startA, int countA, int startB, int countB)
	{
		this.startA = startA;
		this.countA = countA;
		this.startB = startB;
		this.countB = countB;
	}
}
