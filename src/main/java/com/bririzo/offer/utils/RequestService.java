/*
 * Runs network requests on IntentService's single worker thread, one intent at a time. The CMD
 * extra of each intent picks a RequestHelp call, and most results go to a ServiceHandler built in
 * onCreate on the application context. Install reports read the INSTALLPACKAGES and APPADID extras
 * that InstalledReceiver sets, and the initial report sends the joined names of the local
 * packages.
 */
package com.bririzo.offer.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.data.LocalExistAppInfo;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.tcp.RequestHelp;

import org.json.JSONException;

public class RequestService extends IntentService {

	private static final String TAG = RequestService.class.getSimpleName();
	private ServiceHandler handler;
	private Context context;

	public RequestService() {
		super(TAG);
	}

	static ResultCallback callback;

	/**
	 * Keeps the first callback registered; later calls do nothing once one is stored.
	 */
	public static void setCallback(ResultCallback resultCallback) {
		if (callback == null) {
			RequestService.callback = resultCallback;
		}
	}

	/**
	 * Reporting requires both a positive stored uid and a non-empty stored password.
	 */
	public static boolean canReport() {
		if (OfferPreferenceManager.getUid() > 0
				&& !StringUtils
						.isEmpty(OfferPreferenceManager.getPassWd()))
			return true;
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		// IntentService calls onCreate before handling any intent, so handler and context are set
		// by the time onHandleIntent runs.
		handler = new ServiceHandler(this, this.context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Missing extras default to 0, and a command matching no branch is ignored.
		int cmd = intent.getIntExtra("CMD", 0);
		try {
			if (cmd == AppConstant.REGIST_CMD) {
				RequestHelp.registDevice(this.getApplicationContext(),
						handler);

			} else if (cmd == AppConstant.GET_POINT_CMD) {
				RequestHelp.fetchPoints(handler);

			} else if (cmd == AppConstant.APP_INSTALL_REPORT_CMD) {
				RequestHelp
						.reportAppInstall(
								intent.getStringExtra("INSTALLPACKAGES"),
								intent.getIntExtra("APPADID", 0), handler);

			} else if (cmd == AppConstant.USER_ACTION_NEW_REPORT_CMD) {
				// This command is the only one that does not pass the handler, so its result is
				// not routed through ServiceHandler.
				RequestHelp.reportUserAction(
						intent.getIntExtra("ACTIONID", 0),
						intent.getIntExtra("APPADID", 0));

			} else if (cmd == AppConstant.INIT_INSTALLED_REPORT_CMD) {
				RequestHelp.reportInitInstalledApps(
						LocalExistAppInfo.joinPackageNames(context),
						handler);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
