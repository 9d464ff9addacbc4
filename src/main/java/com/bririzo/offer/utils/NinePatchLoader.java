package com.bririzo.offer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class NinePatchLoader {
	/**
	 * Little-endian.
	 */
	private static int readIntFromChunk(byte data[], int offset) {
		return (data[offset + 0] & 0xff) | ((data[offset + 1] & 0xff) << 8)
				| ((data[offset + 2] & 0xff) << 16) | (data[offset + 3] << 24);
	}

	public static Drawable loadDrawable(Context ctx, String fileName) throws IOException,
			IllegalAccessException, java.lang.NoSuchFieldException {
		Bitmap bitmap = loadNinePatchBitmap(ctx, fileName);
		if (bitmap.getNinePatchChunk() == null) {
			return new BitmapDrawable(bitmap);
		} else {
			Rect rect = new Rect();

			// Decode the padding from the 9 patch chunk
			byte data[] = bitmap.getNinePatchChunk();
			rect.left = readIntFromChunk(data, 12);
			rect.right = readIntFromChunk(data, 16);
			rect.top = readIntFromChunk(data, 20);
			rect.bottom = readIntFromChunk(data, 24);

			// Create and return the ninepatch
			return new NinePatchDrawable(ctx.getResources(), bitmap, bitmap.getNinePatchChunk(),
					rect, null);
		}
	}

	/**
	 * Writes the padding offsets into the chunk at offsets 12, 16, 20 and 24, using the first and
	 * last opaque-black pixel of the bottom row and right column. Left and top are measured from
	 * the content start.
	 */
	private static void computePatchPadding(Bitmap bitmap, byte data[]) {
		// Horizontal padding from the bottom border row
		int padding[] = new int[bitmap.getWidth() - 2];
		bitmap.getPixels(padding, 0, padding.length, 1, bitmap.getHeight() - 1, padding.length, 1);
		for (int i = 0; i < padding.length; i++) {
			if ((0xff000000) == padding[i]) {
				writeIntToChunk(data, 12, i);
				break;
			}
		}
		for (int i = padding.length - 1; i >= 0; i--) {
			if ((0xff000000) == padding[i]) {
				// For example, with 10 content pixels and the last black pixel at index 7, the
				// value is 10 - 7 - 1 = 2.
				writeIntToChunk(data, 16, padding.length - i - 1);
				break;
			}
		}

		// Vertical padding from the right border column
		padding = new int[bitmap.getHeight() - 2];
		bitmap.getPixels(padding, 0, 1, bitmap.getWidth() - 1, 1, 1, padding.length);
		for (int i = 0; i < padding.length; i++) {
			if ((0xff000000) == padding[i]) {
				writeIntToChunk(data, 20, i);
				break;
			}
		}
		for (int i = padding.length - 1; i >= 0; i--) {
			if ((0xff000000) == padding[i]) {
				writeIntToChunk(data, 24, padding.length - i - 1);
				break;
			}
		}
	}

	private static void writeIntToStream(OutputStream stream, int value) throws IOException {
		stream.write((value >> 0) & 0xff);
		stream.write((value >> 8) & 0xff);
		stream.write((value >> 16) & 0xff);
		stream.write((value >> 24) & 0xff);
	}

	private static void writeIntToChunk(byte chunk[], int offset, int value) {
		chunk[offset + 0] = (byte) (value >> 0);
		chunk[offset + 1] = (byte) (value >> 8);
		chunk[offset + 2] = (byte) (value >> 16);
		chunk[offset + 3] = (byte) (value >> 24);
	}

	/**
	 * Loads a bitmap from the assets, builds a nine-patch chunk from its
	 * one-pixel border and crops that border off.
	 * 
	 * @param filename
	 *            The path of the bitmap file inside the assets directory
	 * @return A new bitmap object
	 */
	public static Bitmap loadNinePatchBitmap(Context ctx, String filename) throws IOException,
			IllegalAccessException, java.lang.NoSuchFieldException {
		// Attempt to load the given file
		InputStream inputStream = ctx.getAssets().open(filename);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();

		// Get the unstretched width and height
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Reserve the 32-byte chunk header
		for (int i = 0; i < 32; i++) {
			stream.write(0);
		}

		// Find stretchable regions on the horizontal axis
		int row[] = new int[(bw - 2)];
		bitmap.getPixels(row, 0, bw, 1, 0, bw - 2, 1);
		int nxstretches = 0;
		int last = 0;
		// Only opaque black, 0xff000000, marks a stretch. Any other colour counts as fixed.
		boolean first_fixed = row[0] == (0xff000000);
		boolean last_fixed = row[row.length - 1] == (0xff000000);
		for (int i = 0; i < row.length; i++) {
			// Each colour change along the top border records one boundary. Starting from 0 means
			// a leading black pixel counts as a change.
			if (last != row[i]) {
				last = row[i];
				nxstretches++;
				writeIntToStream(stream, i);
			}
		}
		if (last_fixed) {
			nxstretches++; // Account for terminating stretch region
			writeIntToStream(stream, row.length);
		}
		// Regions between the divs; a marked edge does not open a new region
		int nxdivs = nxstretches + 1;
		if (first_fixed) {
			nxdivs--;
		}
		if (last_fixed) {
			nxdivs--;
		}

		// Find stretchable regions on the vertical axis
		row = new int[(bh - 2)];
		// The left border column supplies the vertical stretch boundaries.
		bitmap.getPixels(row, 0, 1, 0, 1, 1, bh - 2);
		int nystretches = 0;
		last = 0;
		first_fixed = row[0] == (0xff000000);
		last_fixed = row[row.length - 1] == (0xff000000);
		for (int i = 0; i < row.length; i++) {
			if (last != row[i]) {
				last = row[i];
				nystretches++;
				writeIntToStream(stream, i);
			}
		}
		if (last_fixed) {
			nystretches++; // Account for terminating stretch region
			writeIntToStream(stream, row.length);
		}
		// Regions between the divs; a marked edge does not open a new region
		int nydivs = nystretches + 1;
		if (first_fixed) {
			nydivs--;
		}
		if (last_fixed) {
			nydivs--;
		}

		// Write one color entry per region
		for (int i = 0; i < nxdivs * nydivs; i++) {
			writeIntToStream(stream, 1);
		}

		// Get the serialized bitmap data
		byte data[] = stream.toByteArray();
		data[0] = 0x01;
		data[1] = (byte) (nxstretches);
		data[2] = (byte) (nystretches);
		// The counts are stored as single bytes, so more than 255 values wrap around.
		data[3] = (byte) (nxdivs * nydivs);

		// Compute the padding regions
		computePatchPadding(bitmap, data);

		// Now crop the bitmap so we get the original bitmap
		if (NinePatch.isNinePatchChunk(data)) {
			// Here is where we finally crop the bitmap
			Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2,
					bitmap.getHeight() - 2);
			// The source bitmap is no longer used after cropping.
			bitmap.recycle();

			// Set the private nine-patch chunk through reflection
			bitmap = croppedBitmap;
			// Relies on a private framework field; it throws NoSuchFieldException where that field
			// is absent.
			java.lang.reflect.Field field = bitmap.getClass().getDeclaredField("mNinePatchChunk");
			field.setAccessible(true);
			field.set(bitmap, data);
		}

		return bitmap;
	}
}
