/*
 * Downloads up to two screenshots on an AsyncTask worker thread, from urls[0] and urls[1], into
 * firstShot and secondShot. Entries past the second are ignored, and an empty array downloads
 * nothing, so nothing is shown. onPostExecute posts a DualBitmapSetRunnable through the activity's
 * handler to put them in the two image views. The Boolean result is always false and is not read.
 */
package com.bririzo.offer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DualBitmapLoadTask extends AsyncTask {
	final AppDetailActivity activity;
	String urls[];
	ImageView imageView1;
	ImageView imageView2;
	Bitmap firstShot;
	Bitmap secondShot;

	public DualBitmapLoadTask(AppDetailActivity appdetailactivity, String urlArray[],
			ImageView firstView, ImageView secondView) {
		activity = appdetailactivity;
		urls = urlArray;
		imageView1 = firstView;
		imageView2 = secondView;
	}

	private Boolean downloadBitmaps() {
		try {
			// With a single URL only firstShot is set, and onPostExecute shows it alone.
			if (urls.length == 1) {
				DefaultHttpClient firstClient = new DefaultHttpClient();
				HttpGet firstGet = new HttpGet(urls[0]);
				HttpResponse firstResponse = firstClient
						.execute(firstGet);
				HttpEntity firstEntity = firstResponse.getEntity();
				InputStream firstStream = firstEntity.getContent();
				firstShot = BitmapFactory.decodeStream(firstStream);
				firstClient.getConnectionManager().shutdown();
			} else if (urls.length >= 2) {
				DefaultHttpClient firstClient = new DefaultHttpClient();
				HttpGet firstGet = new HttpGet(urls[0]);
				HttpResponse firstResponse = firstClient
						.execute(firstGet);
				HttpEntity firstEntity = firstResponse.getEntity();
				InputStream firstStream = firstEntity.getContent();
				firstShot = BitmapFactory.decodeStream(firstStream);
				firstClient.getConnectionManager().shutdown();
				// The second request starts only after the first has finished; an exception in the
				// first skips it, leaving secondShot null.
				DefaultHttpClient secondClient = new DefaultHttpClient();
				HttpGet secondGet = new HttpGet(urls[1]);
				HttpResponse secondResponse = secondClient
						.execute(secondGet);
				HttpEntity secondEntity = secondResponse.getEntity();
				InputStream secondStream = secondEntity.getContent();
				secondShot = BitmapFactory.decodeStream(secondStream);
				secondClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.valueOf(false);
	}

	protected final Object doInBackground(Object aobj[]) {
		return downloadBitmaps();
	}

	protected final void onPostExecute(Object obj) {
		try {
			// Every image asked for must be present; if one is missing, none is shown and the
			// progress view stays visible.
			if (firstShot != null && (secondShot != null || urls.length == 1))
				activity.handler.post(new DualBitmapSetRunnable(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
