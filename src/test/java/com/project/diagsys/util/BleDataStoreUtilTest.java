/*
 * Feeds raw Bluetooth byte chunks into the shared BleDataStoreUtil instance and records each
 * CheckCallBack call as one string, so the order and content of decoded frames can be compared in
 * a single assertion. The first test mixes stray bytes, a frame split over two calls, a frame with
 * a damaged checksum and two valid frames, then polls until three callbacks have arrived. The
 * second test calls BleDataUtils directly with only part of a wave frame, to show that incomplete
 * input is left in place rather than consumed.
 */
package com.project.diagsys.util;

import com.project.diagsys.PageRecorder;
import com.project.diagsys.callback.CheckCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.project.diagsys.DeviceFrames.frame;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BleDataStoreUtilTest {
    /**
     * One entry per callback, in arrival order; it is synchronized because the test polls it with
     * PageRecorder.waitFor while callbacks may still be adding to it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void framesAreRebuiltAcrossChunksAndBadChecksumsDropped() throws Exception {
        BleDataStoreUtil.setAllData();
        BleDataStoreUtil util = BleDataStoreUtil.getInstance(new Recorder());
        byte[] wave = frame(0x02, 0x00, 0xB2, 0x87, 0x20, 0x00, 0x48, 0x0E, 0x42);
        byte[] corrupt = frame(0x03, 0x00, 0xB7, 0xDE, 0x50);
        // Incrementing the final byte leaves a frame whose checksum no longer matches, so the
        // expected list below has no entry for it.
        corrupt[corrupt.length - 1]++;

        // Two leading bytes that do not begin a frame; none of the expected entries comes from
        // them, so the parser must skip past them.
        util.checkData(new byte[] {0x11, (byte) 0xAA});
        // The wave frame is cut after byte 5; this call alone must produce nothing, and the next
        // call completes the frame.
        util.checkData(Arrays.copyOfRange(wave, 0, 5));
        util.checkData(Arrays.copyOfRange(wave, 5, wave.length));
        util.checkData(corrupt);
        util.checkData(frame(0x05, 0x01, 0x00, 0x00, 0x07));
        util.checkData(frame(0x04, 0x00, 0x80, 0x00, 0x52, 0x00, 0x46, 0x0E, 0x42));
        // Three entries are expected, from the wave frame, the device-id frame and the finish
        // frame; the corrupt frame adds none.
        PageRecorder.waitFor(() -> seen.size() == 3);

        // The "2:" prefix is the type argument passed to checkSuccess for the wave frame.
        assertEquals(Arrays.asList("2: 117.0 72 36.5", "id 7", "finish 128.0/82.0 70"), seen);
        // The instance is shared, so clearing it keeps these buffered bytes from reaching later
        // tests.
        util.clear();
    }

    @Test
    public void aWaveFrameSplitAcrossCallsWaitsForItsRest() {
        byte[] wave = frame(0x02, 0x00, 0xB2, 0x87, 0x20, 0x00, 0x48, 0x0E, 0x42);
        ArrayList<Byte> bytes = new ArrayList<>();
        // Only the first 10 bytes of the 9-value wave frame are copied, so the frame is
        // incomplete.
        for (int i = 0; i < 10; i++) bytes.add(wave[i]);
        // Nothing is parsed, and the list keeps all 10 bytes so that the rest of the frame can be
        // appended later.
        assertEquals(0, BleDataUtils.transByteArray2Wave_bcArray(bytes).size());
        assertEquals(10, bytes.size());
    }

    /**
     * Only checkSuccess, testFinish and deviceId are recorded; the other callbacks are ignored
     * because none of these frames should trigger them.
     */
    private class Recorder implements CheckCallBack {
        @Override
        public void checkSuccess(double pressure, int pulse, float temperature, int type) {
            seen.add(type + ": " + pressure + " " + pulse + " " + temperature);
        }

        @Override
        public void testFinish(float sbp, float dbp, int pulse, float temperature) {
            seen.add("finish " + sbp + "/" + dbp + " " + pulse);
        }

        @Override
        public void deviceId(int deviceId) {
            seen.add("id " + deviceId);
        }

        @Override
        public void realTimeVoltage(double channel, double impedance, double phase) {
        }

        @Override
        public void realTimeTemperature(int temperature) {
        }

        @Override
        public void timeCheckSuccess() {
        }

        @Override
        public void timeCheckFailed() {
        }
    }
}
