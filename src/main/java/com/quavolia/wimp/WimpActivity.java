/*
 * Hosts the game's full-screen activity and the static bridge that the native engine in WimpLib
 * calls for sound, cutscene video, saved progress, sharing, analytics, offers and purchases.
 * onCreate stores the instance in the static This and sets up the view, preferences, SIM info,
 * carrier billing and the channel. Static entry points use that instance and most of them marshal
 * work onto the UI thread with runOnUiThread, so onCreate must finish before the engine calls any
 * of them. A purchase starts in Purchase, which records the item and routes to one of four payment
 * paths by the SIM's provider name. Each path's callback reduces its result to code 0, 1 or 2 for
 * smsPayResult, which reports back to WimpLib.purchaseCallback and clears the pending item.
 */
package com.quavolia.wimp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bririzo.offer.OfferConnect;
import com.bririzo.offer.UpdatePointsNotifier;
import com.calrolix.smile.api.JPushInterface;
import com.estore.ui.CTEStoreSDKActivity;
import com.multimode_billing_sms.ui.MultiModePay;
import com.quavolia.pay.BaseHelper;
import com.quavolia.pay.MobileSecurePayHelper;
import com.quavolia.pay.MobileSecurePayer;
import com.quavolia.pay.Products;
import com.quavolia.pay.ResultChecker;
import com.quavolia.pay.SIMCardInfo;
import com.quavolia.statistics.AndroidUtils;
import com.quavolia.statistics.StatAgent;
import com.quavolia.wimp.onekeyshare.ShareWeibo;
import com.quavolia.wimp.onekeyshare.StrategyFullDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class WimpActivity extends Activity {
    private static String TAG = "FlexileEngine";

    /**
     * Set only by initCMCCPay when the provider name is "CMCC", so it stays null for every other
     * SIM, and CMCCPay checks for that.
     */
    public SMSPurchase purchase;

    /**
     * The running activity, assigned in onCreate. Every static method here dereferences it, so
     * none of them may run before onCreate.
     */
    static WimpActivity This;
    static WimpView mView; 
    static MediaPlayer m_soundPlayer;
    /**
     * Guards every use of m_soundPlayer. It is true only between a successful PlaySound and the
     * next StopSound, and onCreate resets it to false.
     */
    static boolean m_soundPlayerCreated;
    /**
     * The effective volume is always m_audioVolume times m_audioVolumeMult, so the two can be
     * changed independently. For example, 0.5 times 0.8 plays at 0.4.
     */
    static float m_audioVolumeMult = (float)1.0;
    static float m_audioVolume = (float)1.0;
    /**
     * Created once on the first ShowVideo and reused for later cutscenes. videoShowing is true
     * while it sits on screen.
     */
    static VideoView videoHolder = null;
    static boolean videoShowing = false;
    static boolean scoreLoop = false;
    static boolean billing = false;
    static boolean episodesAreBought = false;
    static boolean blobsAreBought = false;
    static AssetManager assetManager;

    int m_version;

    int m_volumeCtrlSystem;

    private static SIMCardInfo siminfo;
    
    private int GetVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Replaces any current track. The previous player is released first, then a new MediaPlayer
     * reads the asset through its file descriptor, offset and length, so the file is read from
     * inside the APK without being extracted. The track loops until it is paused or stopped, and
     * an IOException is only logged.
     */
    static void PlaySound(String fileName)
    {
        if (m_soundPlayerCreated)
        {
            m_soundPlayer.release();
        }

        m_soundPlayer = new MediaPlayer();

        try
        {
            
            AssetFileDescriptor desc = This.getAssets().openFd(fileName);
            m_soundPlayer.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getLength());
            // The descriptor can be closed once setDataSource returns, because the player has
            // already taken what it needs from it.
            desc.close();

            m_soundPlayer.prepare();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        m_soundPlayer.start();
        m_soundPlayer.setVolume(m_audioVolume * m_audioVolumeMult, m_audioVolume * m_audioVolumeMult);
        m_soundPlayer.setLooping(true);

        m_soundPlayerCreated = true;
    }

    /**
     * true pauses the track and false resumes it. With no player, the call does nothing.
     */
    static void PauseSound(boolean pause)
    {
        if (m_soundPlayerCreated)
        {
            if (pause)
            {
                m_soundPlayer.pause();
            }
            else
            {
                m_soundPlayer.start();
            }
        }
    }

    /**
     * Clearing the flag after release stops PauseSound and SetVolume from touching a released
     * player.
     */
    static void StopSound()
    {
        if (m_soundPlayerCreated)
        {
            m_soundPlayer.stop();
            m_soundPlayer.release();
            m_soundPlayerCreated = false;
        }
    }

    /**
     * The new level is stored only when a player exists. Without one, the call is dropped and
     * m_audioVolume keeps its old value.
     */
    static void SetVolume(float volume)
    {
        if (m_soundPlayerCreated)
        {
            m_soundPlayer.setVolume (m_audioVolumeMult * volume, m_audioVolumeMult * volume);
            m_audioVolume = volume;
        }
    }

    /**
     * Same rule as SetVolume, but this sets the multiplier and keeps the current base volume.
     */
    static void SetVolumeMult(float volume)
    {
        if (m_soundPlayerCreated)
        {
            m_soundPlayer.setVolume (m_audioVolume * volume, m_audioVolume * volume);
            m_audioVolumeMult = volume;
        }
    }

    static void KillProcess()
    {
        Log.w(TAG, "Exit");

        // Ends the whole app process at once. Code after this point is not relied on to run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        Log.w(TAG, "onCreate");
        super.onCreate(icicle);
        
        
        // Must come before initializePreferences and SIMCardInfo, since both use This.
        This = this;
        m_version = GetVersion();

        // Three version checks for API level 8 that only log. Separately, onPause uses m_version <
        // 8 to exit the app.
        if (m_version < 8)
        {
            Log.w(TAG, "Before FROYO");
        }

        if (m_version > 8)
        {
            Log.w(TAG, "After FROYO");
        }

        if (m_version == 8)
        {
            Log.w(TAG, "Equal FROYO");
        }
        
        m_soundPlayerCreated = false;

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PackageManager packageManager = getPackageManager();
        try
        {
            // Throws if no package with this exact name is installed, and the RuntimeException
            // then aborts the start.
            packageManager.getApplicationInfo("com.quavolia.wimp", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        assetManager = getAssets();
        WimpLib.setAssetManager(assetManager );

         mView = new WimpView(getApplication());
         setContentView(mView);
         

        
        // sm_prefs has to exist before the engine calls the ProgressLocal methods.
        initializePreferences();
        // siminfo has to be built before initCMCCPay and the pay* methods, which all read its
        // provider name.
        siminfo=new SIMCardInfo(this);
		initCMCCPay();
		
		AndroidUtils.showLog=false;
		MobclickAgent.onError(this);
		
		sp = getSharedPreferences("cacheData", Context.MODE_PRIVATE);
		// Restores the highest level reached, so OnLevelFinished only ever raises it.
		levelCompleted = sp.getInt("levelCompleted", 0);
		firstGiveLive = sp.getBoolean("firstGiveLive", false);
		
		try {
			// If reading the channel fails, currChannel stays null and the remote config key
			// becomes "channelnull".
			currChannel = ChannelXml.getMMChannel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StatAgent.setChannel(currChannel);
		
		JPushInterface.init(this);
		
		//first check 
		//if isOffer is true show offer
		ShareWeibo.getInstance(This).init();
		
		// A non-empty remote config value for this channel turns offers off. For channel "5", the
		// key read is "channel5".
		String offer=MobclickAgent.getConfigParams(This, "channel"+currChannel);
		
		if(offer!=null && !offer.equals("")){
			isOffer=false;
		}
		if(isOffer){
			// When offers are on, the points reported by the offer SDK are passed to the engine.
			// Failures are ignored.
			OfferConnect.initUpdateNoti(new UpdatePointsNotifier() {
				public void getUpdatePoints(int action, int currentPoint) {
					WimpLib.earnedPointsPoints(currentPoint);
				}
				public void getUpdatePointsFailed(int action, String errorMessage, int errorCode) {
				}
			});
			OfferConnect.getInstance(getApplicationContext()).init();
		}
		
		Log.i(TAG, "currChannel=" + currChannel);
    }
    
    /**
     * Full unlock. Routes on the provider name in this order: "CMCC", "ChinaUnicom", "ChinaNet".
     * Any other SIM falls through to alipay with the product key.
     */
    private void payItem() {
		String CMCCPaycode = "30000790840604"; 
		String ChinaUnicomPaycode = "131213018986";
		String EstorePayCode="ED69BB21206515BDE0430100007F9385";

		
		if(siminfo.getProvidersName().equals("CMCC")) {
			CMCCPay(CMCCPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaUnicom")) {
			ChinaUnicomPay(ChinaUnicomPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaNet")){
			EstorePay(EstorePayCode);
		}else{
			alipay("unlock_all_blobs_new");
		}
	}
    
    /**
     * Picks the code set for 10, 50 or 110 lives. Any other num leaves every code empty, and the
     * empty string is passed on to the chosen payment path.
     */
    private void payLife(int num) {
    	String CMCCPaycode = "";
    	String ChinaUnicomPaycode = "";
		String EstorePayCode="";
		String alipayNum="";
    	if(num == 10) {
    		CMCCPaycode = "30000790840601";
    		ChinaUnicomPaycode = "131213018983";
    		EstorePayCode="ED69BB21206215BDE0430100007F9385";
    		alipayNum="lives_10";
    		
    	}else if(num == 50) {
    		CMCCPaycode = "30000790840602";
    		ChinaUnicomPaycode = "131213018984";   
    		EstorePayCode="ED69BB21206315BDE0430100007F9385";	
    		alipayNum="lives_50";
    	}else if(num == 110) {
    		CMCCPaycode = "30000790840603";
    		ChinaUnicomPaycode = "131213018985";
    		EstorePayCode="ED69BB21206415BDE0430100007F9385";
    		alipayNum="lives_110";
    	}
    	
    	if(siminfo.getProvidersName().equals("CMCC")) {
			CMCCPay(CMCCPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaUnicom")) {
			ChinaUnicomPay(ChinaUnicomPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaNet")){
			EstorePay(EstorePayCode);
		}else{
			alipay(alipayNum);
		}
    }
    
    /**
     * Has no "ChinaNet" branch, so those SIMs use alipay here.
     */
    private void payLifeInf() {
		String CMCCPaycode = "30000790840608";
		String ChinaUnicomPaycode = "131213018990";
		
		if(siminfo.getProvidersName().equals("CMCC")) {
			CMCCPay(CMCCPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaUnicom")) {
			ChinaUnicomPay(ChinaUnicomPaycode);
		}else{
			alipay("life_inf");
		}
    }
    
    private void unlockTypeOfStar() {
    	String CMCCPaycode = "30000790840607"; 
    	String ChinaUnicomPaycode = "131213018989";
		String EstorePayCode="ED69BB21206815BDE0430100007F9385";
		
		if(siminfo.getProvidersName().equals("CMCC")) {
			CMCCPay(CMCCPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaUnicom")) {
			ChinaUnicomPay(ChinaUnicomPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaNet")){
			EstorePay(EstorePayCode);
		}else{
			alipay("typeOfStar");
		}
    }
    
    private void payTutor() {
    	String CMCCPaycode = "30000790840606"; 
    	String ChinaUnicomPaycode = "131213018988";
		String EstorePayCode="ED69BB21206715BDE0430100007F9385";
		
		if(siminfo.getProvidersName().equals("CMCC")) {
			CMCCPay(CMCCPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaUnicom")) {
			ChinaUnicomPay(ChinaUnicomPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaNet")){
			EstorePay(EstorePayCode);
		}else{
			alipay("tutor");
		}
    }
    
    private void payTutors() {
    	String CMCCPaycode = "30000790840605"; 
    	String ChinaUnicomPaycode = "131213018987";
		String EstorePayCode="ED69BB21206615BDE0430100007F9385";
		
		if(siminfo.getProvidersName().equals("CMCC")) {
			CMCCPay(CMCCPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaUnicom")) {
			ChinaUnicomPay(ChinaUnicomPaycode);
		}else if(siminfo.getProvidersName().equals("ChinaNet")){
			EstorePay(EstorePayCode);
		}else{
			alipay("tutors");
		}
    }
    
    /**
     * Runs only for "CMCC" SIMs. mListener receives both the init result and later order results.
     * Exceptions from setup are only logged, and purchase stays assigned.
     */
    private void initCMCCPay() {
    	Log.w(TAG,"initCMCCPay");
    	if(siminfo.getProvidersName().equals("CMCC")) {
    		 mListener = new IAPListener();
             purchase = SMSPurchase.getInstance();
             try
             {
                 purchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
                 purchase.smsInit(this, mListener);

             }
             catch (Exception e)
             {
                 e.printStackTrace();
             }
    	}
    }
    
    /**
     * Does nothing when purchase is null, which is the case for every non-"CMCC" SIM. Results
     * arrive later in IAPListener.onBillingFinish.
     */
    private void CMCCPay(String mPaycode) {
    	try
        {
            if (purchase != null)
            {
                purchase.smsOrder(this, mPaycode,
                        mListener);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Maps each store code to its description and price string. An unknown code leaves both empty.
     * The store screen is started with request code 0, and its answer arrives in onActivityResult.
     */
    private void EstorePay(String payCode){
    	String payDes="";
    	String money="";
    	if(payCode.equals("ED69BB21206515BDE0430100007F9385")){
    		payDes="购买精美服装";
			money="2";
    	}else if(payCode.equals("ED69BB21206215BDE0430100007F9385")){
    		payDes="购买生命10";
			money="2";
    	}else if(payCode.equals("ED69BB21206315BDE0430100007F9385")){
    		payDes="购买生命50";
			money="5";
    	}else if(payCode.equals("ED69BB21206415BDE0430100007F9385")){
    		payDes="购买生命110";
			money="10";
    	}else if(payCode.equals("ED69BB21206815BDE0430100007F9385")){
    		payDes="解锁星球";
			money="5";
    	}else if(payCode.equals("ED69BB21206715BDE0430100007F9385")){
    		payDes="购买攻略";
			money="1";
    	}else if(payCode.equals("ED69BB21206615BDE0430100007F9385")){
    		payDes="攻略全解锁";
			money="10";
    	}
    	
    	Intent intent = new Intent();
		intent.setClass(This, CTEStoreSDKActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("appcode", payCode);
		bundle.putString("channelId","2234");
		bundle.putBoolean("ScreenHorizontal", true); //true 使用横屏
		bundle.putString("chargeName",payDes);                          //计费点名称
		bundle.putInt("priceType", 0);
		bundle.putString("price", money); //计费点价格
		// A fresh random UUID with the dashes removed gives a 32-hex-digit request id for each
		// order.
		bundle.putString("requestId", UUID.randomUUID().toString().replaceAll("-", ""));
										//请求流水号
		intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every activity result is treated as a store payment result. Result codes 0 and 1 count
    	// as success, and all others count as failure. The result is tagged with payType "4".
    	int payResultCode = data.getExtras().getInt("resultCode");
    		String payType="4";
    		if(payResultCode == 0 || 1==payResultCode ){
    			smsPayResult(0, "ChinaNet",payResultCode+"",payType);
    		}else {
                smsPayResult(1, "ChinaNet",payResultCode+"",payType);
            }
    }
    /**
     * Maps each unicom code to a description and price string, then sends the SMS order.
     * MsgCallBack receives the outcome.
     */
    private void ChinaUnicomPay(String mPaycode) {
    	String payDes="";
    	String money="";
    	if(mPaycode.equals("131213018986")){
    		payDes="购买精美服装";
			money="2";
    	}else if(mPaycode.equals("131213018983")){
    		payDes="购买生命10";
			money="2";
    	}else if(mPaycode.equals("131213018984")){
    		payDes="购买生命50";
			money="5";
    	}else if(mPaycode.equals("131213018985")){
    		payDes="购买生命110";
			money="10";
    	}else if(mPaycode.equals("131213018990")){
    		payDes="购买无限生命";
			money="30";
    	}else if(mPaycode.equals("131213018989")){
    		payDes="解锁星球";
			money="5";    		
    	}else if(mPaycode.equals("131213018988")){
    		payDes="购买攻略";
			money="1";  
    	}else if(mPaycode.equals("131213018987")){
    		payDes="攻略全解锁";
			money="10";  
    	}
		MultiModePay.getInstance().setEnableSend(true);		
		MultiModePay.getInstance().sms(this,"样本游戏工作室",
				"0000-00000000",
				"咔布咔找内裤2",payDes,money, mPaycode,
				new MsgCallBack());    	
    }
    
    /**
     * Requires API level 14 or higher, otherwise it shows a toast. Payment proceeds only if the
     * helper detects the secure pay service. The order info is signed, the URL-encoded signature
     * is appended in quotes along with the sign type, and the result is posted to mHandler with
     * what = 1.
     */
    public void alipay(String key) {
    	if (Build.VERSION.SDK_INT < 14) {
			Toast.makeText(This, "您的系统版本太低，暂时无法使用支付宝支付！", Toast.LENGTH_SHORT).show();
		} else {
	   		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
    		boolean isMobile_spExist = mspHelper.detectMobile_sp();
    		
    		if(isMobile_spExist) {
    			try {    				
    				String orderInfo = Products.getOrderInfo(key);
    				String signType = Products.getSignType();
    				String strsign = Products.sign(signType, orderInfo);    				
    		    	Log.v("sign:",strsign);
    		    	strsign = URLEncoder.encode(strsign);	
    				String info = orderInfo+"&sign=" + "\""+strsign+"\""+"&"+Products.getSignType();
    				Log.v("orderInfo:",info);
    				MobileSecurePayer msp = new MobileSecurePayer();
    				boolean bRet = msp.pay(info, mHandler, 1, this);
    				// The spinner is shown only when the pay call was accepted. Any older spinner
    				// is closed first, so at most one stays open.
    				if (bRet) {
    					closeProgress();
    					mProgress = BaseHelper.showProgress(this, null, "正在支付",false,true);
    				}
    			} catch (Exception e) {
    				Toast.makeText(This, R.string.remote_call_failed,Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    }
    
    private ProgressDialog mProgress = null;
   
    /**
     * On cancel, sends a synthetic back key-down to the activity, which takes the same path as a
     * real back press through onKeyDown.
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener
    {

    	Activity mcontext;
		
    	public AlixOnCancelListener(Activity context){
    		mcontext = context;
    	}
		
		    	public void onCancel(DialogInterface dialog)
	    	{
	    		mcontext.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	    	}
    }

    /**
     * Safe to call repeatedly, because mProgress is nulled after dismissal. Dismiss errors are
     * only logged.
     */
    void closeProgress() {
    	try {
    		if (mProgress != null) {
    			mProgress.dismiss();
    			mProgress = null;
		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}
    
    
    /**
     * Receives the payment result string on the thread the Handler was created on. Only what = 1
     * is handled. The outer catch logs any error, including a non-String msg.obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                Log.e("pay", strRet);   
                switch (msg.what) {
                case 1: {
                    closeProgress();
                    BaseHelper.log("pay", strRet);
                
                         // 处理交易结果
                         try {
                             // 获取交易状态码
                             String tradeStatus = "resultStatus={";
                             // Example: for "resultStatus={9000};memo=...", the start index plus
                             // the 14 characters of "resultStatus={" lands just after the brace,
                             // and the text up to "};memo=" gives "9000".
                             int imemoStart = strRet.indexOf("resultStatus=");
                             imemoStart += tradeStatus.length();
                             int imemoEnd = strRet.indexOf("};memo=");
                             tradeStatus = strRet.substring(imemoStart, imemoEnd);

                             // 先验签通知
                             ResultChecker resultChecker = new ResultChecker(strRet);
                             int retVal = resultChecker.checkSign();
                             // A signature check result of 1 shows the failure dialog and breaks
                             // out of the switch without calling smsPayResult, so the engine gets
                             // no callback.
                             if (retVal == 1) 
                             {
                                 BaseHelper.showDialog(This,"提示",
                                         getResources().getString(R.string.check_sign_failed),
                                         android.R.drawable.ic_dialog_alert);
                                 break;
                             } 

                				// payType "1" tags the result in the pay statistics.
                				String payType = "1";

                             {
                                 // 验签成功后再判断交易状态码
                                 if (tradeStatus.equals("9000"))// 只有9000表示交易成功
                                 {
                                     // Only "9000" is reported as success. Any other status is
                                     // reported as failure with the status text as the result.
                                     BaseHelper.showDialog(This, "提示", "支付成功！", R.drawable.infoicon);
                                     smsPayResult(0, "alipay",tradeStatus,payType);
                                     
                                 }
                                 else { //失败
                                     BaseHelper.showDialog(This, "提示", "支付失败！", R.drawable.infoicon);
                                     smsPayResult(1, "alipay",tradeStatus,payType);
                                 }
                             }

                         } catch (Exception e) {
                             e.printStackTrace();
                             BaseHelper.showDialog(This, "提示", strRet, R.drawable.infoicon);
                         }
                }
                break;
                default:
                    break;
                }
                // Reached after the break inside case 1 as well, since that break exits only the
                // switch.
                super.handleMessage(msg);
            } // try
           
            catch (Exception e) {
                e.printStackTrace();
            }          
        }
    };
    
    /**
     * The back key goes to the engine first. If it returns true, the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	Log.w(TAG, "onKeyDown");
    	if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (WimpLib.onBackPressed())
            	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed()
    {
    	if (WimpLib.onBackPressed() == false)
    		super.onBackPressed();
    }
    
    @Override
    protected void onStart()
    {
    	Log.w(TAG, "onStart");
        super.onStart();
        JPushInterface.activityStarted(This);
    }
    
    @Override
    protected void onStop()
    {
    	Log.w(TAG, "onStop");
        // Schedules the lives alarm before the activity stops, so it can fire while the game is in
        // the background.
        notificationShowNewLives();
    	super.onStop();
        JPushInterface.activityStopped(This);
    }
    
    static boolean GSLogin()
    {
    	return false;
    }
    
    static boolean GSIsReady()
    {
    	return false;
    }
    
    @Override
    protected void onDestroy()
    {
    	Log.w(TAG, "onDestroy");
    	
        // The engine is told to exit before the SDKs are shut down. The process is then killed.
        WimpLib.beforeExit ();

        Log.d(TAG, "Destroying helper.");
        ShareWeibo.getInstance(This).stopSdk();
        OfferConnect.getInstance(This).finalize();

        KillProcess ();
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
    	Log.w(TAG, "onPause");
        // Below API level 8 the app exits on every pause instead of running in the background.
        if (m_version < 8)
        {
            Log.w(TAG, "Exit now");
            WimpLib.beforeExit ();
            KillProcess ();
        }
        StatAgent.getInstance(This).exitApp(true);
        // The engine is paused here and resumed in onResume with false.
        WimpLib.onPause(true);

        super.onPause();
        MobclickAgent.onPause(this);
        
    }

    @Override
    protected void onResume()
    {
        Log.w(TAG, "onResume");
        WimpLib.onPause(false);
        super.onResume();
        MobclickAgent.onResume(this);
        StatAgent.getInstance(this).enterApp();
    }

    static void FlurryLogEvent(String eventName)
    {
        Log.w(TAG, "FlurryLogEvent");
        
    }

    static void ShowAd()
    {
    }

    /**
     * Values are stored as decimal strings. For example, 42 is stored as "42" and read back as 42.
     */
    static void ProgressLocalWriteInt (String key, int value)
    {
        sm_prefs.put(key, Integer.toString(value));
    }

    static int ProgressLocalReadInt(String key)
    {
        String val = sm_prefs.getString(key);

        // A missing key reads as 0.
        return val == null ? 0 : Integer.parseInt(val);
    }

    /**
     * Reads come from local storage, and cloud writes below have no effect.
     */
    static int ProgressCloudReadInt(String key)
    {
        return ProgressLocalReadInt(key);
    }

    static void ProgressCloudWriteInt(String key, int value)
    {
    }

    static void OpenBrowser(String url)
    {
    	Log.w(TAG, "OpenBrowser");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the intent is started from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        This.getApplicationContext().startActivity(intent);
    }

    static void initializePreferences()
    {
        // The preference file is created with the two SKU names joined as one string.
        sm_prefs = new SecurePreferences(This, "preferences", SKU_EPISODES + SKU_BLOBS, true);
    }

    static void GCLeaderboardShow()
    {
    }

    static void GCLeaderboardReport(String leaderboardName, int score)
    {
    }

    static void GCAchievementShow()
    {
    }

    static void GCAchievementReport(String achievementName, float achievementProgress)
    {
    }

    static void GCShowWelcome()
    {
    }

    /**
     * Matches only when the manufacturer is "Amazon". hd selects which model list is checked. For
     * example, model "KFOT" returns true when hd is false and false when hd is true.
     */
    static boolean IsKindleFire(boolean hd)
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String device = android.os.Build.MODEL;

        if ((manufacturer.equals("Amazon")) && (
            (!hd && (device.equals("Kindle Fire") || device.equals("KFOT"))) ||
            (hd && (device.equals("KFTT") || device.equals("KFJWI") || device.equals("KFJWA")))))
        {
           return true;
        }

        return false;
    }

    /**
     * The work runs on the UI thread. The catch covers only the posting; an exception inside run
     * is thrown later on the UI thread.
     */
    static void ShowVideo()
    {
        try
        {
            This.runOnUiThread(new Runnable()
            {
                public void run()
                {
                	PauseSound (true);
                	// A translucent window format is set before the video surface is added on top
                	// of the game view.
                	This.getWindow().setFormat(PixelFormat.TRANSLUCENT);
                    
                    if (videoHolder == null)
                    {
                    	
                        // Setup video view
                        videoHolder = new VideoView(This);
                        Uri video = Uri.parse("android.resource://" + This.getPackageName () + "/" + R.raw.cutscene);
                        videoHolder.setVideoURI(video);

                        // Finishing or touching the video both stop playback and restore the game
                        // view.
                        videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                            	videoHolder.stopPlayback ();
                            	ShowVideoReturn ();
                            }
                        });

                        videoHolder.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch (View v, MotionEvent event)
                            {
                                videoHolder.stopPlayback ();
                                ShowVideoReturn ();
                                return true;
                            }
                        });
                    }
                    
                    // A new wrapper is created each time. It fills the screen and centres the
                    // reused VideoView over the content.
                    LinearLayout ll = new LinearLayout (This);
                    ll.setGravity(Gravity.CENTER);
                    ll.addView(videoHolder);
                    This.addContentView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    mView.setVisibility(View.INVISIBLE);

                    videoHolder.requestFocus();
                    videoHolder.start();

                    videoShowing = true;
                }
            });
        }
	    catch (Exception ex)
	    {
	        Log.e(TAG, Log.getStackTraceString (ex));
	        ShowVideoReturn ();
	    }
    }
    static void ShowVideoReturn()
    {
        if (videoShowing)
        {
        	PauseSound (false);
            // The video is detached from its wrapper and the wrapper from its parent. A view that
            // still has a parent cannot be added again, and the next ShowVideo re-adds the same
            // VideoView.
            ViewGroup vg = (ViewGroup)(videoHolder.getParent());
            mView.setVisibility(View.VISIBLE);
            if(vg != null) {
            	vg.removeView(videoHolder);
            	((ViewGroup) vg.getParent()).removeView(vg);
            }
            videoShowing=false;
        }
    }

    /**
     * Returns true at once. The payment runs later on the UI thread. An unknown productID starts
     * nothing and leaves payItem and payNum unchanged.
     */
    static boolean Purchase(final String productID)
    {
    	This.runOnUiThread(new Runnable()
        {
            public void run()
            {
        		Log.i(TAG, productID);
        		// Each branch sets payItem and payNum, which smsPayResult reports when the payment
        		// result arrives. The four unlock_ star products share one payment path.
        		if (productID.equals(SKU_BLOBS)) {
        			This.payItem();
        			StatAgent.getInstance(This).onEvent("payItem", "");
        			payItem="1";
        			payNum=2;
        		}else if(productID.equals("lives_10")){
        			This.payLife(10);
        			StatAgent.getInstance(This).onEvent("payLife15", "");
        			payItem="2";
        			payNum=2;
        		}else if(productID.equals("lives_50")){
        			This.payLife(50);
        			StatAgent.getInstance(This).onEvent("payLife50", "");
        			payItem="2";
        			payNum=5;
        		}else if(productID.equals("lives_110")){
        			This.payLife(110);
        			StatAgent.getInstance(This).onEvent("payLife110", "");
        			payItem="2";
        			payNum=10;
        		}else if(productID.equals("lives_inf")){
        			This.payLifeInf();
        			StatAgent.getInstance(This).onEvent("payLiveInf", "");
        			payItem="4";
        			payNum=30;
        		}else if(productID.equals("unlock_teddy") || productID.equals("unlock_rusty") || productID.equals("unlock_cold") || productID.equals("unlock_black_hole")) {
        			This.unlockTypeOfStar();
        			StatAgent.getInstance(This).onEvent("unlockStar", "");
        			payItem="5";
        			payNum=5;
        		}else if(productID.equals("tutor")) {
        			This.payTutor();
        			StatAgent.getInstance(This).onEvent("payTutor", "");
        			payItem="6";
        			payNum=1;
        		}else if(productID.equals("tutors")) {
        			StatAgent.getInstance(This).onEvent("payTutors", "");
        			This.payTutors();
        			payItem="7";
        			payNum=10;
        		}
    		}
    	} );
        return true;
    }

    static boolean IsInventoryAvailable()
    {
        return false;
    }

    static boolean WasPurchased(String productID)
    {
        return false;
    }

    static void PopupOffer()
    {
    	// Shows the offer list on the UI thread.
    	This.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	OfferConnect.getInstance(This).showAppList();
            }
        });
    }
    
    static void ShowNewLivesBanner()
	{
		This.runOnUiThread(new Runnable() {

			@Override
			public void run() {				
				Log.i(TAG, "call ShowNewLivesBanner");
			}
		});
	}
    
    /**
     * Schedules a "giveLife" broadcast for when the engine's countdown ends. The intent is the
     * same and the request code is 0 each time, so the PendingIntent matches the previous one and
     * AlarmManager.set replaces any earlier alarm.
     */
    private void notificationShowNewLives(){
    	This.runOnUiThread(new Runnable() {            
            public void run() {
            	
            	Intent intent = new Intent(This,Alarmreceiver.class);
            	intent.setAction("giveLife");
            	PendingIntent sender=PendingIntent.getBroadcast(This, 0, intent, 0);
            	int seconds=WimpLib.getSecondsLeft();
            	// A countdown under 1 second schedules nothing. For example, 90 seconds sets the
            	// alarm for now plus 90 seconds.
            	if(seconds >= 1) {
            		Log.w(TAG, "giveLife" + " seconds " + seconds);
            		Calendar calendar=Calendar.getInstance();
            		calendar.setTimeInMillis(System.currentTimeMillis());
            		calendar.add(Calendar.SECOND, seconds);
            		
            		AlarmManager alarm=(AlarmManager)This.getSystemService(Context.ALARM_SERVICE);
            		// RTC_WAKEUP wakes the device when the wall-clock time is reached.
            		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            	}
            	
            }
        });
    }
    
    static void ShowAdOnPause()
    {
    }
    
    static void ShowAdOnContinue()
    {
    }
    
    static void ShowAdOnLevelCompleted()
    {
    }

	static void OnLivesUsedUp() {
		This.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "call OnLivesUsedUp");
			}
		});
	}
	/**
	 * Opened in onCreate. It holds the "levelCompleted" and "firstGiveLive" entries.
	 */
	private static SharedPreferences sp = null;
	static void OnLevelStarted(int episode, int level) {
		// Flattens the pair into one number. For example, episode 2, level 3 gives 43.
		final int episodeLevel = episode * 20 + level;
		Log.i(TAG, "call OnLevelStarted episode="+episode+"#level="+episodeLevel);
		This.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StatAgent.getInstance(This).onEvent("level_start", String.valueOf(episodeLevel));
			}
		});
		
	}
	/**
	 * The highest flattened level finished, kept in step with the "levelCompleted" entry in sp.
	 */
	private static int levelCompleted = 0;
	private static boolean firstGiveLive = false;
	static void OnLevelFinished(int episode, int level, int rolls,
			final boolean firstTime) {
		final int episodeLevel = episode * 20 + level;
		Log.i(TAG, "call OnLevelFinished episode="+episode+"#level="+episodeLevel+"#rolls="+rolls+"#firstTime="+firstTime);
		This.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The stored value only rises, so replaying an earlier level does not lower it.
				// commit writes synchronously.
				if(levelCompleted<episodeLevel){
					sp.edit().putInt("levelCompleted", episodeLevel).commit();
					levelCompleted = episodeLevel;
				}
				
				StatAgent.getInstance(This).onEvent("level_finished", String.valueOf(episodeLevel));
				// firstTime adds a "give_life" event. rolls is only logged.
				if(firstTime){
					StatAgent.getInstance(This).onEvent("give_life", String.valueOf(episodeLevel));
				}
			}
		});

	}
	private static StrategyFullDialog mStrategyFullDialog = null;
	static void OnTutor(int episode, int level) {
		// This uses a stride of 21. For example, episode 1, level 4 gives 25, so the title shows
		// 26 and entry 25 of both arrays is used.
		final int episodeLevel = episode * 21 + level;
		Log.i(TAG, "call OnTutor episode="+episode+"#level="+episodeLevel);
		This.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String passTitle = This.getString(R.string.strategy_num_title, episodeLevel+1);
				String passContent = This.getResources().getStringArray(R.array.array_strategy_content)[episodeLevel];
				String passVideoLinkContent = This.getResources().getStringArray(R.array.array_strategy_link_addr)[episodeLevel];
				// Any dialog already showing is dismissed before the new one replaces the field,
				// so only one is open.
				if ((mStrategyFullDialog != null) && (mStrategyFullDialog.isShowing()))
				{
					mStrategyFullDialog.dismiss(); 
				}
				mStrategyFullDialog = new StrategyFullDialog(This,passTitle,passContent,passVideoLinkContent);
				mStrategyFullDialog.show();
				
				StatAgent.getInstance(This).onEvent("cat_tutor", String.valueOf(episodeLevel));
			}
		});

	}
	/**
	 * Runs on the calling thread. The which values used are 0, 1 and 2, and any other value builds
	 * the text but shares nothing.
	 */
	static void OnSocial(int which,int episode,int level,int score) {
		int episodeLevel = episode * 20 + level;
		Log.i(TAG, "call OnSocial which="+which+"#episode="+episode+"#level="+episodeLevel+"#score="+score);
		String attentionContent = ShareWeibo.getAttContent(which,This);
		String typeShareContent;
		// which: 0 = Sina Weibo, 1 = WeChat, 2 = Tencent Weibo
		if(episode >= 0 && episodeLevel >= 0 && score >= 0) {
			// Any negative episode, level or score switches to the generic text. The level text
			// shows episodeLevel + 1, and which == 1 omits the attention text.
			if(which == 1) {
	        	typeShareContent = This.getString(R.string.wechat_level_share_content,ShareWeibo.getStarNameByEpisode(episode,This),episodeLevel+1,score);
	        }else {
	        	typeShareContent = This.getString(R.string.level_share_content,ShareWeibo.getStarNameByEpisode(episode,This),episodeLevel+1,score)+attentionContent;
	        }
		} else {
			if(which == 1) {
	        	typeShareContent = This.getString(R.string.wechat_share_content);
	        }else {
	        	typeShareContent = This.getString(R.string.share_content)+attentionContent;
	        }
		}
		switch(which) {
	        case 0:
	        	ShareWeibo.getInstance(This).showShareWeibo("SinaWeibo",typeShareContent);
	            break;
	        case 2:
	        	ShareWeibo.getInstance(This).showShareWeibo("TencentWeibo",typeShareContent);
	        	break;
	        case 1:
	        	ShareWeibo.getInstance(This).shareTextToWeMom(typeShareContent);
	        	break;
	        default:
	            break;
        }
	}

	static void MakeCall() {
		Log.i(TAG, "call MakeCall");
	}
	/**
	 * Starts true and can only turn false, both in onCreate and in AreOffersSupported. Once false,
	 * it stays false for the life of the process.
	 */
	private static boolean isOffer=true;
	static boolean AreOffersSupported() {
		Log.i(TAG, "call AreOffersSupported ");
		String offer=MobclickAgent.getConfigParams(This, "channel"+currChannel);
		if(offer!=null && !offer.equals("")){
			isOffer=false;
		}
		return isOffer;
	}
/**
 * Assigned only in initCMCCPay for "CMCC" SIMs.
 */
private IAPListener mListener;
	
	
	/**
	 * Receives the CMCC SMS billing results. 1001 maps to code 0, 1201 to code 2, and everything
	 * else to code 1. The result is tagged with payType "2".
	 */
	class IAPListener implements OnSMSPurchaseListener
	{
		
		@Override
		public void onBillingFinish(int code, HashMap arg1)
		{
			
			String payType = "2";

			if (code == 1001)
			{
				smsPayResult(0, "CMCC",code+"",payType);
			}
			else if (code == 1201)
			{
				smsPayResult(2, "CMCC",code+"",payType);
			}
			else
			{
				smsPayResult(1, "CMCC",code+"",payType);
			}
			
		}
		@Override
		public void onInitFinish(int code)
		{
			Log.d("pay", "license finish, status code = " + code);
		}

	}
	
	/**
	 * Receives the unicom SMS result. Results 1 and 3 map to success, 2 to failure and 4 to code
	 * 2. Any other value calls nothing, but the SDK's progress dialog is always dismissed.
	 */
	class MsgCallBack implements MultiModePay.SMSCallBack
	{

		@Override
		public void SmsResult(int result, String desc)
		{
			
			String payType = "3";
			if (result == 1)
			{
				smsPayResult(0, "ChinaUnicom",result+"",payType);
			}
			else if (result == 2)
			{
				smsPayResult(1, "ChinaUnicom",result+"",payType);
			}
			else if (result == 3)
			{
				smsPayResult(0, "ChinaUnicom",result+"",payType);
			}
			else if (result == 4)
			{
				smsPayResult(2, "ChinaUnicom",result+"",payType);
			}
			MultiModePay.getInstance().DismissProgressDialog();
			
		}

		@Override
		public void ButtonCLick(int flag)
		{
		}

	}
	
	/**
	 * Used both as product ids in Purchase and, joined together, in initializePreferences.
	 */
	static final String SKU_EPISODES = "unlock_all_episodes";
    static final String SKU_BLOBS = "unlock_all_blobs_new";
    private static String currChannel;
   	
	/**
	 * The pending purchase's amount and item tag, set by Purchase and cleared by smsPayResult
	 * after every result.
	 */
	private static int payNum=0;
	private static String payItem="";
    
	static void ShowAdOnCommingSoon() {
		Log.i(TAG, "call ShowAdOnCommingSoon");
	}
    static final int RC_REQUEST = 10001;

    static void OnMoreGames() {
    	Intent intent = new Intent(This,UmengActivity.class);
    	This. startActivity(intent);
	}
    static SecurePreferences sm_prefs;

    /**
     * code 0 reports success to the engine and logs the payment with the pending item. Codes 1 and
     * 2 report failure. Any other code reports nothing.
     */
    private void smsPayResult(int code, String smsType, String smsResult,String payType) 
    {
    	if (code == 0)   //支付成功
		{
    		WimpLib.purchaseCallback("", true);
    		StatAgent.getInstance(This).onPay(payType, payItem, payNum, smsResult, System.currentTimeMillis());
			
		}
		else if (code == 1) //支付失败
		{
			WimpLib.purchaseCallback("", false);
		}
		else if (code == 2) //异常
		{
			WimpLib.purchaseCallback("", false);
		}
		// Cleared for every result, so each result is tied to the most recent Purchase call.
		payNum=0;
		payItem="";
	}
	
}
