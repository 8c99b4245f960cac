package com.weltenix.filedialogs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exception that can travel in a result Bundle (the file picker's EXTRA_ERRORS).
 */
public class ParcelableException implements Parcelable {
    public final Exception exception;

    public ParcelableException(Exception exception) {
        this.exception = exception;
    }

    protected ParcelableException(Parcel in) {
        exception = (Exception) in.readSerializable();
    }

    @Override
    public String toString() {
        return String.valueOf(exception);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(exception);
    }

    public static final Creator<ParcelableException> CREATOR = new Creator<ParcelableException>() {
        @Override
        public ParcelableException createFromParcel(Parcel in) {
            return new ParcelableException(in);
        }

        @Override
        public ParcelableException[] newArray(int size) {
            return new ParcelableException[size];
        }
    };
}
