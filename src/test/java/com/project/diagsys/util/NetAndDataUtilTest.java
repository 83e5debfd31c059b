/*
 * Tests EspNetUtil and DataTransferUtil helpers in three groups. The first group reads the Wi-Fi
 * address through shadowed WifiManager connection info and parses addresses and BSSID strings. The
 * second round-trips hex strings. The third checks the 8-byte parameter frame built by
 * param2ByteData for every type.
 */
package com.project.diagsys.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetAndDataUtilTest {

    @Test
    public void espNetUtilReadsWifiAddressAndParsesBytes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InetAddress addr = InetAddress.getByName("192.168.1.20");
        // WifiInfo reports it as the int 0x1401A8C0, lowest byte first.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(addr);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // getLocalInetAddress must turn WifiManager's connection info back into the same address.
        assertEquals(addr, EspNetUtil.getLocalInetAddress(context));

        byte[] data = {9, (byte) 192, (byte) 168, 1, 20, 7};
        // Reads 4 bytes starting at offset 1, so the surrounding 9 and 7 are ignored.
        assertEquals(addr, EspNetUtil.parseInetAddr(data, 1, 4));
        // Each colon-separated pair becomes one byte; lower-case hex is accepted.
        assertArrayEquals(new byte[] {(byte) 0xAA, 0x0B, 0, (byte) 0xFF},
                EspNetUtil.parseBssid2bytes("aa:0b:00:ff"));
    }

    @Test
    public void hexRoundTrip() {
        byte[] bytes = {(byte) 0xAA, 0x31, 0x0A, 0, (byte) 0xFF};
        // The output is upper-case with no separators.
        assertEquals("AA310A00FF", DataTransferUtil.bytesToHexFun2(bytes));
        assertArrayEquals(bytes, DataTransferUtil.hexStr2Bytes("AA310A00FF"));
        // Parsing accepts either case and gives the same bytes.
        assertArrayEquals(bytes, DataTransferUtil.hexStr2Bytes("aa310a00ff"));
    }

    @Test
    public void param2ByteDataFramesScaledValueWithChecksum() {
        // Worked example: 25.5 × 10 = 255, so the value bytes are 0,0,0,0xFF, and the checksum is
        // (0xAA + 0x31 + 4 + 0xFF) = 478, and 478 mod 256 = 222 = 0xDE.
        assertArrayEquals(new byte[] {(byte) 0xAA, 0x31, 4, 0, 0, 0, (byte) 0xFF, (byte) 0xDE},
                DataTransferUtil.param2ByteData(1, 25.5f));
        // Scale per type: x10 for 1-7, x10000 for 8-9, x100 for 10, 11, 14, 15, x1000 for 12-13.
        int[] scale = {0, 10, 10, 10, 10, 10, 10, 10, 10000, 10000, 100, 100, 1000, 1000, 100, 100};
        for (int type = 1; type <= 15; type++) {
            byte[] f = DataTransferUtil.param2ByteData(type, 25.5f);
            assertEquals(8, f.length);
            assertArrayEquals(new byte[] {(byte) 0xAA, (byte) (0x30 + type), 4},
                    new byte[] {f[0], f[1], f[2]});
            // ByteBuffer reads big-endian, so bytes 3 to 6 must hold the scaled value with its
            // high byte first; for example, type 8 gives 255000.
            assertEquals("type " + type, (int) (25.5 * scale[type]), ByteBuffer.wrap(f, 3, 4).getInt());
            int sum = 0;
            for (int i = 0; i < 7; i++) sum += f[i] & 0xFF;
            // The last byte is the low 8 bits of the sum of the first seven bytes, each taken as
            // unsigned.
            assertEquals("type " + type, (byte) sum, f[7]);
        }
        // Types outside 1 to 15 produce no frame.
        assertNull(DataTransferUtil.param2ByteData(0, 1f));
        assertNull(DataTransferUtil.param2ByteData(16, 1f));
    }
}
