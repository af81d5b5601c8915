package com.hv.galsarel.proto.fragments.stack;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * One pushed fragment of a tab's stack: the frame it sits in and its transaction tag. Only those
 * two are saved; the fragment is found again by its tag after recreation.
 */
public class StackEntry implements Parcelable {

    public int entryId;
    public String tag;
    public transient Fragment fragment;

    public StackEntry() {
    }

    protected StackEntry(Parcel in) {
        entryId = in.readInt();
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entryId);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return tag + ":" + fragment;
    }

    public static final Creator<StackEntry> CREATOR = new Creator<StackEntry>() {
        @Override
        public StackEntry createFromParcel(Parcel in) {
            return new StackEntry(in);
        }

        @Override
        public StackEntry[] newArray(int size) {
            return new StackEntry[size];
        }
    };
}
