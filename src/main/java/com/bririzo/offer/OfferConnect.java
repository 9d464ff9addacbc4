/*
 * Entry point of the offer wall: a lazily created singleton whose Context, app key, channel and
 * category lists are static fields shared with this package's threads and handlers. Public calls
 * that need registration first check RequestService.canReport(). When that fails they record the
 * action and post RegistRetryRunnable, so startRegist launches RequestService with a
 * RegistCallbackListener that later replays the action. Points requests run on worker threads
 * whose results return as Messages to PointsMessageHandler. getInstance must come before the calls
 * that use the stored Context.
 */
package com.bririzo.offer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.storage.OfferPreferenceHelper;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.AvatarLoader;
import com.bririzo.offer.utils.ConnectionChangeReceiver;
import com.bririzo.offer.utils.FileUtils;
import com.bririzo.offer.utils.InstallInfoStore;
import com.bririzo.offer.utils.InstalledReceiver;
import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.RequestService;
import com.bririzo.offer.utils.StringUtils;

import java.util.ArrayList;

/**
 * 应用墙 SDK主类<br>
 * Application wall SDK main class<br>
 */

public class OfferConnect {
	static final String logTag = OfferConnect.class.getSimpleName();
	/**
	 * Set only when the singleton is first constructed; later getInstance calls with another
	 * Context do not replace it.
	 */
	static Context context = null;
    private static OfferConnect instance = null;
    static Intent serviceIntent = null;
    private static String appKey = "";
    private static String channel = "";
    
    /**
     * Refreshed by every getInstance call and every registration attempt. Decides whether a points
     * request starts a worker thread or fails at once with -2.
     */
    public static boolean mNetWorkIsRunning = false;
    
    /**
     * Created by initDataContainer, cleared and nulled by finalize.
     */
    public static ArrayList mTodayHotInfos = null;
    public static ArrayList mGameAppInfos = null;
    public static ArrayList mBoutiqueInfos = null;
    public static UpdatePointsNotifier mUpdatePointsNotifier = null;
    
    private InstalledReceiver installReceiver = null;
    private ConnectionChangeReceiver connectReceiver = null;
    /**
     * Counts registration attempts made while offline. It is not reset on success, and
     * RegistCallbackListener replays the deferred action only while it is below 3.
     */
    int retryCount = 0;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the first
     * getInstance call must come from a thread that has one, such as the main thread.
     */
    protected Handler handler = new PointsMessageHandler(this);
    /**
     * Holds the last action deferred by dealNotRegist; each later deferral overwrites it.
     */
    private int pendingAction = 10022;
    /** Points of the spend request (10014) made before registration. */
    private int pendingPoint = 0;
    /**
     * One shared instance, so removeCallbacks can cancel whichever retry is queued.
     */
    final Runnable registRetryRunnable = new RegistRetryRunnable(this);
    
    public static final String KEY_OFFER_APP_KEY = "OFFER_APP_KEY";
	public static final String KEY_OFFER_CHANNEL = "OFFER_CHANNEL";
    private OfferConnect(Context context) {
    	OfferConnect.context = context;
    	if(installReceiver == null)
    		installReceiver = new InstalledReceiver();
    	if(connectReceiver == null)
    		connectReceiver = new ConnectionChangeReceiver();
    }
    
    /**
     * 合并所有类别的应用数据，可用来更新数据<br>
     * Combine all types of application data, can be used to update data <br>
     * @return Return ArrayList type<br>
     */
    public static ArrayList getAllTypeAppInfoList(){
    	// ArrayList.addAll throws NullPointerException for a null list, so all three containers
    	// must exist (not yet created, or nulled by finalize, both fail). Order is hot, game,
    	// boutique.
    	ArrayList lst = new ArrayList();
    	lst.addAll(mTodayHotInfos);
    	lst.addAll(mGameAppInfos);
    	lst.addAll(mBoutiqueInfos);
    	return lst;
    }
    
    /**
     * 获取manifest配置文件中meta属性
     * @return 返回boolean类型
     */
    protected static boolean getAppKeyFromManifest(){
    	// Returns true only for a non-empty key of exactly 32 characters, which is then persisted;
    	// a 31-character key is logged and rejected. The channel is read only on success, and only
    	// into the static field.
    	boolean isSuccess = false;
    	
    	ApplicationInfo appInfo;
		appInfo = AppUtils.getCurrentAppInfo(context);
		if (appInfo != null) {
			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				appKey = metaData.getString(KEY_OFFER_APP_KEY);
				if (!StringUtils.isEmpty(appKey)) {
					if (appKey.length() != 32) {
						Logger.error(logTag, "Invalid appKey invalid ");
					} else {
						isSuccess = true;
						OfferPreferenceManager.setOfferAppId(appKey);
						channel = metaData.getString(KEY_OFFER_CHANNEL);
					}
				}else{
					Logger.warn(logTag,"metadata: appKey - not defined in manifest");
				}
			}else{
				Logger.error(logTag, "NO meta data defined in manifest.");
			}
		}
    	
