/*
 * Converts between ints and big-endian byte arrays of a chosen width, for the frame header fields
 * written by ServerRequest and read by ServerRequest and SocketClient.
 */
package com.bririzo.offer.tcp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 字节转化和时间操作
 */
public final class ByteUtils {

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Reads the bytes as an unsigned big-endian number, e.g. {0x01, 0x02} gives 258; the array
     * must be non-empty, and beyond four bytes only the low 32 bits survive the cast.
     */
    public final static int bytesToInt(byte[] bytes) {
        long num = 0;
        for (int ix = 0; ix < bytes.length - 1; ++ix) {
            num += (bytes[ix] & 0xffL) << ((bytes.length - 1 - ix) * 8);
        }
        num += (bytes[bytes.length - 1] & 0xffL);
        return (int) num;
    }

    /**
     * Keeps the low length bytes of num's big-endian form, e.g. 70000 with length 2 gives {0x11,
     * 0x70}, which reads back as 4464; a length above 4 pads zero bytes in front.
     */
    public static byte[] intToBytes(int num, int length) {
        byte[] bytes = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = (bytes.length - 1 - ix) * 8;
            bytes[ix] = (byte) ((num >>> offset) & 0xff);
        }
        byte[] temp = new byte[length];

        // 处理取得的byte长度以保证前面的字节不丢失
        int start = bytes.length - length;
        int srcbegin = start;
        int destbegin = 0;
        // 如果需要的长度大于实际的byte数组的长度，则在temp里面排在前面的字节保冲0
        if (length > bytes.length) {
            destbegin = length - bytes.length;
            length = bytes.length;
            srcbegin = destbegin - destbegin;
        }

        System.arraycopy(bytes, srcbegin, temp, destbegin, length);

        return temp;
    }

}
