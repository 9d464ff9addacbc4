/*
 * Turns download callbacks into handler messages for the preview adapter, ignoring any mode other
 * than 1.
 */
package com.bririzo.offer.preview;

import android.os.Message;

import com.bririzo.offer.download.DownloadListener;

final class PreviewListener implements DownloadListener {
	final PreviewAdapter adapter;

	PreviewListener(PreviewAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onDownloadFailure(String url, int mode) {
		if (mode != 1)
			return;
		// Every matching slot gets its own message, so a URL listed twice sends two and an
		// unlisted URL sends none.
		for (int i = 0; i < this.adapter.urls.length; i++) {
			if (!url.equals(this.adapter.urls[i]))
				continue;
			Message message = new Message();
			message.what = 10015;
			message.obj = url;
			this.adapter.handler.sendMessage(message);
		}
	}

	public final void onDownloadSuccess(String url, int mode) {
		if (mode != 1)
			return;
		for (int i = 0; i < this.adapter.urls.length; i++) {
			if (!url.equals(this.adapter.urls[i]))
				continue;
			Message message = new Message();
			message.what = 10002;
			message.obj = url;
			// arg1 carries the index of the matched slot.
			message.arg1 = i;
			this.adapter.handler.sendMessage(message);
		}
	}
}
