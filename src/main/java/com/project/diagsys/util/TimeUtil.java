/*
 * Builds the device's time-sync frame from the current local time, as uppercase hex text.
 */
package com.project.diagsys.util;

import java.util.Calendar;

public class TimeUtil {

    /**
     * The time-calibration command 0xAA 0x70, payload length 7, then year (two bytes, big-endian),
     * month, day, hour, minute and second of now, and the checksum, the low byte of the sum of
     * every byte before it. The device answers with a 0x70 frame.
     */
    public static String getTimeFixOrder() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar months count from zero, hence the +1. The year is split high byte first, so
        // 2024 becomes 0x07 then 0xE8.
        int[] frame = {0xAA, 0x70, 7, year >> 8, year & 0xFF, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), 0};
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < frame.length - 1; i++) {
            // The checksum slot accumulates the full int sum of the ten bytes before it. Only its
            // low byte is appended after the loop.
            frame[frame.length - 1] += frame[i];
            order.append(DataTransferUtil.str2HexString(Integer.toHexString(frame[i])));
        }
        order.append(DataTransferUtil.str2HexString(Integer.toHexString(frame[frame.length - 1] & 0xFF)));
        return order.toString().toUpperCase();
    }
}
