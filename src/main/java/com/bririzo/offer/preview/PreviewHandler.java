/*
 * Reacts on the handler's thread to download messages from PreviewListener; only what 10002 is
 * acted on.
 */
package com.bririzo.offer.preview;

import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.download.OfferPictureManager;
import com.bririzo.offer.utils.BitmapHelper;
import com.bririzo.offer.utils.StringUtils;

import java.io.File;

final class PreviewHandler extends Handler {
	final PreviewAdapter adapter;

	PreviewHandler(PreviewAdapter adapter) {
		this.adapter = adapter;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10002:
			String str = OfferPictureManager.getPicturePath(StringUtils
					.getFileKey(String.valueOf(msg.obj)), 1);
			File file = new File(str);
			// The list refreshes only once the cached file exists, is non-empty and decodes; the
			// decoded bitmap itself is discarded.
			if ((file.exists()) && (file.length() > 0L)
					&& (BitmapHelper.decodeFile(file) != null))
				this.adapter.notifyDataSetChanged();
		}
	}
}
