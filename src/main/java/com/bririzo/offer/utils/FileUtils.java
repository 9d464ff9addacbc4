package com.bririzo.offer.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public final class FileUtils {

	/**
	 * Reads the file's lines into one string, without line separators.
	 * 
	 * @param file
	 * @return the text read so far; empty if the file cannot be read
	 */
	public static String readFile(File file) {
		// Any read error yields whatever was read so far, and the reader is left open.
		StringBuilder buffer = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			while (true) {
				String eachLine = reader.readLine();
				if (eachLine == null) {
					break;
				}
				buffer.append(eachLine);
			}
			reader.close();
		} catch (Exception e) {
		}
		String result = buffer.toString();
		buffer.setLength(0);
		return result;
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Writes given input stream data to destination file and closes the input
	 * stream.
	 * 
	 * @param inputStream
	 * @param file
	 * @throws IOException
	 */
	public static void copyStreamToFile(InputStream inputStream, File file) throws IOException {
		FileOutputStream fOutputStream = null;
		boolean success = false;
		try {
			// make sure folder exists
			File folder = file.getAbsoluteFile().getParentFile();
			if (folder != null && !folder.exists()) {
				// mkdirs can fail when the folder already exists because another thread created
				// it, so existence is re-checked first.
				if (!folder.exists() && !folder.mkdirs()) {
					throw new IOException("cannot create folder " + folder.getAbsolutePath());
				}
			}
			fOutputStream = new FileOutputStream(file);

			int readLen = 0;
			byte[] buffer = new byte[1024];
			// Stops on a read of 0 as well as at end of stream.
			while ((readLen = inputStream.read(buffer)) > 0) {
				fOutputStream.write(buffer, 0, readLen);
			}
			success = true;
		} catch (IOException e) {
			throw e;
		} finally {
			closeQuietly(inputStream);
			closeQuietly(fOutputStream);
			// if there was an error remove the file
			if (!success) {
				file.delete();
			}
		}
	}

	public static void writeStringToCache(String str, Context context, String filesName) {
		// Overwrites any existing file. A missing file or folder error is printed and otherwise
		// ignored.
		File configFile = new File(AppUtils.getOfferCacheDir(context) + File.separator + filesName);
		if (!configFile.getParentFile().exists()) {
			configFile.getParentFile().mkdirs();
		}
		PrintStream outStream = null;
		try {
			outStream = new PrintStream(new FileOutputStream(configFile));
			outStream.print(str);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} finally {
			if (outStream != null)
				outStream.close();
		}
	}

	public static boolean fileExists(String filePath) {
		return !StringUtils.isEmpty(filePath) ? new File(filePath).exists() : false;

	}
}
