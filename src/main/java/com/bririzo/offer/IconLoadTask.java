package com.bririzo.offer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one icon and sets it on the given ImageView through the activity's handler.
 */
final class IconLoadTask extends AsyncTask {
	final AppListActivity activity;
	Bitmap bitmap;
	ImageView imageView;
	String url;

	public IconLoadTask(AppListActivity paramAppListActivity,
			String paramString, ImageView paramImageView) {
		this.activity = paramAppListActivity;
		this.url = paramString;
		this.imageView = paramImageView;
	}

	/**
	 * Always returns false. The result travels through the bitmap field, which stays null on any
	 * exception or undecodable data.
	 */
	private Boolean loadBitmap() {
		try {
			DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
			this.bitmap = BitmapFactory.decodeStream(localDefaultHttpClient
					.execute(new HttpGet(this.url)).getEntity().getContent());
			localDefaultHttpClient.getConnectionManager().shutdown();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return Boolean.valueOf(false);
	}

	protected final Object doInBackground(Object[] paramArrayOfObject) {
		return loadBitmap();
	}

	/**
	 * Runs on the UI thread after the download; nothing is posted when no bitmap was decoded.
	 */
	protected final void onPostExecute(Object result) {
		try {
			if (this.bitmap == null)
				return;
			this.activity.dataHandler.post(new IconApplyRunnable(this));
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
