/*
 * Downloads one image over HTTP on an AsyncTask worker thread and shows it in the given ImageView.
 * The decoded bitmap is kept in a field, and onPostExecute posts a BitmapSetRunnable through the
 * activity's handler to set it. The Boolean result is always false and is not read, so success is
 * judged only by bitmap being non-null.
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

public final class BitmapLoadTask extends AsyncTask {
	final AppDetailActivity activity;
	String url;
	ImageView imageView;
	Bitmap bitmap;

	public BitmapLoadTask(AppDetailActivity activity, String url,
			ImageView imageview) {
		this.activity = activity;
		this.url = url;
		this.imageView = imageview;
	}

	private Boolean downloadBitmap() {
		try {
			DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse httpresponse;
			httpresponse = defaulthttpclient.execute(httpget);
			HttpEntity httpentity = httpresponse.getEntity();
			InputStream inputstream = httpentity.getContent();
			// decodeStream returns null for data it cannot decode, and any exception is printed
			// and swallowed; both leave bitmap null, so nothing is shown.
			bitmap = BitmapFactory.decodeStream(inputstream);
			defaulthttpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.valueOf(false);
	}

	protected final Object doInBackground(Object aobj[]) {
		return downloadBitmap();
	}

	protected final void onPostExecute(Object obj) {
		try {
			if (bitmap != null)
				activity.handler.post(new BitmapSetRunnable(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
