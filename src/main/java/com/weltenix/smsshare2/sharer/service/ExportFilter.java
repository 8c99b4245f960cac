/*
 * Mutable time window holding start and end bounds; clone copies both into a new instance.
 */
package com.weltenix.smsshare2.sharer.service;

import org.parceler.Parcel;

@Parcel
public class ExportFilter {
    public long startTime;
    public long endTime;

    @Override
    public ExportFilter clone(){
        ExportFilter clone = new ExportFilter();
        clone.startTime = startTime;
        clone.endTime = endTime;
        return clone;
    }
}
