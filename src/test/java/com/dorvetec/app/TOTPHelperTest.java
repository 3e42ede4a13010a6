/*
 * Unit tests of TOTPHelper: fixed-time codes from a 20-byte ASCII key, and the overload that reads
 * the clock and returns six digits as a string.
 */
package com.dorvetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TOTPHelperTest {

    private static final byte[] RFC_KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void givesRfc6238Sha1CodesAndZeroWhenTheHmacFails() {
        assertEquals(94287082, TOTPHelper.generate(RFC_KEY, 59, 8));
        // 7081804 has only seven digits, so the int result carries no leading zeros.
        assertEquals(7081804, TOTPHelper.generate(RFC_KEY, 1111111109, 8));
        // An empty key must give 0 rather than throw.
        assertEquals(0, TOTPHelper.generate(new byte[0], 59, 6));
    }

    @Test
    public void currentCodeIsSixZeroPaddedDigitsOfTheClocksStep() {
        // The two clock readings bracket the call, and %06d pads as the string overload must,
        // turning 42 into 000042.
        long before = System.currentTimeMillis() / 1000;
        String code = TOTPHelper.generate(RFC_KEY);
        long after = System.currentTimeMillis() / 1000;

        assertTrue(code, code.equals(String.format("%06d", TOTPHelper.generate(RFC_KEY, before, 6)))
                || code.equals(String.format("%06d", TOTPHelper.generate(RFC_KEY, after, 6))));
    }
}
