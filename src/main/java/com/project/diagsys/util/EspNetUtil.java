/*
 * Converts between network addresses and their raw forms for Wi-Fi work. It reads the current
 * Wi-Fi IP and resolves it to an InetAddress, builds an address from bytes in a buffer, and turns
 * a colon-separated BSSID into bytes. Resolving failures return null and print the stack trace.
 */
package com.project.diagsys.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EspNetUtil {

    /**
     * Returns null if the formatted address cannot be resolved.
     */
    public static InetAddress getLocalInetAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();

        String ipString = formatIp(ipAddress);
        InetAddress client_addr = null;
        try {
            client_addr = InetAddress.getByName(ipString);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return client_addr;
    }
    // The int holds the address with its lowest byte first, so bytes are joined in reverse order
    private static String formatIp(int ipAddress) {
        byte buffer[] = intToByteArray(ipAddress);
        String s1 = "";
        for (int i = buffer.length - 1; i >= 0; i--) {
            s1 += buffer[i] & 0xFF;
            if (i > 0)
                s1 += ".";
        }
        return s1;
    }
    private static byte[] intToByteArray(int num) {
        int bytes = 4;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            // Stores the highest byte first: i = 0 shifts by 24 bits and i = 3 by 0.
            b[i] = (byte) ((num >>> (bytes - i - 1) * 8) & 0xff);
        }

        return b;
    }

    /**
     * Joins len unsigned bytes from offset as dotted decimal; for example, four bytes give an IPv4
     * address.
     */
    public static InetAddress parseInetAddr(byte[] data, int offset, int len) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String part = Integer.toString(data[offset + i] & 0xff);
            builder.append(part);
            if (i != len - 1) {
                builder.append('.');
            }
        }
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(builder.toString());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return inetAddress;
    }

    public static byte[] parseBssid2bytes(String bssid) {
        String[] split = bssid.split(":");
        byte[] bssidBytes = new byte[split.length];
        for (int i = 0; i < split.length; i++) {
            // Each part is read as hex, so "aa:0b" gives {(byte) 0xAA, 0x0B}. A part that is not
            // hex throws NumberFormatException.
            bssidBytes[i] = (byte) Integer.parseInt(split[i], 16);
        }
        return bssidBytes;
    }
}
