/*
 * Builds one iBeacon advertisement by hand and checks what BeaconFrame.parse reads from it. A
 * truncated frame or one changed header byte must make it invalid, and distance must follow from a
 * signal strength.
 */
package com.mellelix.dev3.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class BeaconFrameTest {
    /** An iBeacon advertisement: flags, manufacturer data (sequence 0x4C80), UUID 00 01 .. 0F, major 0x0102, minor 0xFF01, txPower -59. */
    static byte[] frame() {
        // 30 bytes: the UUID at 9 to 24, major at 25 and 26 read high byte first (1, 2 = 258),
        // minor at 27 and 28, and txPower as the signed last byte.
        byte[] frame = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, (byte) 0x80, 2, 0x15, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 1, 2, (byte) 0xFF, 1, -59};
        return frame;
    }

    @Test
    public void parsesAnIBeaconFrame() {
        BeaconFrame beacon = BeaconFrame.parse(frame());
        assertTrue(beacon.valid);
        assertEquals("00010203-0405-0607-0809-0A0B0C0D0E0F", beacon.uuid);
        assertEquals(0x4C80, beacon.sequence);
        assertEquals(258, beacon.major);
        assertEquals(0xFF01, beacon.minor);
        assertEquals(-59, beacon.txPower);
        assertTrue(beacon.toString().startsWith("02 01 06 1A FF 4C 80 02 15 00 01 "));
        // Each of the 30 bytes is printed as two hex digits and a space: 30 × 3 = 90.
        assertEquals(90, beacon.toString().length());
    }

    @Test
    public void rejectsShortFramesAndWrongHeaders() {
        assertFalse(BeaconFrame.parse(Arrays.copyOf(frame(), 29)).valid);
        // Each listed header byte, changed alone, must invalidate the frame; byte 2 and the
        // sequence bytes 5 and 6 are not varied.
        for (int index : new int[] {0, 1, 3, 4, 7, 8}) {
            byte[] frame = frame();
            frame[index]++;
            assertFalse("byte " + index, BeaconFrame.parse(frame).valid);
        }
    }

    @Test
    public void distanceFollowsTheNearAndFarCurves() {
        BeaconFrame beacon = BeaconFrame.parse(frame());
        assertEquals(-1, beacon.distance(0));
        assertEquals(34, beacon.distance(-53));
        assertEquals(90, beacon.distance(-59));
        assertEquals(336, beacon.distance(-70));
    }
}
