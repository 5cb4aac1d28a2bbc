package com.nordano.flipnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Pins the default zone to UTC and the locale to the UK so that Helper's text and date results do
 * not depend on the machine. The defaults are restored afterwards so that later tests see their
 * own.
 */
public class HelperTest {
    private TimeZone timeZone;
    private Locale locale;

    @Before
    public void setUp() {
        timeZone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.UK);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        Locale.setDefault(locale);
    }

    /**
     * "abcdefghijklmnop" keeps 7 letters plus three dots to make 10 characters. "hello world
     * again" is cut after a whole word, giving 14 characters, so max is a target rather than a
     * hard limit.
     */
    @Test
    public void trimStringCutsAtALineBreakOrNearMaxWithDots() {
        assertNull(Helper.trimString(null, 10));
        assertEquals("  ", Helper.trimString("  ", 10));
        assertEquals("short", Helper.trimString("short", 10));
        assertEquals("first", Helper.trimString("first\nsecond line of it", 10));
        assertEquals("abcdefg...", Helper.trimString("abcdefghijklmnop", 10));
        assertEquals("hello world...", Helper.trimString("hello world again", 10));
    }

    @Test
    public void firstLineStopsAtAnyLineBreak() {
        assertEquals("one", Helper.getFirstLine("one\r\ntwo"));
        assertEquals("", Helper.getFirstLine("\nafter a blank line"));
    }

    /**
     * 90061 seconds is one day, one hour, one minute and one second after the epoch, so in UTC it
     * falls on 2 January at 01:01.
     */
    @Test
    public void datesAreReadAsSeconds() {
        assertEquals("2 Jan", Helper.getDate(90061));
        assertEquals("2 Jan 01:01", Helper.getDateTime(90061));
    }
}
