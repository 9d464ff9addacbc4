/*
 * Shows a pull-to-refresh list of apps under three list types, 0, 1 and 2, each backed by a static
 * list on OfferConnect. appInfos is a working copy refilled by loadListForType, and it is also the
 * adapter's backing list. Startup loads a per-type cache file, refreshes the adapter, and then
 * requests page 1 on an AppListRequestThread, with results and errors coming back through
 * dataHandler and errorHandler. startTimeout posts a timeout runnable for a command, and
 * cancelTimeout or onPause removes it. Tapping an item opens AppDetailActivity with the current
 * list and position.
 */
package com.bririzo.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.pullrefresh.PullToRefreshBase;
import com.bririzo.offer.pullrefresh.PullToRefreshListView;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.tcp.Callback;
import com.bririzo.offer.ui.HotAppsHeaderView;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.BitmapHelper;
import com.bririzo.offer.utils.FileUtils;
import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class AppListActivity extends Activity {
	static final String TAG = AppListActivity.class.getSimpleName();
	Context context;
	TextView titleView;
	private TextView pointsLabelView;
	private TextView pointsView;
	private Button closeButton;
	Button hotTab;
	Button newGameTab;
	Button boutiqueTab;
	private PullToRefreshListView pullToRefreshView;
	ImageView shadowView;
	/**
	 * This is the same object held by the adapter, so it must only be changed in place with clear
	 * and addAll, never reassigned.
	 */
	ArrayList appInfos;
	private AppListAdapter adapter;
	Handler dataHandler;
	Handler errorHandler;
	int backgroundColor;
	int listType;
	/**
	 * Despite the names, these hold item counts, which getCurrentPage divides by 10.
	 */
	int pageCountToday;
	int pageCountGame;
	int pageCountBoutique;
	String pendingRequestKey = "";
	/**
	 * These hold the per-type state set through setPageForType, where loadCachedList uses 1, 3 and
	 * 4.
	 */
	private int todayPage;
	private int gamePage;
	private int boutiquePage;
	boolean loaded = true;
	boolean refreshing;
	String responseJson;
	String listTypeName = "";
	private View.OnClickListener clickListener = new AppListTabClickListener(this);
	protected Handler timeoutHandler = new Handler();
	/**
	 * startTimeout sets this to -1 and cancelTimeout resets it to 0. cancelTimeout treats the
	 * value 1 as a delayed response.
	 */
	int responseState = 0;
	
	/**
	 * Any type other than 0, 1 or 2 is ignored.
	 */
	void setPageForType(int type, int state) {
		if (type == 0) {
			this.todayPage = state;
		} else if (type == 2) {
			this.gamePage = state;
		} else if (type == 1) {
			this.boutiquePage = state;
		}
	}
	
	final void requestPage(int page, int mode, int type) {
		if (OfferConnect.mNetWorkIsRunning) {
			// The thread constructor takes type before mode, the reverse of this method's
			// parameters.
			new AppListRequestThread(this, page, type, mode).start();
		} else {
			// Without a network no request thread starts. The error message carries the mode in
			// arg1 and the type in arg2, so the handler knows which request failed.
			Message message = new Message();
			message.what = 10012;
			message.arg1 = mode;
			message.arg2 = type;
			message.obj = "网络不给力";
			this.errorHandler.sendMessage(message);
		}
	}
	
	/**
	 * Types other than 0, 1 and 2 save nothing.
	 */
	static void saveRefreshTime(int type, long time) {
		if (type == 0) {
			OfferPreferenceManager.setHotAppListFetchTime(time);
		} else if (type == 2) {
			OfferPreferenceManager.setGameAppListFetchTime(time);
		} else if (type == 1) {
			OfferPreferenceManager.setBoutiqueAppListFetchTime(time);
		}
	}
	
	void updateLastRefreshTime(long time) {
		// A time of 0, meaning never saved, shows the current time instead. Both branches end the
		// refresh animation.
		if (time > 0L) {
			this.pullToRefreshView.getLoadingLayout().setLastUpdatedLabel(StringUtils.formatTime(time));
		} else {
			this.pullToRefreshView.getLoadingLayout().setLastUpdatedLabel(StringUtils.formatTime(System.currentTimeMillis()));
		}
		this.pullToRefreshView.onRefreshComplete();
	}
	
	void showAppDetail(AppInfo info, int position) {
		if (info != null) {
			Intent intent = new Intent(this, AppDetailActivity.class);
			Bundle bundle = new Bundle();
			// loadListForType refills appInfos from the static list and passes that same object,
			// so position indexes into the freshly refilled list.
			bundle.putSerializable("APPINFOLIST", loadListForType());
			intent.putExtras(bundle);
			intent.putExtra("POSITION", position);
			intent.putExtra("TitleName", this.titleView.getText());
			startActivity(intent);
		} else {
			Logger.w(TAG, "appInfo is null !!! ,can not show app details");
		}
	}
	
	private void setPointsText(String pointsLabel, String points) {
		if ((this.pointsLabelView != null) && (this.pointsView != null)) {
			this.pointsLabelView.setText(pointsLabel);
			this.pointsView.setText(points);
		}
	}
	
	void updateShadow(boolean hidden) {
		if (hidden) {
			this.shadowView.setVisibility(View.GONE);
		} else {
			this.shadowView.setVisibility(View.VISIBLE);
			this.shadowView.setBackgroundDrawable(BitmapHelper.getTiledDrawable(this.context, "offer_res/shadow_repeat.png"));
		}
	}
	
	/**
	 * Creates the static list for types 0, 1 and 2 the first time it is needed. Any other type
	 * returns mTodayHotInfos without creating it.
	 */
	static ArrayList getListForType(int type) {
		ArrayList list;
		if (type == 0) {
			if (OfferConnect.mTodayHotInfos == null) {
				OfferConnect.mTodayHotInfos = new ArrayList();
			}
			list = OfferConnect.mTodayHotInfos;
		} else {
			if (type == 2) {
				if (OfferConnect.mGameAppInfos == null) {
					OfferConnect.mGameAppInfos = new ArrayList();
				}
				list = OfferConnect.mGameAppInfos;
			} else {
				if (type == 1) {
					if (OfferConnect.mBoutiqueInfos == null) {
						OfferConnect.mBoutiqueInfos = new ArrayList();
					}
					list = OfferConnect.mBoutiqueInfos;
				} else {
					list = OfferConnect.mTodayHotInfos;
				}
			}
		}
		return list;
	}
	
	/**
	 * An unknown type, or one never saved, returns 0.
	 */
	static long getSavedTimeForType(int type) {
		long time = 0;
		if (type == 0) {
			time = OfferPreferenceManager.getHotAppListFetchTime();
		} else if (type == 2) {
			time = OfferPreferenceManager.getGameAppListFetchTime();
		} else if (type == 1) {
			time = OfferPreferenceManager.getBoutiqueAppListFetchTime();
		}
		return time;
	}
	
	final ArrayList loadListForType() {
		// Clearing first keeps items from the previous tab out. An unknown listType leaves the
		// list empty.
		this.appInfos.clear();
		if (this.listType == 0) {
			this.appInfos.addAll(OfferConnect.mTodayHotInfos);
		} else if (this.listType == 2) {
			this.appInfos.addAll(OfferConnect.mGameAppInfos);
		} else if (this.listType == 1) {
			this.appInfos.addAll(OfferConnect.mBoutiqueInfos);
		}
		return this.appInfos;
	}
	
	final void notifyListChanged() {
		loadListForType();
		this.adapter.notifyDataSetChanged();
	}
	
	final void requestFirstPage() {
		this.pullToRefreshView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.pullToRefreshView.setRefreshing();
		requestPage(1, 1, this.listType);
	}
	
	final void refreshList() {
		notifyListChanged();
		cancelTimeout();
		long time = getSavedTimeForType(this.listType);
		updateLastRefreshTime(time);
	}
	
	// Uses the cached list when there is one, otherwise asks the server.
	void loadListIfEmpty() {
		if (this.appInfos.size() == 0) {
			if (loadCachedList()) {
				notifyListChanged();
			} else {
				requestFirstPage();
			}
		}
	}
	
	/**
	 * Replaces the static list for the current type with the cached file's contents and returns
	 * true only when at least one item was parsed. A missing or empty file changes nothing.
	 */
	final boolean loadCachedList() {
		Context context = this.context;
		int type = this.listType;
		ArrayList list = new ArrayList();
		File file = new File(AppUtils.getOfferCacheDir(context) + File.separator + AppInfo.cacheFileKey(type));
		
		if (file.exists()) {
			String content = FileUtils.readFile(file);
			if (!StringUtils.isEmpty(content)) {
				list = AppInfo.parseAppList(content);
			}
		}
		int size = list.size();
		boolean bool = false;
		if (size > 0) {
			bool = true;
			switch (this.listType) {
			case 0:
				this.pageCountToday = size;
				break;
			case 1:
				this.pageCountBoutique = size;
				break;
			case 2:
				this.pageCountGame = size;
			}
			// Seven items set state 3, exactly ten set state 1, and 25 set state 4.
			if ((size > 0) && (size < 10)) {
				setPageForType(this.listType, 3);
			} else if (size == 10) {
				setPageForType(this.listType, 1);
			} else {
				setPageForType(this.listType, 4);
			}
			// The static list is emptied and refilled in place, so existing references to it stay
			// valid.
			getListForType(this.listType).clear();
			getListForType(this.listType).addAll(list);
		}
		return bool;
	}
	
	/**
	 * Counts are divided by 10 and rounded down, then 1 is added. A count of 25 gives 3, and 0 or
	 * an unknown type gives 1.
	 */
	public final int getCurrentPage() {
		int i = 0;
		switch (this.listType) {
		case 0:
			i = this.pageCountToday / 10;
			break;
		case 1:
			i = this.pageCountBoutique / 10;
			break;
		case 2:
			i = this.pageCountGame / 10;
		}
		return i + 1;
	}
	
	protected final void startTimeout(Callback callback) {
		if (this.timeoutHandler == null) {
			this.timeoutHandler = new Handler();
		} else {
			responseState = 0;
			if (this.timeoutHandler != null) {
				// removeCallbacksAndMessages(null) drops every pending runnable on this handler,
				// so only one timeout is ever pending.
				this.timeoutHandler.removeCallbacksAndMessages(null);
			}
		}
		this.responseState = -1;
		// The runnable fires after DEFAULT_COMMAND_RESP_TIME milliseconds unless cancelTimeout or
		// onPause removes it first.
		this.timeoutHandler.postDelayed(new AppListTimeoutRunnable(this, callback), AppConstant.DEFAULT_COMMAND_RESP_TIME);
	}
	
	/**
	 * Returns true only when responseState is 1. It always resets the state to 0 and removes the
	 * pending timeout.
	 */
	protected final boolean cancelTimeout() {
		boolean bool;
		if (this.responseState == 1) {
			bool = true;
		} else {
			bool = false;
		}
		if (bool) {
			Logger.e(TAG, "Now command response delayed");
		}
		this.responseState = 0;
		if (this.timeoutHandler != null) {
			this.timeoutHandler.removeCallbacksAndMessages(null);
		}
		return bool;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		OfferConnect.getInstance(this.context).checkImportantData();
		HotAppsHeaderView headerView = new HotAppsHeaderView(this);
		this.setContentView(headerView);
		this.appInfos = new ArrayList();
		this.listType = 0;
		this.listTypeName = getIntent().getStringExtra("LIST_TYPE");
		// Both handlers must exist before any request, because requestPage may post to
		// errorHandler straight away.
		this.dataHandler = new AppListResultHandler(this);
		this.errorHandler = new AppListCommandHandler(this);
		this.backgroundColor = Color.rgb(201, 201, 201);
		this.titleView = ((TextView) findViewById(40002));
		this.pointsLabelView = ((TextView) findViewById(40009));
		this.pointsView = ((TextView) findViewById(40010));
		this.closeButton = ((Button) findViewById(40003));
		this.closeButton.setOnClickListener(clickListener);
		this.hotTab = ((Button) findViewById(40005));
		this.hotTab.setOnClickListener(clickListener);
		// The first tab starts disabled, while listType starts at 0.
		this.hotTab.setEnabled(false);
		this.newGameTab = ((Button) findViewById(40006));
		this.newGameTab.setOnClickListener(clickListener);
		this.boutiqueTab = ((Button) findViewById(40007));
		this.boutiqueTab.setOnClickListener(clickListener);
		this.shadowView = ((ImageView) findViewById(40016));
		this.pullToRefreshView = ((PullToRefreshListView) findViewById(40013));
		this.pullToRefreshView.setScrollingWhileRefreshingEnabled(!AppConstant.DISABLE_SCROLLING_WHILE_REFRESHING);
		this.pullToRefreshView
				.setMode(AppConstant.ALLOWED_PULL_BOTH ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter receives appInfos itself, which loadListForType returns after refilling it.
		this.adapter = new AppListAdapter(this, this.context, loadListForType());
		this.pullToRefreshView.setAdapter(this.adapter);
		this.pullToRefreshView.setOnItemClickListener(new AppListItemClickListener(this));
		this.pullToRefreshView.setOnRefreshListener(new AppListRefreshListener(this));
		this.pullToRefreshView.setOnScrollListener(new AppListScrollListener(this));
		this.pullToRefreshView.setOnRefreshStateListener(new AppListRefreshStateListener(this));
		
		// These two messages are only queued and run after onCreate returns.
		errorHandler.sendEmptyMessage(10011);
		errorHandler.sendEmptyMessage(10013);
		if ((!AppUtils.isExternalStorageMounted())
				&& (!AppConstant.OPEN_NO_SDCARD_STATUS)) {
			AppUtils.showToast(this.context, "存储卡装载失败，图片浏览及下载功能将暂时不可用");
		}
		// The cache fills the list for display first, and then requestFirstPage always asks the
		// server for page 1, even when the cache had items.
		loadCachedList();
		notifyListChanged();
		refreshList();
		requestFirstPage();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Removes any pending timeout so it cannot fire while the activity is paused.
		// responseState is left unchanged.
		if (this.timeoutHandler != null) {
			this.timeoutHandler.removeCallbacksAndMessages(null);
		}
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		OfferConnect.getInstance(context).checkImportantData();
		// When the list type name is RECOMMAND, a fixed heading replaces the points text and view
		// 40011 is hidden.
		if ((!StringUtils.isEmpty(this.listTypeName))
				&& (this.listTypeName.equals("RECOMMAND"))) {
			setPointsText("免费App精品推荐", "");
			findViewById(40011).setVisibility(View.GONE);
		} else {
			// The flag is cleared if it is set, and the stored points are shown either way.
			if (OfferPreferenceManager.isNeedRefreshCurrentPoint())
				OfferPreferenceManager.setNeedRefreshCurrentPoint(false);
			setPointsText("当前积分 :", String.valueOf(OfferPreferenceManager.getCurrentPoint()));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Each onStart creates and starts a new HandlerThread and sends one empty message to an
		// AppListMessageHandler running on its looper.
		HandlerThread thread = new HandlerThread("hander_thread");
		thread.start();

		Handler handler = new AppListMessageHandler(this, thread.getLooper());
		Message message = handler.obtainMessage();
		message.sendToTarget();
	}
	
}
