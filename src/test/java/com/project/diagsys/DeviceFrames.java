/*
 * Test helper that lays out the meter's frames as raw bytes, matching the layout TimeUtil builds
 * as text.
 */
package com.project.diagsys;

/** Test helper: builds the meter's frames. */
public class DeviceFrames {

    /** 0xAA, type, payload length, payload, then the low byte of the sum of every byte before. */
    public static byte[] frame(int type, int... payload) {
        // Three header bytes and one checksum byte surround the payload; payload values above 255
        // keep only their low byte.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
        }
        for (int i = 0; i < frame.length - 1; i++) {
            // Byte addition wraps, so the sum is already its low byte. For example, frame(0x70)
            // sums 0xAA+0x70+0x00 = 0x11A and stores 0x1A.
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }
}
