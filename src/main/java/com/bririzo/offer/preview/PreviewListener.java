package com.bririzo.offer.preview;

import android.os.Message;

import com.bririzo.offer.download.DownloadListener;

/**
 * Forwards download results of type 1, the type used for preview paths, to the adapter's handler.
 */
final class PreviewListener implements DownloadListener {
	final PreviewAdapter adapter;

	PreviewListener(PreviewAdapter paramPreviewAdapter) {
		this.adapter = paramPreviewAdapter;
	}

	public final void onDownloadFailure(String paramString, int paramInt) {
		if (paramInt != 1)
			return;
		// Every matching slot gets a message, so a URL listed twice sends two.
		for (int i = 0; i < this.adapter.urls.length; i++) {
			if (!paramString.equals(this.adapter.urls[i]))
				continue;
			Message localMessage = new Message();
			localMessage.what = 10015;
			localMessage.obj = paramString;
			this.adapter.handler.sendMessage(localMessage);
		}
	}

	public final void onDownloadSuccess(String paramString, int paramInt) {
		if (paramInt != 1)
			return;
		for (int i = 0; i < this.adapter.urls.length; i++) {
			if (!paramString.equals(this.adapter.urls[i]))
				continue;
			Message localMessage = new Message();
			localMessage.what = 10002;
			localMessage.obj = paramString;
			// arg1 carries the matched index; obj carries the URL.
			localMessage.arg1 = i;
			this.adapter.handler.sendMessage(localMessage);
		}
	}
}
