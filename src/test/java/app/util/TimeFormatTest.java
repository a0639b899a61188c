/*
 * Checks TimeFormat.format: minutes are not padded, seconds use two digits, and hundredths are cut
 * off rather than rounded, so 83.456 gives 1:23.45.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatTest {
    @Test
    public void formatsMinutesSecondsAndHundredths() {
        assertEquals("0:00.00", TimeFormat.format(0f));
        assertEquals("0:09.05", TimeFormat.format(9.05f));
        assertEquals("1:23.45", TimeFormat.format(83.456f));
        assertEquals("12:00.00", TimeFormat.format(720f));
    }
}
