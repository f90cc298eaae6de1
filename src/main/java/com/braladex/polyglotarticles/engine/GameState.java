/*
 * Parcelable holder for the game's words, two key-word counters and a finished flag. The fields
 * are written as a string array, two ints and an int flag, and fromParcel reads them back in that
 * same order.
 */
package com.braladex.polyglotarticles.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class GameState implements Parcelable {
    public static final Creator<GameState> CREATOR = new Creator<GameState>() {
        @Override
        public GameState createFromParcel(Parcel in) {
            return GameState.fromParcel(in);
        }

        @Override
        public GameState[] newArray(int size) {
            return new GameState[size];
        }
    };
    String[] words;
    int precedingKeyWordNumber;
    int keyWordNumber;
    boolean finished;

    private static GameState fromParcel(Parcel in) {
        GameState result = new GameState();
        result.words = in.createStringArray();
        result.precedingKeyWordNumber = in.readInt();
        result.keyWordNumber = in.readInt();
        // finished is stored as 1 or 0 because this code writes the flag as an int; any nonzero
        // value reads back as true.
        result.finished = in.readInt() != 0;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(words);
        dest.writeInt(precedingKeyWordNumber);
        dest.writeInt(keyWordNumber);
        // Keep this order in step with fromParcel; swapping the two ints would silently exchange
        // the counters.
        dest.writeInt(finished? 1 : 0);
    }
}
