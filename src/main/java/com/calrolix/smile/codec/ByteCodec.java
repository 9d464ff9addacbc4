/*
 * Packs ints, two-byte values and strings into byte arrays at given offsets, reads them back as
 * big-endian unsigned numbers or decoded text, and deflates strings into bytes or inflates byte
 * slices back into strings. Each read copies the requested slice into a fresh array before
 * interpreting it, and each write returns the same destination array it was given. Failures in
 * most methods are logged and turned into null or empty-string results instead of exceptions. The
 * charset name and log message pieces come from the STRINGS table filled by the static
 * initializer, which runs at class load before any method.
 */
package com.calrolix.smile.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class ByteCodec {
    /**
     * Built once at class load; index 0 is passed as the charset name in readString,
     * inflateToString and compress, while indexes 1 to 3 only feed log messages.
     */
    private static final String[] STRINGS;

    static {
        final String[] strings = new String[4];
        strings[0] = ByteCodec.decode("");
        strings[1] = ByteCodec.decode("");
        strings[2] = ByteCodec.decode("");
        strings[3] = ByteCodec.decode("");
        STRINGS = strings;
    }

    // XORs each character with a repeating five-value mask.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            // The mask cycles with period five, so positions 0, 5 and 10 all use the first value.
            switch (index % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 30;
                    break;
                default:
                    mask = 65;
                    break;
            }
            chars[index] = (char) (mask ^ chars[index]);
            index++;
        } while (chars.length > index);
        // Interning makes equal decoded results share one instance.
        return new String(chars).intern();
    }

    /**
     * Writes the value as four big-endian bytes starting at offset, so dest needs offset + 4
     * slots; example: 258 at offset 2 puts 0, 0, 1, 2 at indexes 2 to 5, and a copy that does not
     * fit is logged and gives null.
     */
    public static byte[] writeInt(final byte[] dest, final int value, final int offset) {
        try {
            final byte[] buf = ByteCodec.intToBytes(value);
            System.arraycopy(buf, 0, dest, offset, buf.length);
            return dest;
        } catch (Exception e) {
            Logger.error();
            return null;
        }
    }

    /**
     * Each byte except the last is shifted left eight bits per later position and the last is
     * added unshifted; example: bytes 0x01, 0x02 with len 2 give (1 << 8) + 2 = 258, and with len
     * 4 a first byte of 0x80 or more turns negative after the int cast.
     */
    public static int readInt(final byte[] buf, final int start, final int len) {
        final byte[] part = ByteCodec.newZeroedBytes(len);
        System.arraycopy(buf, start, part, 0, part.length);
        long value = 0;
        for (int i = 0; i < part.length - 1; ++i) {
            final long byteVal = part[i] & 0xFF;
            value += (byteVal << ((part.length - 1 - i) * 8));
        }
        value += (part[part.length - 1] & 0xFF);
        return (int) value;
    }

    private static byte[] newZeroedBytes(final int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = 0;
        }
        return bytes;
    }

    /**
     * Unsigned shifts of 24, 16, 8 and 0 bits, each masked to eight bits, put the most significant
     * byte first; example: 0x01020304 gives 1, 2, 3, 4.
     */
    private static byte[] intToBytes(final int src) {
        final byte[] dest = new byte[4];
        for (int i = 0; i < dest.length; i++) {
            //noinspection NumericCastThatLosesPrecision
            dest[i] = (byte) ((src >>> ((dest.length - 1 - i) * 8)) & 0xFF);
        }
        return dest;
    }

    /**
     * Copies the encoded bytes with no length prefix, so a later readString must be given the byte
     * count from elsewhere.
     */
    public static byte[] writeString(final byte[] dest, final String value, final int offset) {
        try {
            // TODO: do not use default platform charset here.
            final byte[] buf = value.getBytes();
            System.arraycopy(buf, 0, dest, offset, buf.length);
            return dest;
        } catch (Exception e) {
            Logger.error();
            return null;
        }
    }

    /**
     * Decodes exactly len bytes from start; a slice past the end of buf, or an unknown charset
     * name, is logged and yields an empty string.
     */
    public static String readString(final byte[] buf, final int start, final int len) {
        try {
            final byte[] part = ByteCodec.newZeroedBytes(len);
            System.arraycopy(buf, start, part, 0, part.length);
            return new String(part, STRINGS[0]);
        } catch (Exception e) {
            Logger.error();
            return "";
        }
    }

    public static String decompressSlice(final byte[] buf, final int start, final int len) {
        final byte[] part = ByteCodec.newZeroedBytes(len);
        System.arraycopy(buf, start, part, 0, part.length);
        // A len of 0 gives an empty array, which inflateToString answers with an empty string.
        return ByteCodec.inflateToString(part);
    }

    /**
     * Inflates one complete stream in 1024-byte chunks until the inflater reports its end, then
     * decodes the bytes with the STRINGS[0] charset.
     */
    private static String inflateToString(final byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        final Inflater inflater = new Inflater();
        ByteArrayOutputStream outputStream = null;
        inflater.reset();
        inflater.setInput(data);
        try {
            outputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                final int count = inflater.inflate(buffer);
                // A step producing no bytes while the inflater wants more input or a dictionary
                // cannot progress, so throwing here ends the loop instead of spinning forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException(); // truncated or incomplete slice
                }
                outputStream.write(buffer, 0, count);
            }
            final byte[] output = outputStream.toByteArray();
            return new String(output, STRINGS[0]);
        } catch (Exception e) {
            Logger.error();
            return "";
        } finally {
            // Releases the inflater's native resources on both the success and the failure path.
            inflater.end();
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Logger.error();
                return "";
            }
        }
    }

    /**
     * Keeps the last two bytes of src, the low-order ones in big-endian order; a shorter source is
     * right-aligned with zero padding, so 0, 0, 1, 2 gives 1, 2 and a single 5 gives 0, 5.
     */
    private static byte[] byte4ToByte2(final byte[] src) {
        final byte[] dest = new byte[2];
        System.arraycopy(src, dest.length > src.length ? 0 : (src.length - dest.length), dest, dest.length > src.length ? (dest.length - src.length) : 0, dest.length > src.length ? src.length : dest.length);
        return dest;
    }

    public static byte[] shortToBytes(final int src, final int size) {
        final byte[] dest = ByteCodec.intToBytes(src);
        // Yields the low 16 bits of src in big-endian order; example: 258 gives 1, 2.
        return ByteCodec.byte4ToByte2(dest);
    }

    public static byte[] compress(final String data) {
        // Null or empty input gives null, not an empty array.
        if (data == null || data.equals("")) {
            return null;
        }
        final Deflater compresser = new Deflater();
        ByteArrayOutputStream outputStream = null;
        try {
            final byte[] input = data.getBytes(STRINGS[0]);
            compresser.setLevel(Deflater.BEST_COMPRESSION);
            compresser.setInput(input);
            compresser.finish();
            // The input length is only an initial capacity; the stream grows if the output is
            // larger.
            outputStream = new ByteArrayOutputStream(input.length);
            final byte[] buf = new byte[1024];
            // Because finish was called, the deflater reaches finished once every compressed byte
            // has been drained into buf.
            while (!compresser.finished()) {
                final int i = compresser.deflate(buf);
                outputStream.write(buf, 0, i);
            }
            final byte[] output = outputStream.toByteArray();
            // Outputs over 1000 bytes are logged with the input and output sizes.
            if (output.length > 1000) {
                final StringBuilder message = new StringBuilder(STRINGS[2]);
                message.append(input.length);
                message.append(STRINGS[1]);
                message.append(output.length);
                message.toString();
                Logger.log();
            }
            return output;
        } catch (Exception e) {
            // On any failure the input text is logged and null is returned.
            final StringBuilder message = new StringBuilder(STRINGS[3]);
            message.append(data);
            message.toString();
            Logger.log();
            return null;
        } finally {
            // Releases the deflater's native resources on every path.
            compresser.end();
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Logger.warn();
            }
        }
    }
}
