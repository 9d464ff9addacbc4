/*
 * Downloads one icon over HTTP in the background and, if a bitmap was decoded, posts an
 * IconApplyRunnable to the activity's data handler to show it in the given image view.
 */
package com.bririzo.offer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class IconLoadTask extends AsyncTask {
	final AppListActivity activity;
	Bitmap bitmap;
	ImageView imageView;
	String url;

	public IconLoadTask(AppListActivity activity,
			String url, ImageView imageView) {
		this.activity = activity;
		this.url = url;
		this.imageView = imageView;
	}

	private Boolean loadBitmap() {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Decodes straight from the response stream; the connection manager is shut down only
			// if the request and the decoding do not throw.
			this.bitmap = BitmapFactory.decodeStream(httpClient
					.execute(new HttpGet(this.url)).getEntity().getContent());
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.valueOf(false);
	}

	protected final Object doInBackground(Object[] params) {
		return loadBitmap();
	}

	protected final void onPostExecute(Object result) {
		try {
			// A null bitmap means the download or decoding failed, so nothing is posted.
			if (this.bitmap == null)
				return;
			this.activity.dataHandler.post(new IconApplyRunnable(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
