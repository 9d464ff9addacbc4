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

/**
 * Gallery adapter for preview images, read from the on-disk cache or downloaded on a miss.
 */
public final class PreviewAdapter extends BaseAdapter {
	Context context = null;
	Handler handler = new PreviewHandler(this);
	final DownloadListener downloadListener = new PreviewListener(this);
	String[] urls = null;

	public PreviewAdapter(Context paramContext, String[] paramArrayOfString) {
		this.context = paramContext;
		this.urls = paramArrayOfString;
	}

	public final int getCount() {
		return this.urls.length;
	}

	public final Object getItem(int paramInt) {
		// Items carry no object; only the position is used.
		return null;
	}

	public final long getItemId(int paramInt) {
		return paramInt;
	}

	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		// The image is chosen only when a view is created. A passed-in view is returned unchanged.
		if (paramView == null) {
			ImageView localImageView = new ImageView(this.context);
			paramView = localImageView;
			localImageView.setAdjustViewBounds(false);
			localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			String str = OfferPictureManager.getPicturePath(StringUtils
					.getFileKey(this.urls[paramInt]), 1);
			File localFile = new File(str);
			Bitmap localBitmap;
			// A missing or zero-length file is treated as not cached. A file that fails to decode
			// shows blank and starts no download.
			if ((localFile.exists()) && (localFile.length() > 0L)) {
				localBitmap = BitmapHelper.decodeFile(localFile);
				if (localBitmap != null)
					localImageView.setImageBitmap(BitmapHelper
							.rotateIfLandscape(localBitmap));
			} else {
				// When this finishes, PreviewListener and PreviewHandler trigger a refresh.
				OfferPictureManager.startDownloadTask(this.urls[paramInt],
						this.downloadListener);
			}
		}
		return paramView;
	}
}
