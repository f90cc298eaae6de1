/*
 * Parcelable pair of a text and an optional Delta.TYPE, written as a string followed by an int.
 */
package com.braladex.polyglotarticles.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.braladex.polyglotarticles.diff.Delta;

class DiffRecord implements Parcelable {
    public static final Creator<DiffRecord> CREATOR = new Creator<DiffRecord>() {
        @Override
        public DiffRecord createFromParcel(Parcel in) {
            return DiffRecord.fromParcel(in);
        }

        @Override
        public DiffRecord[] newArray(int size) {
            return new DiffRecord[size];
        }
    };
    DiffRecord(){}

    DiffRecord(String text){
        this.text = text;
    }
    String text;
    Delta.TYPE type;

    private static DiffRecord fromParcel(Parcel in) {
        DiffRecord result = new DiffRecord();
        result.text = in.readString();
        int t = in.readInt();
        // -1 stands for a null type; any other value is an ordinal, so the encoding depends on the
        // order in which Delta.TYPE declares its constants.
        result.type = t == -1? null : Delta.TYPE.values()[t];
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in fromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(type == null? -1: type.ordinal());
    }

}
