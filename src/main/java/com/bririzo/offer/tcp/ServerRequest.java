/*
 * Frames a command and JSON text into a binary packet, sends it over a fresh TCP connection
 * through SocketClient, and turns the reply into a JSON string with the reply's status code added
 * as res_code. The request header is 13 bytes, all big-endian through ByteUtils: total length (4),
 * version (1), cmd (2), log id (4) and body length (2). The reply is read with its status at
 * offsets 11 and 12, body length at 13 and 14 and the body from 15. The request body and the reply
 * body can each be GZIP-encoded on request.
 */
package com.bririzo.offer.tcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket服务器请求
 */
public final class ServerRequest {

  

    public ServerRequest() {
        
    }

    /**
     * 根据cmd, 消息内容, 发送方式得到返回的状态码, 和相应消息内容
     * 
     * @param cmd
     * @param content
     * @param zipFlag 是否GZIP压缩发送内容
     * @param rspUnzip 是否GZIP解压返回内容
     * @return 返回内容的JSON字符串, 并加入 res_code 状态码; 无返回或返回内容无法解析时为 null
     */
    public static String request(int cmd, String content, boolean zipFlag, boolean rspUnzip) {
        // Host and port come from the system properties offer.server.host and offer.server.port,
        // with built-in defaults when they are unset; a port property that is not a number also
        // falls back to the default.
        return request(System.getProperty("offer.server.host", "203.0.113.10"),
                Integer.getInteger("offer.server.port", 7123), cmd, content, zipFlag, rspUnzip);
    }

    /** 同上, 发往给定的服务器地址 */
    public static String request(String host, int port, int cmd, String content, boolean zipFlag, boolean rspUnzip) {
        String result = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] sendByte = null;
        byte[] byteContent = null;
        if (!zipFlag) {
            try {
                sendByte = content.getBytes("utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else {
            // The compressed path encodes the text with the platform default charset, while the
            // plain path always uses UTF-8.
            sendByte = gzipCompress(content);
        }

        try {
            // The total counts the 13 header bytes plus the body, e.g. a 20-byte body gives 33.
            int packageLen = sendByte.length + 13;
            output.write(ByteUtils.intToBytes(packageLen, 4)); // 包长
            output.write(ByteUtils.intToBytes(0x01, 1)); // version
            output.write(ByteUtils.intToBytes(cmd, 2)); // cmd
            output.write(ByteUtils.intToBytes(123456, 4)); // logid
            // This field holds only the low 16 bits of the body length, so 0 to 65535.
            output.write(ByteUtils.intToBytes(sendByte.length, 2)); // pkg_len
            output.write(sendByte);

        } catch (IOException e) {
            e.printStackTrace();
            // A framing error returns "{}" rather than null, and it has no res_code.
            return new JSONObject().toString();
        }

        SocketClient socketClient = new SocketClient(host, port);
        // When the connection failed, SocketClient returns null and result stays null.
        byte[] receiveByte = socketClient.sendAndReceive(output.toByteArray());

        // At least 15 bytes are needed to reach the status and length fields.
        if (receiveByte != null && receiveByte.length >= 15) {
            byte[] statusByte = new byte[2];
            statusByte[0] = receiveByte[11];
            statusByte[1] = receiveByte[12];
            int statuscode = ByteUtils.bytesToInt(statusByte);
            byte[] lengthByte = new byte[2];
            lengthByte[0] = receiveByte[13];
            lengthByte[1] = receiveByte[14];
            int length = ByteUtils.bytesToInt(lengthByte);
            // A declared body longer than the bytes received returns null instead of reading past
            // the array.
            if (length < 0 || length > receiveByte.length - 15) {
                return result;
            }

            byteContent = new byte[length];
            System.arraycopy(receiveByte, 15, byteContent, 0, length);

            JSONObject json = new JSONObject();
            byte[] destByte = null;
           
            if (rspUnzip) {
                destByte = gzipDecompress(byteContent);
                // An empty body is not counted as a decompression failure; it yields an object
                // holding only res_code.
                if (destByte == null && length > 0) {
                    return result;
                }
            } else {
                destByte = byteContent;
            }
            String contentStr = "";
            if (null != destByte) {
                try {
                    contentStr = new String(destByte, "utf-8");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            
            if (!contentStr.equals("")) {
                try {
                    // A body that is not a JSON object returns null, so a JSON array reply is
                    // rejected too.
                    json = new JSONObject(contentStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }
            }
            try {
                // This replaces any res_code field the body already had.
                json.put("res_code", statuscode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = json.toString();
        }
        return result;
    }

    /**
     * GIZP方式压缩
     */
    private static byte[] gzipCompress(String str) {
        if (str == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out.toByteArray();
    }

    /**
     * GIZP 方式解压缩
     */
    private static byte[] gzipDecompress(byte[] bytes) {
        // Returns null for null or empty input and for a stream that is not valid GZIP; otherwise
        // it reads 256 bytes at a time.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream ungzip = null;
        try {
            ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            while ((n = ungzip.read(buffer)) >= 0) {
                baos.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (ungzip != null) {
                    ungzip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baos.toByteArray();
    }

}
