/*
 * Parses a raw Bluetooth LE advertising byte array into iBeacon fields and estimates distance from
 * signal strength. parse checks a minimum length of 30 and fixed header bytes at offsets 0, 1, 3,
 * 4, 7 and 8, and sets valid only when all of them match. It then reads a big-endian sequence
 * number, formats a hyphenated hex UUID, and reads major, minor and tx power. distance divides by
 * the stored txPower, so it is meaningful only on a frame that parsed as valid; toString dumps the
 * raw copy as hex.
 */
package com.mellelix.dev3.model;

/**
 * Wrapper class to interpret iBeacon advertising frame
 *
 */

public class BeaconFrame{
    public String uuid;
    public int major;
    public int minor;
    public int sequence;
    public byte txPower;
    public boolean valid;
    public byte[] raw;

    // Initializes a new iBeacon frame from raw advertising data
    public static BeaconFrame parse(byte[] frame) {
        BeaconFrame beaconFrame = new BeaconFrame();
        beaconFrame.valid = false;
        // The array is cloned so that later changes to the caller's buffer do not alter raw; raw
        // is kept even when the frame is rejected.
        beaconFrame.raw = frame.clone();
        if (frame.length < 30)
            return beaconFrame; // too short to be an iBeacon frame
        if (frame[0] != 0x02)
            return beaconFrame;
        if (frame[1] != 0x01)
            return beaconFrame;
        if (frame[3] != 0x1A)
            return beaconFrame;
        if ((frame[4] & 0xFF) != 0xFF)
            return beaconFrame;
        if (frame[7] != 0x02)
            return beaconFrame;
        if (frame[8] != 0x15)
            return beaconFrame;

        beaconFrame.valid = true;
        // Bytes 5 and 6 form a big-endian value; masking with 0xFF stops sign extension, so bytes
        // 0x01, 0x80 give 256 + 128 = 384 rather than a negative number.
        beaconFrame.sequence = (frame[5] & 0xFF) << 8 | frame[6] & 0xFF;
        int index = 9;
        StringBuilder uuid = new StringBuilder();
        while(index <= 24) {
            uuid.append(String.format("%02X", frame[index]));
            // Hyphens after bytes 12, 14, 16 and 18 split the 16 bytes into 8-4-4-4-12 hex digit
            // groups, for a 36-character UUID.
            if (index==12 || index==14 || index==16|| index==18)
                uuid.append("-");
            index++;
        }
        beaconFrame.uuid = uuid.toString().toUpperCase().trim();
        // The loop leaves index at 25, so major is read from bytes 25–26, minor from 27–28 and
        // txPower from 29; this is why frames shorter than 30 bytes are rejected.
        beaconFrame.major = (frame[index++] & 0xFF) << 8 | frame[index++] & 0xFF;
        beaconFrame.minor = (frame[index++] & 0xFF) << 8 | frame[index++] & 0xFF;
        beaconFrame.txPower = frame[index++];
        return beaconFrame;
    }

    // Calculate distance from RSSI level
    public long distance(int iRssi)
    {
        // An RSSI of 0 is treated as no reading and returns -1.
        if (iRssi == 0)
            return -1;
        // Example: with RSSI -59 and txPower -59 the ratio is 1.0, which takes the second branch:
        // 89.976 + 0.111 = 90.087, truncated to 90. A ratio of 0.5 takes the first branch: 100 ×
        // 0.5^10 ≈ 0.098, truncated to 0.
        double ratio = iRssi * 1.0 / txPower;
        if (ratio < 1.0)
            return (long)(100.0 * Math.pow(ratio, 10));
        else
            return (long)(89.976 * Math.pow(ratio, 7.7095) + 0.111);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < raw.length; i++) {
            stringBuilder.append(String.format("%02X ", raw[i]));
        }
        return stringBuilder.toString();
    }
}
