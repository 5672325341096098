/*
 * Parcelable pair of an int position and a boolean flag. The only constructor reads a Parcel, so
 * instances are made through CREATOR.
 */
package com.syrimex.hlstreet_library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 介绍页结果里的一个选项：所在页的位置和是否选中。
 */
public class Option implements Parcelable {

    private final int position;
    private final boolean activated;

    private Option(Parcel in) {
        // The read order must mirror writeToParcel, the int first and then the flag byte; any
        // non-zero byte reads as true.
        position = in.readInt();
        activated = in.readByte() != 0;
    }

    public int getPosition() {
        return position;
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        // The boolean is written as a single byte, 1 or 0, to match the readByte in the
        // constructor.
        dest.writeByte((byte) (activated ? 1 : 0));
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
