/*
 * Checks SerializationUtil.deepCopy: a nested list of strings comes back equal but with new inner
 * lists, and a plain Object, which is not Serializable, comes back as null instead of throwing.
 */
package com.weltenix.smsshare2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Settings are copied before they are edited (SmsShareUtils.deepCopy): the copy must not share state. */
public class SerializationUtilTest {

    @Test
    public void deepCopyGivesAnEqualObjectThatSharesNothing() {
        ArrayList<ArrayList<String>> source = new ArrayList<>();
        source.add(new ArrayList<>(Arrays.asList("a", "b")));
        @SuppressWarnings("unchecked")
        ArrayList<ArrayList<String>> copy = (ArrayList<ArrayList<String>>) SerializationUtil.deepCopy(source);
        assertEquals(source, copy);
        // Equal contents alone would also pass for a shallow copy; a distinct inner list shows
        // that the copy went one level deeper.
        assertNotSame(source.get(0), copy.get(0));
    }

    @Test
    public void deepCopyOfWhatCannotBeSerialisedIsNull() {
        assertNull(SerializationUtil.deepCopy(new Object()));
    }
}
