/*
 * Carries out the offer component's server calls: device registration, point fetch and spend,
 * install reports and resends, installed-app list upload, app list fetch and user-action
 * reporting. Each builds a JSON body, sends it through ServerRequest and reads the res_code that
 * ServerRequest adds to the reply. The uid and password sent come from OfferPreferenceManager, so
 * before registDevice has stored them the calls send 0 and "". Replies update the stored point
 * total, and some calls post the outcome as a Message to an optional Handler, with what codes that
 * tell the cases apart. Failed install reports and user actions are kept locally for a later
 * resend.
 */
package com.bririzo.offer.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.FileUtils;
import com.bririzo.offer.utils.InstallInfoStore;
import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelp {

    /*请求结果返回*/
    public static final int RESPONSE_OK = 0;

    public static final int RESPONSE_FAIL = 1;

    public static final int RESPONSE_ACCOUNT_ERROR = 2;

    public static final int RESPONSE_POINT_NOT_ENOUGH = 4;

    /**
     * Same value as the -1 that fetchPoints and consumePoints return when the server sent nothing
     * usable.
     */
    public static final int NOT_RESPONSE = -1;

    public static final int NETWORK_ERROR = -2;
    
    /** Debug标记 */
    private static final String LOG_TAG = RequestHelp.class.getSimpleName();

    /**
     * 获取客户端积分
     */
    public static int fetchPoints(Handler handler) throws JSONException {
        // The request call resolves to ServerRequest's static method; this instance holds no
        // state.
        ServerRequest request = new ServerRequest();
        // 初始化参数值
        JSONObject json = new JSONObject();
        json.put("uid", OfferPreferenceManager.getUid());
        json.put("pwd", OfferPreferenceManager.getPassWd());

        // Sent and read uncompressed; a null or empty result leaves resCode at -1.
        String result = request.request(AppConstant.GET_POINT_CMD, json.toString(), false, false);
        int resCode = -1;
        if (!StringUtils.isEmpty(result)) {
            JSONObject response = new JSONObject(result);
            resCode = response.optInt("res_code");
            // A message with what 2 goes out whether or not the point is valid; only a negative
            // point attaches the fixed error text as obj.
            Message msg = new Message();
            msg.what = 2;
            // optInt gives 0 when point is absent, so a reply without it stores a balance of 0.
            int nPoint = response.optInt("point");
            if (nPoint >= 0) {
                OfferPreferenceManager.setCurrentPoint(nPoint);
            } else {
                Logger.d(LOG_TAG, "get the point value is invalid");
                msg.obj = "\u79ef\u5206\u83b7\u53d6\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5";
            }
            
            if (null != handler) {
                handler.sendMessage(msg);
            }
        } else {
            Logger.d(LOG_TAG, "get point response str is empty");
        }
        // Returns the server's res_code, or -1 when the reply was empty.
        return resCode;
    }

    /**
     * 消费积分
     */
    public static int consumePoints(int point) throws JSONException {
        ServerRequest request = new ServerRequest();
        // 初始化参数值
        JSONObject json = new JSONObject();
        json.put("uid", OfferPreferenceManager.getUid());
        json.put("pwd", OfferPreferenceManager.getPassWd());
        // The amount is sent as a string, while uid goes as a number.
        json.put("point", String.valueOf(point));

        String result = request.request(AppConstant.CONSUME_POINT_CMD, json.toString(), false, false);
        int resCode = -1;
        if (!StringUtils.isEmpty(result)) {
            JSONObject response = new JSONObject(result);
            resCode = response.optInt("res_code");
            int nPoint = response.optInt("point");
            // The stored balance follows the server's reply; a missing point field stores 0 here
            // too.
            if (nPoint >= 0) {
                OfferPreferenceManager.setCurrentPoint(nPoint);
            }
        }
        return resCode;
    }
    
    /**
     * 上报应用安装到服务器，失败时保存待下次重新上报
     */
    public static void reportAppInstall(String packageName, int appId, Handler handler) throws JSONException {
        ServerRequest request = new ServerRequest();
        // 初始化参数值
        JSONObject json = new JSONObject();
        json.put("uid", OfferPreferenceManager.getUid());
        json.put("pwd", OfferPreferenceManager.getPassWd());
        json.put("install_package", packageName);
        json.put("ad_id", appId);

        // Same command as resendAppInstall, which sends an identical body for cached installs.
        String result = request.request(AppConstant.APP_INSTALL_REPORT_CMD, json.toString(), false, false);
        if (!StringUtils.isEmpty(result)) {
            JSONObject response = new JSONObject(result);
            int rspCode = response.optInt("res_code");
            if (rspCode == RESPONSE_OK) {
                int nPoint = response.optInt("point");
                // When the call succeeds but point is 0 or less, nothing is stored and no message
                // is sent.
                if (nPoint > 0) {
                 // 更新客户端积分
                    int earnPoint = nPoint - OfferPreferenceManager.getCurrentPoint();
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = "\u606d\u559c\u60a8\uff0c\u5b89\u88c5\u5e94\u7528\u6210\u529f\u83b7\u53d6 " + earnPoint + " \u79ef\u5206";
                    OfferPreferenceManager.setCurrentPoint(nPoint);
                    
                    OfferPreferenceManager.setNeedRefreshCurrentPoint(true);
                    if (null != handler) {
                        handler.sendMessage(msg);
                    }
                }
            } else {
                /*安装无效*/
                Logger.error(LOG_TAG, "these app install is invalid,res_code : " + rspCode);
                // what 10027 carries the raw res_code as a boxed Integer in obj.
                Message msg = new Message();
                msg.what = 10027;
                msg.obj = rspCode;
                if (null != handler) {
                    handler.sendMessage(msg);
                }
            }
        } else {
            Logger.d(LOG_TAG,
                    "get app install response str is empty,request fail!!! save request data wait network reachable again report. ---appId: "
                            + appId);
            // The install is cached for resendAppInstall only when a resend file path is stored
            // and that file already exists; otherwise it is not kept, and the handler still gets
            // what 1036 in both cases.
            if (!StringUtils.isEmpty(OfferPreferenceManager.getResendFilePath())
                    && FileUtils.fileExists(OfferPreferenceManager.getResendFilePath())) {
                /*保存安装的应用，下次网络畅通时候重新发送上报服务器*/
                InstallInfoStore.setFilePath(OfferPreferenceManager.getResendFilePath());
                InstallInfoStore.addInstallInfo(appId, packageName);
            }
            if (null != handler) {
                handler.sendEmptyMessage(1036);
            }
        }
    }

    /**
     * 初始化安装列表到服务器
     * 
     */
    public static void reportInitInstalledApps(String packageNames,  Handler handler) throws JSONException {
        ServerRequest request = new ServerRequest();
        // 初始化参数值
        JSONObject json = new JSONObject();
        json.put("uid", OfferPreferenceManager.getUid());
        json.put("pwd", OfferPreferenceManager.getPassWd());
        // An empty list sends no request and no message.
        if (!StringUtils.isEmpty(packageNames)) {
            // String.split drops trailing empty entries, so "a;b;" gives two names while "a;;b"
            // keeps an empty middle one.
            String[] packageNameArr = packageNames.split(";");
            JSONArray installApps = new JSONArray();

            for (int i = 0; i < packageNameArr.length; i++) {
                installApps.put(i, packageNameArr[i]);
            }
            json.put("install_package", installApps);
            // The body is GZIP-compressed and the reply is read as plain JSON.
            String result = request.request(AppConstant.INIT_INSTALLED_REPORT_CMD, json.toString(), true, false);
            if (!StringUtils.isEmpty(result)) {
                JSONObject response = new JSONObject(result);
                Message msg = new Message();
                // what 7 goes out with res_code in arg1 whether the code is 0 or not.
                msg.what = 7;
                int rspCode = response.optInt("res_code");
                msg.arg1 = rspCode;
                if (rspCode != 0) {
                    Logger.d(LOG_TAG, "report init installed app fail ");
                }
                if (null != handler) {
                    handler.sendMessage(msg);
                }
            } else {
                Logger.d(LOG_TAG, "get init installed response str is empty");
            }
        } else {
            Logger.d(LOG_TAG, "get the local installed app is empty");
        }
    }

    /**
     * 获取应用列表
     * 
     */
    public static String fetchAppList(int page, int type) throws JSONException {
        ServerRequest request = new ServerRequest();
        // 初始化参数值
        JSONObject json = new JSONObject();
        // uid goes as a string here, while most other calls send it as a number.
        json.put("uid", String.valueOf(OfferPreferenceManager.getUid()));
        json.put("pwd", OfferPreferenceManager.getPassWd());
        json.put("page", String.valueOf(page));
        json.put("ad_type", type);
        // Only this call asks ServerRequest to GZIP-decompress the reply.
        String result = request.request(AppConstant.GET_APP_LIST_CMD, json.toString(), false, true);
        if (StringUtils.isEmpty(result)) {
            Logger.d(LOG_TAG, "get app list response str is empty");
            result = "";
        }
        // Returns the reply JSON with res_code added, or "" in place of null when nothing usable
        // came back, so callers can test it with isEmpty.
        return result;
    }
    
    /**
     * 注册设备,并通过handler发送注册结果
     */
    public static void registDevice(Context context, Handler handler) {
        ServerRequest request = new ServerRequest();
        JSONObject mRegisterObject = null;
        String result = "";
        try {
            mRegisterObject = AppUtils.buildDeviceInfo(context);
            result = mRegisterObject.toString();
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "get the regist info fail !!!" + e);
        }
        // If building the device JSON threw, result is still "" and no request or message follows.
        if (!StringUtils.isEmpty(result)) {
            String response = request.request(AppConstant.REGIST_CMD, result, false, false);
            Message msg = null;
            if (!StringUtils.isEmpty(response)) {
                JSONObject rspJson;
                try {
                    rspJson = new JSONObject(response);
                    // A message with what 1 and res_code in arg1 goes out for any reply that
                    // parses; a reply that is not JSON sends none.
                    msg = new Message();
                    msg.what = 1;
                    int rspCode = rspJson.optInt("res_code");
                    msg.arg1 = rspCode;
                    if (rspCode == 0) {
                        Logger.info(LOG_TAG, "regist success !!!");
                        int uid = rspJson.optInt("uid");
                        String passwd = rspJson.optString("pwd");
                        // Credentials are stored only when res_code is 0, uid is above 0 and pwd
                        // is non-empty, so a partial reply leaves the previous account in place.
                        if (uid > 0 && !StringUtils.isEmpty(passwd)) {
                            OfferPreferenceManager.setUid(uid);
                            OfferPreferenceManager.setPassWd(passwd);
                        }
                    }
                    if (null != handler) {
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 重新上报安装应用
     */
    public static boolean resendAppInstall(String packageName, int appId) throws JSONException {
        boolean result = false;
        ServerRequest request = new ServerRequest();
        // 初始化参数值
        JSONObject json = new JSONObject();
        json.put("uid", OfferPreferenceManager.getUid());
        json.put("pwd", OfferPreferenceManager.getPassWd());
        json.put("install_package", packageName);
        json.put("ad_id", appId);

        String response = request.request(AppConstant.APP_INSTALL_REPORT_CMD, json.toString(), false, false);
        if (!StringUtils.isEmpty(response)) {
            JSONObject rspJson;
            rspJson = new JSONObject(response);

            int rspCode = rspJson.optInt("res_code");
            if (rspCode == RESPONSE_OK) {
                int nPoint = rspJson.optInt("point");
                // Returns true only when res_code is 0 and the returned point total is above 0; an
                // empty reply or another code returns false and leaves the cached entry, so it can
                // be tried again.
                if (nPoint > 0) {
                    // 更新客户端积分
                    result = true;
                    OfferPreferenceManager.setCurrentPoint(nPoint);
                    OfferPreferenceManager.setNeedRefreshCurrentPoint(true);
                    Logger.d(LOG_TAG, "Resend success");
                    /*删除安装应用缓存，防止重复上报*/
                    InstallInfoStore.removeInstallInfo(appId);
                }
            } else {
                Logger.d(LOG_TAG, "resend app install is invalid");
            }
        }
        return result;
    }
    
    /**
     * 上报用户使用行为，失败时缓存待下次一并上报
     * 
     */
    public static void reportUserAction(int actionId, int appId) throws JSONException {
        ServerRequest request = new ServerRequest();
        // 初始化参数值

        JSONArray jsonArr = new JSONArray();
        /* 获取缓存的用户事件行为信息 */
        String userActionInfo = OfferPreferenceManager.getUserActionInfo();
        if (!StringUtils.isEmpty(userActionInfo)) {
            try {
                // A cached string that is not a JSON array is discarded, leaving jsonArr empty so
                // only the new event is sent.
                jsonArr = new JSONArray(userActionInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject json = new JSONObject();
        json.put("uid", String.valueOf(OfferPreferenceManager.getUid()));
        json.put("pwd", OfferPreferenceManager.getPassWd());
        json.put("action_id", String.valueOf(actionId));

        JSONObject jsonValue = new JSONObject();
        // Opening the app list records only a time; any other action also records the ad_id.
        if (actionId == AppConstant.OPEN_APP_LIST_ACTION_ID) {
            jsonValue.put("time", System.currentTimeMillis());
        } else {
            jsonValue.put("ad_id", appId);
            jsonValue.put("time", System.currentTimeMillis());
        }
        json.put("values", jsonValue);
        jsonArr.put(json);

        if (jsonArr.length() > 0) {
            // The whole batch is GZIP-compressed before sending.
            String response = request.request(AppConstant.USER_ACTION_NEW_REPORT_CMD, jsonArr.toString(), true, false);
            if (!StringUtils.isEmpty(response)) {
                JSONObject rspJson = new JSONObject(response);
                int rspCode = rspJson.optInt("res_code");
                if (rspCode == RESPONSE_OK) {
                    /* 用户事件行为上报成功 */
                    OfferPreferenceManager.setUserActionInfo("");
                } else {
                    /* 用户事件上报失败 */
                    Logger.d(LOG_TAG, "report user action fail,res_code: " + rspCode);
                    // The stored queue is replaced by the full array just sent: with 2 cached
                    // events and 1 new one, all 3 are kept for the next call.
                    OfferPreferenceManager.setUserActionInfo(jsonArr.toString());
                }
            } else {
                /* 用户事件上报失败，保存数据 */
                Logger.d(LOG_TAG, "get report user action response content is empty");
                // An empty reply keeps the batch the same way as a rejected one.
                OfferPreferenceManager.setUserActionInfo(jsonArr.toString());
            }
        }
    }

}