    	return isSuccess;
    }
    
    /**
     * singleton pattern of instantiation
     * @param context
     * @return return OfferConnect object
     */
    public static OfferConnect getInstance(Context context) {
        // The instance is created on the first call only, but the network flag is refreshed on
        // every call.
        if (instance == null) {
            instance = new OfferConnect(context);
        }
        mNetWorkIsRunning = AppUtils.isNetworkConnected(context);
        return instance;
    }
    
    /**
     * singleton pattern of instantiation
     * @param appKey
     * @param context
     * @return return OfferConnect object
     */
    public static OfferConnect getInstance(String appKey,Context context) {
    	// Unlike the three-argument overload, any non-empty key is stored without a length check.
    	OfferConnect.appKey = appKey;
    	if(!StringUtils.isEmpty(appKey))
    		OfferPreferenceManager.setOfferAppId(OfferConnect.appKey);
        return instance = getInstance(context);
    }
    
    /**
     * singleton pattern of instantiation
     * @param appKey
     * @param channel
     * @param context
     * @return 返回OfferConnect类型
     */
    public static OfferConnect getInstance(String appKey,String channel,Context context) {
    	OfferConnect.appKey = appKey;
    	OfferConnect.channel = channel;
    	// An empty key or one that is not 32 characters is logged but still kept in the static
    	// field; only a valid key reaches preferences.
    	if(!StringUtils.isEmpty(OfferConnect.appKey) && OfferConnect.appKey.length() == 32) {
        	OfferPreferenceManager.setOfferAppId(OfferConnect.appKey);
    	}else
    		Logger.error(logTag, "Invalid app key , please check");
    	if(!StringUtils.isEmpty(OfferConnect.channel)) {
    		OfferPreferenceManager.setOfferChannel(OfferConnect.channel);
    	}
        return instance = getInstance(context);
    }
    
    /**
     * 设置积分更新监听器<br>
     * Set the points update listener <br>
     * @param notifier 积分更新监听器
     */
    public static void initUpdateNoti(UpdatePointsNotifier notifier){
    	OfferConnect.mUpdatePointsNotifier = notifier;
    }
    
    protected void checkImportantData(){
    	OfferPreferenceHelper.init(context);
		AvatarLoader.init(context);
		// Recreates the lists only if one is missing, so lists already filled are kept; init
		// always replaces them.
		if(mBoutiqueInfos == null || mGameAppInfos == null || mTodayHotInfos == null)
			initDataContainer();
    }
    
    /**
     * 获取当前用户积分数，异步<br>
     * Get the user's current scores <br>
     * @param notifier 注册的积分更改监听器 <br>
     * The registered integral changed listener<br>
     */
    public void getCurrentPoints(UpdatePointsNotifier notifier) {
    	// A null notifier keeps the one set before.
    	if(instance != null && notifier != null)
    		mUpdatePointsNotifier = notifier;
    	// When not registered, the request is deferred as 10011 and replayed after registration
    	// succeeds.
    	if(!RequestService.canReport()){
    		dealNotRegist(10011);
    	}else{
    		Message msg = new Message();
    		msg.what = 10011;
            if (mNetWorkIsRunning) {
            	final GetPointsThread getPointsThread = new GetPointsThread(this, msg);
                getPointsThread.start();
            } else {
            	// Offline, no request is made: -2 goes straight to PointsMessageHandler, which
            	// reports a network failure.
            	msg.arg1 = -2;
            	handler.sendMessage(msg);
            }
    	}
    }
	
	protected void saveBaseInfo(Context context){
		OfferPreferenceManager.setPhoneImei(AppUtils.getDeviceId(context));
		OfferPreferenceManager.setAppPackageName(context.getPackageName());
	}
	
	/**
	 * 初始化数据容器 <p>
	 * Initialize the data container<p>
	 * 
	 */
    protected void initDataContainer(){
    	mTodayHotInfos = new ArrayList();
    	mGameAppInfos = new ArrayList();
    	mBoutiqueInfos = new ArrayList();
    }
    
    protected void initThemeColor(int color){
    	OfferPreferenceManager.setOfferThemeColor(color);
    }
    
    /**
     * 注册安装卸载广播接收者<br>
     * Registered installation and uninstall broadcast receiver <br>
     * @param installReceiver
     */
	protected void registInstallReceiver(InstalledReceiver installReceiver){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package added and removed broadcasts carry a package: data URI, so without this scheme
		// the filter matches none of them.
		filter.addDataScheme("package");
		context.registerReceiver(installReceiver, filter);
		OfferPreferenceManager.setRegistInstallReceiver(true);
	}
	
	/**
	 * 注册网络状态变化广播接收者<br>
	 * Registered network state change broadcast receiver <br>
	 * @param connectReceiver
	 */
	protected void registConnectReceiver(ConnectionChangeReceiver connectReceiver){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectReceiver, filter);
		OfferPreferenceManager.setRegistConnectChangeReceiver(true);
	}
	
	/**
	 * 回收广播注册的资源， 在 Activity 的 onDestroy 进行调用<br>
	 * recovery broadcast SDK registration resources when application destruction <br>
	 */
	@Override
	public void finalize() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. It is caught and logged so the cleanup below still runs.
		try {
			if(installReceiver != null && 
					OfferPreferenceManager.isRegistInstallReceiver() ){
				context.unregisterReceiver(installReceiver);
				OfferPreferenceManager.setRegistInstallReceiver(false);
			}
			if(connectReceiver != null && 
					OfferPreferenceManager.isRegistConnectChangeReceiver() ){
				context.unregisterReceiver(connectReceiver);
				OfferPreferenceManager.setRegistConnectChangeReceiver(false);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.error(logTag, "accident over process,cause app stop abnormal ");
		}
		if(mUpdatePointsNotifier != null)
			mUpdatePointsNotifier = null; 
    	if(mTodayHotInfos != null){
    		mTodayHotInfos.clear();
    		mTodayHotInfos = null;
    	}
    	if(mGameAppInfos != null){
    		mGameAppInfos.clear();
    		mGameAppInfos = null;
    	}
    	if(mBoutiqueInfos != null){
    		mBoutiqueInfos.clear();
    		mBoutiqueInfos = null;
    	}
    	// Resetting lets the next registration cycle start with full retries and with deferred
    	// actions replayed again.
    	retryCount = 0;
    }

	/**
	 * Uses the current notifier and the saved pendingPoint. Each replayed call checks registration
	 * again, so it defers once more if still unregistered.
	 */
	protected void continueExecuteBeforeRegistRequest(){
    	// 10011, 10014, 10023 and 10024 are resumed; 10022 (init) falls to default.
    	switch (pendingAction) {
		case 10011:
			getCurrentPoints(mUpdatePointsNotifier);	
			break;
		case 10014:
			spendPoint(pendingPoint, mUpdatePointsNotifier);
			break;
		case 10023:
			showAppList();	
			break;
		case 10024:
			showRecommandAppList();	
			break;
		default:
			break;
		}
    }
    
    /**
     * Only the latest deferral survives: calling getCurrentPoints and then showAppList before
     * registering replays showAppList alone. startRegist then runs on the handler's looper, not
     * inline.
     */
    protected void dealNotRegist(int pendingAction){
    	Logger.error(logTag, "Offer Sdk not Regist");
    	this.pendingAction = pendingAction;
    	handler.post(registRetryRunnable);
    }
    
    /**
     * 消费当前积分<br>
     * consumption current score <br>
     * @param consumePoint 要消费的积分数
     * @param notifier 当前积分改变监听器
     */
    public void spendPoint(int consumePoint,UpdatePointsNotifier notifier) {
    	if(notifier != null)
    		mUpdatePointsNotifier = notifier; 
    	if(!RequestService.canReport()){
    		// The amount is saved so the replay spends the same points: spending 50 while
    		// unregistered stores 50 and defers 10014.
    		pendingPoint = consumePoint;
    		dealNotRegist(10014);
    	}else{
    		Message msg = new Message();
    		msg.what = 10014;
            if (mNetWorkIsRunning) {
            	// The worker puts consumePoint in arg2 for the success toast. The offline path
            	// leaves arg2 at 0, which its message does not use.
            	final SpendPointThread spendPointThread = new SpendPointThread(this, msg, consumePoint);
            	spendPointThread.start();
            } else {
            	msg.arg1 = -2;
            	handler.sendMessage(msg);
            }
    	}
    }
    
    protected void startAppListActivity(String type){
    	OfferPreferenceHelper.init(context);
		AvatarLoader.init(context);
    	Intent i = new Intent();
    	i.setClass(context, AppListActivity.class);
    	i.putExtra("LIST_TYPE", type);
    	// The stored Context need not be an Activity, and starting an activity from a non-Activity
    	// Context without this flag throws.
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(i);
    }
    
    /**
     * 显示普通列表界面<br>
     * Display common lists interface <br>
     */
    public void showAppList(){
    	if(!RequestService.canReport()){
    		dealNotRegist(10023);
    	}else
    		startAppListActivity("NORMAL");
    }
    
    /**
     * 显示推荐列表界面<br>
     * Displays a list of recommended interface <br>
     */
    public void showRecommandAppList(){
    	if(!RequestService.canReport()){
    		dealNotRegist(10024);
    	}else
    		startAppListActivity("RECOMMAND");
    }
    
    protected void preGetTypeOfAppData(){
    	// The three preload threads run concurrently, in no set order once started.
    	new PreloadTask0(this).start();
    	new PreloadTask2(this).start();
    	new PreloadTask1(this).start();
    }
    
    /**
     * 初始化馈赠墙SDK<br>
     * 1. 注册安装卸载广播接收者和网络状态变化广播接收者<br>
     * 2. 已注册时上报安装的应用并预取各类应用数据<br>
     * 3. 未注册时保存基础信息并开始注册<br>
     * Initialize the offer wall SDK<br>
     */
    public void init(){
    	OfferPreferenceHelper.init(context);
    	AvatarLoader.init(context);
    	// Always replaces the category lists, dropping anything already loaded.
    	initDataContainer();
    	registInstallReceiver(installReceiver);
    	registConnectReceiver(connectReceiver);
    	// Unregistered: base info is saved, registration is scheduled with 10022 pending, and the
    	// install info file is prepared.
    	if(!RequestService.canReport()){
    		saveBaseInfo(context);
    		dealNotRegist(10022);
    		InstallInfoStore.initInstallInfoFile(context);
    	}else{
    		Logger.debug(logTag, "Offer Sdk is Regist !!!");
    		if (mNetWorkIsRunning) {
    			// The first-install report (CMD 7) is sent only if not done yet, and data is
    			// preloaded only when no cache has been saved. Offline, nothing is fetched.
    			if(!OfferPreferenceManager.isInitInstall()){
    				serviceIntent = new Intent(context, RequestService.class);
    	    		serviceIntent.putExtra("CMD", 7);//上报第一次安装的应用
    	    		context.startService(serviceIntent);
    			}
    			if(!OfferPreferenceManager.isSaveCacheData())
    				preGetTypeOfAppData();
    		} else{
				Logger.error(logTag,"NetWork is unreachble,please check");
    		}
    	}
    }
    
    /**
     * 初始化馈赠墙SDK，并设置主题颜色<br>
     * Initialize the offer wall SDK with a theme color <br>
     * @param color 主题颜色值 theme color value <br>
     */
    public void init(int color){
    	OfferPreferenceHelper.init(context);
    	initThemeColor(color);
    	init();
    }
    
    protected void startRegist(){
    	// The network flag is re-read on each attempt, so a retry can succeed once the connection
    	// returns.
    	mNetWorkIsRunning = AppUtils.isNetworkConnected(context);
    	boolean isManifestHasOfferComponent = AppUtils.checkManifestComponents(context);
		if(isManifestHasOfferComponent){
			// An app id already in preferences, set by a getInstance overload, takes priority; the
			// manifest is read only when none is stored.
			boolean isSetPropertiesRight = !StringUtils.isEmpty(OfferPreferenceManager.getOfferAppId()) 
											?true:false;
			if (!isSetPropertiesRight) {
				isSetPropertiesRight = getAppKeyFromManifest();
			}
			if(isSetPropertiesRight){
				if (mNetWorkIsRunning) {
					Logger.info(logTag, "Start Regist Offer Sdk ...");
					serviceIntent = new Intent(context, RequestService.class);
		    		serviceIntent.putExtra("CMD", 1); //先去注册
		    		context.startService(serviceIntent);
		    		RequestService.setCallback(new RegistCallbackListener(this));
				} else {
					// Offline attempts repeat every 5 seconds. The first runs at 0 s; the eighth,
					// about 35 s later, resets the counter, cancels the retry it just posted and
					// shows a failure toast.
					retryCount++;//网不通 次数加1，然后重试
					handler.postDelayed(registRetryRunnable, 5000L);
					Logger.error(logTag,"NetWork is unreachble,please check");
					if(retryCount >= 8 ){
						retryCount = 0;
						handler.removeCallbacks(registRetryRunnable);
						AppUtils.showToast(context, "网络不给力，注册失败，请稍后重试");
					}
				}
			}else
				Logger.error(logTag, "Developer should set AppKey in AndroidManifest.xml,can not complete regist");
		}else
			Logger.error(logTag, "in AndroidManifest.xml not exist Offer Sdk need activity,service or permission,please check");
    }
    
    protected void savePreGetDataToCache(String json, String cacheFileName){
    	// Writes only when a Context exists and the JSON is non-empty, then marks the cache as
    	// saved, which stops init from preloading again.
    	if(context != null && !StringUtils.isEmpty(json)){
    		FileUtils.writeStringToCache(json, context, cacheFileName);
			OfferPreferenceManager.setSaveCacheData();
    	}
    }
    
    
    
}
