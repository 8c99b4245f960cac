/*
 * Holds a message string, a content type string and a Bundle of extras that starts empty.
 */
package com.weltenix.smsshare2.sharer;

import android.os.Bundle;

import org.parceler.Parcel;

@Parcel
public class ShareOptions {
    public String preShareMessage;
    public Bundle extras = new Bundle();
    public String contentType;
}
