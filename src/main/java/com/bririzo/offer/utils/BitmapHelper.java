/*
 * Decodes bitmaps from assets or files, wraps them as plain or tiled drawables, rotates landscape
 * images to portrait, and derives the theme color from a stored preference. Both drawable getters
 * decode through loadAssetBitmap and keep their results in static soft-reference caches keyed by
 * asset name. loadBitmap falls back to the running app's icon when decoding fails, and the decode
 * helpers report failure as null rather than throwing.
 */
package com.bririzo.offer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bririzo.offer.storage.OfferPreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public final class BitmapHelper {
	/**
	 * Maps an asset file name to a SoftReference of the Bitmap decoded by getTiledDrawable, so the
	 * collector may clear entries under memory pressure.
	 */
	private static Map bitmapCache = new HashMap();
	/**
	 * Same scheme, holding the BitmapDrawable objects built by getCachedDrawable.
	 */
	private static Map drawableCache = new HashMap();

	public static int getThemeColor() {
		// Color.rgb sets alpha to 255, so the theme color is always opaque.
		return Color.rgb(getColorComponents()[0], getColorComponents()[1],
				getColorComponents()[2]);
	}

	/**
	 * A null result means both decoding and the app-icon fallback failed.
	 */
	protected static Bitmap loadBitmap(Context context, String path,
			boolean asset) {
		Bitmap decoded = null;
		if (asset) {
			AssetManager resources = context.getAssets();
			try {
				InputStream in = resources.open(path);
				decoded = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				FileInputStream in = new FileInputStream(path);
				decoded = BitmapFactory.decodeStream(in);
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Bitmap bitmap;
		if (decoded == null) {
			// fall back to the application's own icon
			ApplicationInfo info = AppUtils.getCurrentAppInfo(context);
			if (info != null) {
				Drawable icon = info.loadIcon(context.getPackageManager());
				if (icon instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) icon).getBitmap();
				} else {
					// an adaptive or vector icon is drawn into a bitmap of its own size
					bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
							icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					// Default bounds are empty, so without this the icon would draw nothing.
					icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					icon.draw(new Canvas(bitmap));
				}
			} else {
				bitmap = null;
			}
		} else {
			bitmap = decoded;
		}
		return bitmap;
	}

	/**
	 * Only images wider than tall are redrawn; others come back as the same object.
	 */
	public static Bitmap rotateIfLandscape(Bitmap pImage) {
		int nWidth = pImage.getWidth();
		int nHeight = pImage.getHeight();

		if (nWidth > nHeight) {
			Matrix oRotateMatrix = new Matrix();
			oRotateMatrix.setRotate(90.0f, (float) nWidth / 2,
					(float) nHeight / 2);

			float nAfterRoateW = nHeight;
			float nX, nY;
			float[] aMatrixData = new float[9];

			oRotateMatrix.getValues(aMatrixData);

			nX = aMatrixData[2];
			nY = aMatrixData[5];
			// For a 200x100 image the pivot rotation leaves translation (150,-50); this shift adds
			// (-50,50), giving x' = 100 - y and y' = x, so corner (200,100) lands at (0,200)
			// inside the 100x200 output.
			oRotateMatrix.postTranslate(nAfterRoateW - nX, 0 - nY);

			Bitmap oOutputBitmap = Bitmap.createBitmap(nHeight, nWidth,
					Bitmap.Config.ARGB_8888);

			Paint oPaint = new Paint();

			Canvas oCanvas = new Canvas(oOutputBitmap);

			oCanvas.drawBitmap(pImage, oRotateMatrix, oPaint);

			pImage = oOutputBitmap;
		}

		return pImage;
	}

	public static Bitmap decodeFile(File file) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Two bytes per pixel instead of four, at the cost of any alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Logger.error("PictureHelp",
					"read bitmap file is not find", e);
			return bitmap;
		}

		bitmap = BitmapFactory.decodeStream(fis, null, opts);
		try {
			fis.close();
		} catch (IOException e) {
		}

		return bitmap;
	}

	public static Bitmap decodeFileByPath(String pathName) {
		// Null for an empty path, a missing file or any read exception.
		if (StringUtils.isEmpty(pathName)) {
			return null;
		} else {
			File imageFile = new File(pathName);
			if (!imageFile.exists()) {
				return null;
			} else {
				InputStream stream = null;
				try {
					stream = new FileInputStream(imageFile);
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					return bitmap;
				} catch (Exception e) {
					return null;
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}

	public static Drawable getCachedDrawable(Context context, String fileName) {
		Drawable drawable = null;
		// The asset is decoded on every call, even when a live cached drawable is returned
		// instead.
		Bitmap bitmap = loadAssetBitmap(context, fileName);
		drawable = new BitmapDrawable(bitmap);
		if (drawableCache.containsKey(fileName)) {
			SoftReference cached = (SoftReference) drawableCache.get(fileName);
			Object tempResult = cached.get();
			if (tempResult != null) {
				return (Drawable) tempResult;
			}
		}
		// Only a successful decode is cached; with neither a decode nor a live entry the result is
		// null.
		if (bitmap == null) {
			return null;
		} else {
			drawableCache.put(fileName, new SoftReference(drawable));
			return drawable;
		}
	}

	public static Drawable getTiledDrawable(Context context, String fileName) {
		Bitmap bitmap = loadAssetBitmap(context, fileName);
		boolean containsKey = bitmapCache.containsKey(fileName);
		boolean cacheHit = false;
		if (containsKey) {
			SoftReference cached = (SoftReference) bitmapCache.get(fileName);
			Object tempResult = cached.get();
			if (tempResult != null) {
				bitmap = (Bitmap) tempResult;
				cacheHit = true;
			}
		}
		// A live cached bitmap wins over the fresh decode, which is stored only when the cache had
		// nothing live.
		if (!cacheHit && bitmap != null) {
			bitmapCache.put(fileName, new SoftReference(bitmap));
		}

		BitmapDrawable shiningDrawable = new BitmapDrawable(bitmap);
		// Tiles the bitmap to fill any bounds; a drawable is returned even when bitmap is null.
		shiningDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		shiningDrawable.setDither(true);
		return shiningDrawable;
	}

	private static int[] getColorComponents() {
		int mColorToSet = OfferPreferenceManager.getOfferThemeColor();
		// Alpha bits are masked off; 0x3366CC gives red 51, green 102, blue 204.
		int red = (mColorToSet & 0xFF0000) >> 16;
		int green = (mColorToSet & 0x00FF00) >> 8;
		int blue = mColorToSet & 0x0000FF;
		return new int[] { red, green, blue };
	}

	private static Bitmap loadAssetBitmap(Context context, final String fileName) {
		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			try {
				stream = context.getAssets().open(fileName);
				bitmap = BitmapFactory.decodeStream(stream);
			} catch (OutOfMemoryError e) {
				// Out-of-memory is swallowed after requesting a collection, so callers see null,
				// as they do for a missing asset.
				System.gc();
			} catch (IOException e) {

			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
}
