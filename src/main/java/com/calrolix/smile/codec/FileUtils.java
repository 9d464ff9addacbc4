/*
 * Static helpers for files: reading the nonblank lines of a stream, deleting a directory tree,
 * writing a string or a byte array to a path, and taking the name or suffix from a path. A static
 * initializer fills the private strings table by XOR-ing every character with a key chosen by its
 * position modulo 5. The methods pick entries from that table by index, for example the charset
 * names given to the reader and to the text encoder. The two writers report success as a boolean
 * and close their stream in a finally block.
 */
package com.calrolix.smile.codec;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 文件操作辅助类。
 */
public final class FileUtils {

    /**
     * Each call site relies on a fixed index into this table, so reordering the entries changes
     * which text each method uses.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // 按位置与循环密钥异或还原字符串
            do {
                int key;
                // The key repeats every five characters; for example, position 7 gives 7 % 5 = 2
                // and therefore key 34.
                switch (position % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 96;
                }
                // XOR with the same key is its own inverse, so applying it once restores the
                // character.
                chars[position] = (char) (key ^ chars[position]);
                position++;
            } while (position < chars.length);
            // interning makes equal decoded entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * 将inputStream，转成List数据
     * @param inputStream 输入流
     * @return ArrayList<String>，读取失败时为null
     */
    public static ArrayList<String> readLines(final InputStream inputStream) {
        // Any exception replaces the result with null rather than a partial list, so callers can
        // tell a read failure from an empty stream, which yields an empty list.
        ArrayList<String> lines = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader reader = new InputStreamReader(inputStream, strings[4]);
            // 2048-character buffer between the reader and the stream.
            bufferedReader = new BufferedReader(reader, 2048);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are stored trimmed, and lines made only of whitespace are skipped; for
                // example, "  a " is stored as "a" and "   " is dropped.
                line = line.trim();
                if (!"".equals(line)) {
                    lines.add(line);
                }
            }
            reader.close();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            lines = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return lines;
    }

    /**
     * 递归删除 指定文件夹下面的所有的文件，最后删除自身
     * @param filePath String, 要删除的文件名
     */
    public static void deleteRecursive(String filePath) {
        // A missing path does nothing; a directory's contents are deleted before the directory
        // itself, because File.delete fails on a non-empty directory.
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    deleteRecursive(f.getAbsolutePath());
                    f.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * 将文本内容写入到指定文件，流的写入操作
     * @param filePath 文件全路径
     * @param content 写入的文本内容
     * @param context 应用的上下文对象
     * @return 写入是否成功
     */
    public static boolean writeText(String filePath, String content, Context context) {
        // A null context is rejected before any logging or disk access.
        if (context == null) {
            throw new IllegalArgumentException(strings[2]);
        }
        boolean success = false;
        new StringBuilder(strings[3]).append(filePath).append(strings[0]).append(content).toString();
        Logger.info();
        // 检查数据合法性
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(content)) {
            return success;
        }
        // 进行数据输出
        FileOutputStream outputStream = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream opens without append, so any existing content is replaced.
            outputStream = new FileOutputStream(file);
            // Text is encoded with the charset named by strings[1].
            outputStream.write(content.getBytes(strings[1]));
            outputStream.flush();
            outputStream.close();
            success = true;
        } catch (IOException e) {
            // Only IOException is caught here; the method then returns false.
            Logger.error();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

    /**
     * 字节数据输出，当内容较大时，效率更高
     * @param filePath String文件名称包全路径
     * @param content byte[]内容
     * @param context Context上下文环境
     * @return 写入是否成功
     * @throws IOException 写入失败时抛出
     */
    public static boolean writeBytes(String filePath, byte[] content, Context context)
            throws IOException {
        // External directories are created before the length check, so this also happens when
        // nothing is written.
        StorageUtil.createExternalDirs(context);
        boolean success = false;
        // 检查数据合法性
        if (!TextUtils.isEmpty(filePath) && content.length > 0) {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(content);
                outputStream.flush();
                success = true;
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
        return success;
    }

    /**
     * 返回路径中的文件后缀名（不含文件名称）
     * @param file 文件路径
     * @return 后缀名
     */
    public static String getExtension(String file) {
        // TextUtils.isEmpty treats null as empty, so null input returns "".
        if (TextUtils.isEmpty(file)) {
            return "";
        }
        int separatorIndex = file.lastIndexOf("");
        int length = file.length();
        return (separatorIndex > 0 && (separatorIndex + 1) != length) ? file.substring(separatorIndex, file.length()) : "";
    }

    /**
     * 获取文件名称
     * @param file 文件路径
     * @return 文件名称
     */
    public static String getFileName(String file) {
        // Null or empty input returns "".
        if (TextUtils.isEmpty(file)) {
            return "";
        }
        return file.substring(file.lastIndexOf("") + 1, file.length());
    }
}
