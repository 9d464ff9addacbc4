/*
 * Supplies one full-size ImageView per preview URL for a gallery. A picture already cached on disk
 * is decoded and shown at once; otherwise a download starts with PreviewListener. That listener's
 * success message reaches PreviewHandler, which checks the file and calls notifyDataSetChanged so
 * the gallery asks for views again.
 */
package com.bririzo.offer.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bririzo.offer.download.DownloadListener;
import com.bririzo.offer.download.OfferPictureManager;
import com.bririzo.offer.utils.BitmapHelper;
import com.bririzo.offer.utils.StringUtils;

import java.io.File;

public final class PreviewAdapter extends BaseAdapter {
	Context context = null;
	Handler handler = new PreviewHandler(this);
	final DownloadListener downloadListener = new PreviewListener(this);
	String[] urls = null;

	public PreviewAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	public final int getCount() {
		return this.urls.length;
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// Content is set only when a new view is made; a recycled view is returned as it is.
		if (convertView == null) {
			ImageView imageView = new ImageView(this.context);
			convertView = imageView;
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			String str = OfferPictureManager.getPicturePath(StringUtils
					.getFileKey(this.urls[position]), 1);
			File file = new File(str);
			Bitmap bitmap;
			// An empty file counts as missing and triggers a download instead of a decode.
			if ((file.exists()) && (file.length() > 0L)) {
				bitmap = BitmapHelper.decodeFile(file);
				if (bitmap != null)
					imageView.setImageBitmap(BitmapHelper
							.rotateIfLandscape(bitmap));
			} else {
				OfferPictureManager.startDownloadTask(this.urls[position],
						this.downloadListener);
			}
		}
		return convertView;
	}
}
