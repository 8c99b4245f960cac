/*
 * Null-tolerant reads of single properties from biweekly calendar components. Each method calls
 * one getter on an event, journal or to-do and returns its value, or null when the getter throws.
 * Every method has the same shape: a result set to null, overwritten inside a try whose catch is
 * empty. So none of them lets an Exception escape. A null component also yields null, because the
 * NullPointerException is caught. Callers cannot tell a missing property from one that failed to
 * read.
 */
package com.weltenix.smsshare2.util;

import biweekly.component.VEvent;
import biweekly.component.VJournal;
import biweekly.component.VTodo;
import biweekly.property.DateStart;
import biweekly.property.Description;
import biweekly.property.DurationProperty;
import biweekly.property.Summary;

public class ICalAccessors {

    /**
     * Null covers both an event with no start property and a getter that threw.
     */
    public static DateStart eventDateStart(VEvent event) {
        DateStart dateTimeStart = null;
        try {
            dateTimeStart = event.getDateStart();
        } catch (Exception e) {}
        return dateTimeStart;
    }

    public static DateStart journalDateStart(VJournal journal) {
        DateStart date = null;
        try {
            date = journal.getDateStart();
        } catch (Exception e) {}
        return date;
    }

    public static DateStart todoDateStart(VTodo todo) {
        DateStart result = null;
        try {
            result = todo.getDateStart();
        } catch (Exception e) {}
        return result;
    }

    public static Description eventDescription(VEvent event) {
        Description result = null;
        try {
            result = event.getDescription();
        } catch (Exception e) {}
        return result;
    }

    public static Description todoDescription(VTodo todo) {
        Description result = null;
        try {
            result = todo.getDescription();
        } catch (Exception e) {}
        return result;
    }

    /**
     * Returns the stored duration property as-is. It is not computed from start and end, and is
     * null when absent or when the getter throws.
     */
    public static DurationProperty eventDuration(VEvent event) {
        DurationProperty result = null;
        try {
            result = event.getDuration();
        } catch (Exception e) {}
        return result;
    }

    public static DurationProperty todoDuration(VTodo todo) {
        DurationProperty result = null;
        try {
            result = todo.getDuration();
        }
        catch (Exception e) {}
        return result;
    }

    public static Summary eventSummary(VEvent event) {
        Summary result = null;
        try {
            result = event.getSummary();
        } catch (Exception e) {}
        return result;
    }

    public static Summary journalSummary(VJournal journal) {
        Summary result = null;
        try {
            result = journal.getSummary();
        } catch (Exception e) {}
        return result;
    }

    public static Summary todoSummary(VTodo todo) {
        Summary result = null;
        try {
            result = todo.getSummary();
        } catch (Exception e) {}
        return result;
    }
}
