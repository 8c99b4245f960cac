package com.weltenix.smsshare2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scaling and colour rules the exports rest on: background tiles and avatars (PDF, Word, HTML,
 * photos) and the colours written into HTML and Word documents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapUtilsTest {

    @Test
    public void resizeFitsInsideTheBoundsAndLeavesAnUnrecycledSourceAlone() {
        Bitmap pattern = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // a tile as wide as a percentage of the page: the height bound does not limit it
        Bitmap tile = BitmapUtils.resize(pattern, 50, Integer.MAX_VALUE, false);
        assertEquals(50, tile.getWidth());
        assertEquals(25, tile.getHeight());
        // same size without recycle: still a bitmap of its own, so the caller may recycle it
        Bitmap same = BitmapUtils.resize(pattern, 200, 200, false);
        assertNotSame(pattern, same);
        same.recycle();
        assertFalse(pattern.isRecycled());
        // scaleDown never enlarges
        Bitmap down = BitmapUtils.scaleDown(tile, 400, 400);
        assertEquals(50, down.getWidth());
    }

    @Test
    public void coloursForHtmlAndWord() {
        assertEquals("#1A2B3C", BitmapUtils.colorToHex(0xFF1A2B3C));
        assertEquals("1A2B3C", BitmapUtils.formatColor(0xFF1A2B3C));
        assertEquals("#1A2B3C", BitmapUtils.toHtmlColor(0xFF1A2B3C));
        assertEquals("rgba(26,43,60,0.50)", BitmapUtils.toHtmlColor(0x801A2B3C));
    }
}
