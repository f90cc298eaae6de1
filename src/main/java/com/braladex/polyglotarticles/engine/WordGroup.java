/*
 * Parcelable holder of a word array with position, length and shuffled flag. fromParcel reads the
 * fields in the same order writeToParcel writes them, and the flag travels as 1 or 0.
 */
package com.braladex.polyglotarticles.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class WordGroup implements Parcelable
{
	public WordGroup()
	{
		
	}
	
	String[] words;
	int position;
	int length;
	boolean shuffled;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeStringArray(words);
		out.writeInt(position);
		out.writeInt(length);
		out.writeInt(shuffled ? 1 : 0);
	}

    public static final Parcelable.Creator CREATOR = new WordGroupCreator();
    
	static WordGroup fromParcel(Parcel in) 
	{
		WordGroup group = new WordGroup();
		group.words = in.createStringArray();
		group.position = in.readInt();
		group.length = in.readInt();
		group.shuffled = in.readInt() != 0;
		return group;
	}

}
