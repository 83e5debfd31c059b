/*
 * Converts between strings, hex text and byte arrays, and builds eight-byte command frames.
 * param2ByteData scales a float to an integer and splits it into four big-endian bytes. It writes
 * those bytes and a checksum as hex text padded by str2HexString, then decodes that text with
 * hexStr2Bytes. The other helpers stand alone: str2HexStr and bytesToHexFun2 turn bytes into
 * uppercase hex.
 */
package com.project.diagsys.util;

import android.util.Log;

public class DataTransferUtil {

    /**
     * Encodes with the platform default charset and writes two uppercase hex digits per byte with
     * no separator, so "A" gives "41". The masks keep a negative byte in range: byte 0xC3 gives
     * "C3".
     */
    public static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append("");
        }
        return sb.toString().trim();
    }


    /**
     * Same output as str2HexStr but from raw bytes: each value is formatted unsigned and padded to
     * two digits, so {0x0A, (byte) 0xFF} gives "0AFF". An empty array gives an empty string.
     */
    public static String bytesToHexFun2(byte[] bByte) {
        StringBuffer sb = new StringBuffer(bByte.length);
        String sTemp;
        for (int i = 0; i < bByte.length; i++) {
            sTemp = Integer.toHexString(0xFF & bByte[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Expects an even number of hex digits in either case; an odd length makes charAt(i + 1)
     * throw. "AA31" gives {(byte) 0xAA, 0x31}. Every call logs the input at info level.
     */
    public static byte[] hexStr2Bytes(String hex) {
        Log.i("lx", "hexStr2Bytes: "+hex);
        int l = hex.length();
        byte[] data = new byte[l / 2];
        for (int i = 0; i < l; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }
    // converts all but the last byte of the hex string
    public static byte[] hextimeStr2Bytes(String hex) {
        int l = hex.length();
        // One byte shorter than the hex holds, so "AABBCC" gives {0xAA, 0xBB}. Two digits give an
        // empty array, and a shorter string gives a negative size, which throws.
        byte[] data = new byte[l / 2-1];
        for (int i = 0; i < data.length * 2; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Adds one leading zero unless the input has exactly two characters, so "9" gives "09".
     * param2ByteData only passes hex for values 0 to 255, which is one or two digits long.
     */
    public static String str2HexString(String str){
        String s = "";
        if (str.length()==2){
            s = str;
        }
        else{
            s = "0"+str;
        }
        return s;
    }


    /**
     * Frame layout: 0xAA, command 0x30 + type, length 4, four big-endian value bytes, then the
     * checksum. Types 1 to 7 multiply num by 10, types 8 and 9 by 10000, types 10, 11, 14 and 15
     * by 100, and types 12 and 13 by 1000. Any other type returns null.
     */
    public static byte[] param2ByteData(int type,float num){
        // The cast truncates toward zero: 2.57 times 10 is 25.7, which becomes 25. A negative num
        // becomes two's-complement bytes, so -1.0 at scale 10 gives FF FF FF F6.
        int num1 = (int) (num*10);
        // Masking and then shifting with >>> leaves a value from 0 to 255, so each hex piece has
        // one or two digits.
        Integer num1_1 = (num1 & 0xFF000000) >>> 24;
        Integer num1_2 = (num1 & 0xFF0000) >>> 16;
        Integer num1_3 = (num1 & 0xFF00) >>> 8;
        Integer num1_4 = (num1 & 0xFF);
        int num2 = (int) (num*100);
        Integer num2_1 = (num2 & 0xFF000000) >>> 24;
        Integer num2_2 = (num2 & 0xFF0000) >>> 16;
        Integer num2_3 = (num2& 0xFF00) >>> 8;
        Integer num2_4 = (num2 & 0xFF);
        int num3 = (int) (num*1000);
        Integer num3_1 = (num3 & 0xFF000000) >>> 24;
        Integer num3_2 = (num3& 0xFF0000) >>> 16;
        Integer num3_3 = (num3 & 0xFF00) >>> 8;
        Integer num3_4 = (num3 & 0xFF);
        int num4 = (int) (num*10000);
        Integer num4_1 = (num4 & 0xFF000000) >>> 24;
        Integer num4_2 = (num4& 0xFF0000) >>> 16;
        Integer num4_3 = (num4 & 0xFF00) >>> 8;
        Integer num4_4 = (num4 & 0xFF);
        // frame: AA, command, length 04, four value bytes, checksum of all preceding bytes
        switch (type){
            // Type 1 with num 2.5: 25 is 0x19, the checksum is (0xAA + 0x31 + 4 + 0x19) & 0xFF =
            // 0xF8, and the frame is AA 31 04 00 00 00 19 F8. Integer.toHexString writes
            // lowercase, which hexStr2Bytes reads the same as uppercase.
            case 1:
                return hexStr2Bytes("AA3104"+str2HexString(Integer.toHexString(num1_1))+str2HexString(Integer.toHexString(num1_2))+str2HexString(Integer.toHexString(num1_3))+
                        str2HexString(Integer.toHexString(num1_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x31+4+num1_1+num1_2+num1_3+num1_4)))));
            case 2:
                return hexStr2Bytes("AA3204"+str2HexString(Integer.toHexString(num1_1))+str2HexString(Integer.toHexString(num1_2))+str2HexString(Integer.toHexString(num1_3))+
                        str2HexString(Integer.toHexString(num1_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x32+4+num1_1+num1_2+num1_3+num1_4)))));
            case 3:
                return hexStr2Bytes("AA3304"+str2HexString(Integer.toHexString(num1_1))+str2HexString(Integer.toHexString(num1_2))+str2HexString(Integer.toHexString(num1_3))+
                        str2HexString(Integer.toHexString(num1_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x33+4+num1_1+num1_2+num1_3+num1_4)))));
            case 4:
                return hexStr2Bytes("AA3404"+str2HexString(Integer.toHexString(num1_1))+str2HexString(Integer.toHexString(num1_2))+str2HexString(Integer.toHexString(num1_3))+
                        str2HexString(Integer.toHexString(num1_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x34+4+num1_1+num1_2+num1_3+num1_4)))));
            case 5:
                return hexStr2Bytes("AA3504"+str2HexString(Integer.toHexString(num1_1))+str2HexString(Integer.toHexString(num1_2))+str2HexString(Integer.toHexString(num1_3))+
                        str2HexString(Integer.toHexString(num1_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x35+4+num1_1+num1_2+num1_3+num1_4)))));
            case 6:
                return hexStr2Bytes("AA3604"+str2HexString(Integer.toHexString(num1_1))+str2HexString(Integer.toHexString(num1_2))+str2HexString(Integer.toHexString(num1_3))+
                        str2HexString(Integer.toHexString(num1_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x36+4+num1_1+num1_2+num1_3+num1_4)))));
            case 7:
                return hexStr2Bytes("AA3704"+str2HexString(Integer.toHexString(num1_1))+str2HexString(Integer.toHexString(num1_2))+str2HexString(Integer.toHexString(num1_3))+
                        str2HexString(Integer.toHexString(num1_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x37+4+num1_1+num1_2+num1_3+num1_4)))));
            // Types 8 and 9 use the times-10000 value, so num 1.5 is sent as 15000, bytes 00 00 3A
            // 98.
            case 8:
                return hexStr2Bytes("AA3804"+str2HexString(Integer.toHexString(num4_1))+str2HexString(Integer.toHexString(num4_2))+str2HexString(Integer.toHexString(num4_3))+
                        str2HexString(Integer.toHexString(num4_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x38+4+num4_1+num4_2+num4_3+num4_4)))));
            case 9:
                return hexStr2Bytes("AA3904"+str2HexString(Integer.toHexString(num4_1))+str2HexString(Integer.toHexString(num4_2))+str2HexString(Integer.toHexString(num4_3))+
                        str2HexString(Integer.toHexString(num4_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x39+4+num4_1+num4_2+num4_3+num4_4)))));
            case 10:
                return hexStr2Bytes("AA3A04"+str2HexString(Integer.toHexString(num2_1))+str2HexString(Integer.toHexString(num2_2))+str2HexString(Integer.toHexString(num2_3))+
                        str2HexString(Integer.toHexString(num2_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x3a+4+num2_1+num2_2+num2_3+num2_4)))));
            case 11:
                return hexStr2Bytes("AA3B04"+str2HexString(Integer.toHexString(num2_1))+str2HexString(Integer.toHexString(num2_2))+str2HexString(Integer.toHexString(num2_3))+
                        str2HexString(Integer.toHexString(num2_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x3b+4+num2_1+num2_2+num2_3+num2_4)))));
            // Types 12 and 13 use the times-1000 value, so num 1.5 becomes 1500, bytes 00 00 05
            // DC.
            case 12:
                return hexStr2Bytes("AA3C04"+str2HexString(Integer.toHexString(num3_1))+str2HexString(Integer.toHexString(num3_2))+str2HexString(Integer.toHexString(num3_3))+
                        str2HexString(Integer.toHexString(num3_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x3c+4+num3_1+num3_2+num3_3+num3_4)))));
            case 13:
                return hexStr2Bytes("AA3D04"+str2HexString(Integer.toHexString(num3_1))+str2HexString(Integer.toHexString(num3_2))+str2HexString(Integer.toHexString(num3_3))+
                        str2HexString(Integer.toHexString(num3_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x3d+4+num3_1+num3_2+num3_3+num3_4)))));
            case 14:
                return hexStr2Bytes("AA3E04"+str2HexString(Integer.toHexString(num2_1))+str2HexString(Integer.toHexString(num2_2))+str2HexString(Integer.toHexString(num2_3))+
                        str2HexString(Integer.toHexString(num2_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x3e+4+num2_1+num2_2+num2_3+num2_4)))));
            case 15:
                return hexStr2Bytes("AA3F04"+str2HexString(Integer.toHexString(num2_1))+str2HexString(Integer.toHexString(num2_2))+str2HexString(Integer.toHexString(num2_3))+
                        str2HexString(Integer.toHexString(num2_4))+str2HexString(Integer.toHexString((0xFF&(0xAA+0x3f+4+num2_1+num2_2+num2_3+num2_4)))));
            default:
                return null;
        }
    }

}
