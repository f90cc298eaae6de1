/*
 * Parcelable word tagged with an optional Delta.TYPE. writeToParcel stores the word, then the
 * type's ordinal or -1 for null. fromParcel reads both back in that order.
 */
package com.braladex.polyglotarticles.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.braladex.polyglotarticles.diff.Delta;

// Word of an error report, with the type of its change
class ErrorReportWord implements Parcelable{
	ErrorReportWord(String word)
	{
		this.word = word;
	}

	ErrorReportWord()
	{
	}
	String word;
	Delta.TYPE type;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(word);
		out.writeInt(type == null? -1 : type.ordinal());
	}

	public static final Parcelable.Creator CREATOR = new ErrorReportWordCreator();

	static ErrorReportWord fromParcel(Parcel in) {
		ErrorReportWord element = new ErrorReportWord();
		element.word = in.readString();
		int i = in.readInt();
		// Maps the ordinal back through values(), so the enum order must match the order at write
		// time.
		element.type = i == -1 ? null : Delta.TYPE.values()[i];
		return element;
	}

}
