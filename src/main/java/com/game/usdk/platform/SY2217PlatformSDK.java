/*
 * Adapts the game's unified SDK contract to the ZzManager channel SDK. initPlatform reads
 * CHANNELID and APPKEY from the GameUSDK params and registers one BaseCallBack that routes channel
 * login, pay, switch and failure events back to the stored listeners. A channel login reaches
 * successLogin, which passes the user id and token to sendLoginSuccessReq for server verification
 * through loginVerifyToken; loginSuccess, called with response data, then rebuilds payExtData from
 * the stored user id. Static fields such as puid, loginListener and payListener are shared between
 * these callbacks, so initPlatform must run first and loginPlatform or payPlatform must set their
 * listener before the channel reports back.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.ixvilia.BaseCallBack;
import com.ixvilia.ZzManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SY2217PlatformSDK extends Platform{
        /**
         * Channel user id recorded by sendLoginSuccessReq; loginSuccess and the role-data report
         * both copy it into payExtData.
         */
        private static String puid;
        /**
         * Set by loginPlatform and read by the channel failure branches and by
         * sendLoginSuccessReq; the failure branches call it directly, so a login must have been
         * started before the channel reports a login failure or cancel.
         */
        public static GameULoginListener loginListener;
        /**
         * Replaced on every payPlatform call, so channel pay results always go to the listener of
         * the most recent order.
         */
        public static GameUPayListener payListener;
        private static Context exitContext;
        private static GameUGameData mGameData;
        private static GameUInitListener initListener;
        private static GameULogoutListener logoutListener;
        private static GameUExitListener exitListener;
        private static String appKey;
        private static  String   gameId;
        public SY2217PlatformSDK(Context context) {
            super(context);
    
        }
    
        /**
         * Prefixes every message with a fixed tag so this adapter's entries can be filtered in the
         * LoggerU output.
         */
        public void writeLog(String msg) {
            LoggerU.i("[233sy] log: " + msg);
        }
    
    
        @Override
        public void onCreate(Activity context, Bundle bundle) {
            writeLog(" onCreate");
            super.onCreate(context, bundle);
        }
    
        /**
         * When params are missing the method returns before any callback, so the caller receives
         * neither initSuccess nor initFail.
         */
        @Override
        public void initPlatform(final Context context, GameUInitListener listener) {
            writeLog("[PlatformSDK] init");
            initListener = listener;
            GameUParams params = GameUSDK.getInstance().getParams();
            if (params == null) {
                Log.e("GameUSDK", "未配置appid/appkey，请检查");
                return;
            }
            params.getInt("island");
            gameId = params.getString("CHANNELID");
            appKey = params.getString("APPKEY");
            writeLog("sdk, appKey:" + gameId + "  merchantAppId:" + appKey);
            // The switch-account listener is required because successSwitch and logout both report
            // through it; without it init fails with code -1 and the channel SDK is never
            // initialized.
            switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
    
            //check if user Switch listener has implements
            if (switchAccountListener==null){
                Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");
                listener.initFail(-1, "请在init接口前设置切换帐号回调，详见文档");
            }else{
    
                // The context must be an Activity or the cast throws; the single BaseCallBack
                // registered here receives every later login, pay and switch result.
                ZzManager.initActivity((Activity) context, new BaseCallBack() {
                    @Override
                    public void successLogin(User user) {
                        writeLog("登录成功！用户id:"+user.getUserId());
                        // Login is not reported to the game yet: the channel id and token first go
                        // to server verification in sendLoginSuccessReq.
                        sendLoginSuccessReq(user.getUserId(), user.getToken());
                    }
                    @Override
                    public void successPay(Order order) {
                        // Pay success is delivered to whichever listener the latest payPlatform
                        // call stored.
                        writeLog("支付成功! 订单id:"+order.getOrderNo());
                        //支付成功回调
                        payListener.paySuccess();
                    }

                    @Override
                    public void successSwitch(User user) {
                        // A channel-side switch reaches the game only as logoutSuccess on the
                        // switch-account listener; the new user object is not passed on.
                        writeLog("切换用户成功！用户id:"+user.getUserId());
                        switchAccountListener.logoutSuccess();
                    }
    
                    @Override
                    public void failed(int i, Object o) {
                        // Login failure and cancel both become loginFail with the channel code i;
                        // pay failure and cancel become payFail only when a pay listener exists;
                        // any other code is ignored.
                        switch (i) {
                            case BaseCallBack.LOGIN_FAIL:
                                writeLog("登录失败");
                                loginListener.loginFail(i, "登录失败");
                                break;
                            case BaseCallBack.PAY_FAIL:
                                writeLog("支付失败");
                                //支付失败回调
                                if (payListener != null) {
                                    payListener.payFail(i, "支付失败");
                                }
                                break;
                             case BaseCallBack.LOGIN_CANCEL:
                                 writeLog("登录取消");
                                 loginListener.loginFail(i, "登录取消");
                                 break;
    
                            case BaseCallBack.PAY_CANCEL:
                                writeLog("支付取消");
                                //支付取消回调
                                if (payListener != null) {
                                    payListener.payFail(i, "支付取消");
                                }
                                break;
                            default:
                                break;
                        }
                    }
    
    
                });
                // initSuccess fires right after registration, without waiting for any channel
                // callback.
                initListener.initSuccess();
    
            }
        }
    
        /**
         * platformContext stored here is later used by sendLoginSuccessReq and by every lifecycle
         * forwarder below, so login must happen before those run.
         */
        @Override
        public void loginPlatform(Context context, GameULoginListener listener) {
            platformContext = context;
            loginListener = listener;
            //登录
            ZzManager.login();
        }
        /**
         * puid is set before the listener check, so the id is recorded even when no login listener
         * is registered.
         */
        public void sendLoginSuccessReq(final String userId, final String token) {

            puid = userId;
            // 转发登陆信息给应用后台进行验证
            if (loginListener != null) {
                JSONObject jObj = new JSONObject();
                try {
                    // pdata carries only the current time in whole seconds, e.g. 1234567 ms
                    // becomes "1234".
                    jObj.put("time", "" + System.currentTimeMillis() / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameUPlatformUser pUser = new GameUPlatformUser(platformContext);
    			 // 渠道用户唯一标识
                pUser.setPuid(userId);

    			// 渠道用户Token
                pUser.setPtoken(token);

                pUser.setPdata(jObj.toString());//传入json数据
    			// Verification runs only while a login listener exists; the same listener receives
    			// the verified result.
    			loginVerifyToken(platformContext, pUser, loginListener);
            }
        }
    
        @Override
        public void loginSuccess(String data, GameULoginListener userLoginListener) {
            // super runs first, then payExtData is replaced by {"userId": puid}, dropping role
            // fields an earlier report added; with a null puid the put leaves no mapping, so
            // payExtData becomes "{}".
            super.loginSuccess(data, userLoginListener);
            try{
                writeLog("respData:"+data);
                try{
                    payExtData=new JSONObject()
                            .put("userId",puid)
                            .toString();
                    writeLog("set payExtData:"+payExtData);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    
    
        /**
         * extinfo must be a JSON object holding a "paydata" object; if it is not JSON or that key
         * is absent, the exception is caught and printed, no payment starts and the listener is
         * never called.
         */
        @Override
        public void payPlatform(Context context, final GameUOrder order, String orderid, String extinfo,
          final     GameUPayListener listener) {
            payListener = listener;
            // A null context also leaves the listener uncalled.
            if (context != null) {
                writeLog("PlatformSDK 开始支付" );
                try {
                    final JSONObject orderInfo = new JSONObject(extinfo);//直接传入服务器回调字段
                    final JSONObject orderJsonObj=orderInfo.optJSONObject("paydata");
                    writeLog("GoodsInfo:"+orderJsonObj.toString());
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // optString and optInt give "" and 0 for absent keys; from the
                            // GameUOrder only the server id is used.
                            String payOrderNo =   orderJsonObj.optString("orderNo");
                            Integer goodsId  =   orderJsonObj.optInt("goodsId");
                             Integer amount =   orderJsonObj.optInt("amount");
                             Integer price  =   orderJsonObj.optInt("price");

                            // Runs on the UI thread via runOnUiThread, which requires the context
                            // to be an Activity.
                            ZzManager.pay(new Order(order.getServerId(), price , amount,goodsId, payOrderNo));

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    
        /**
         * The game's logout triggers the channel account switch and immediately reports
         * logoutSuccess through the switch-account listener; the passed logoutListener is only
         * stored.
         */
        @Override
        public void logout(Context context, GameULogoutListener logoutListener) {
            super.logout(context, logoutListener);
            this.logoutListener = logoutListener;
            try{
                writeLog("logout");
                ZzManager.accountSwitch();
                switchAccountListener.logoutSuccess();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    
        /**
         * Only data types 1002, 1003 and 1004 reach the channel; any other type is logged and
         * dropped. Type 1003 additionally rebuilds payExtData with userId, roleName and the zone
         * name as serverName.
         */
        @Override
        public void reportData(final GameUGameData gameData) {
            super.reportData(gameData);
            writeLog("start reportData"+gameData.toString());
            if(
                gameData.getDataType()!=1003
                 &&  gameData.getDataType()!=1002
                 &&  gameData.getDataType()!=1004
                ){
                writeLog("data type :"+ gameData.getDataType()+",ignore!");
           }else{
                mGameData=gameData;
    
                switch (gameData.getDataType()){
                    case 1003:
                        try {
                            JSONObject json = new JSONObject();
                            json.put("userId",puid);
                            json.put("roleName",gameData.getRoleName());
                            json.put("serverName",gameData.getZoneName());
                            payExtData = json.toString();
                            writeLog("set payExtData:" + payExtData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    // Case 1003 falls into default, which only breaks, so every accepted type
                    // continues to the report below.
                    default:
                        break;
                }
                // Empty or non-numeric strings become 0: "12" gives 12, while "" or "12a" gives 0;
                // a digit string beyond int range, such as "99999999999", makes Integer.valueOf
                // throw.
                int roleBronLevel= isNum(gameData.getRoleBronLevel()) ? Integer.valueOf(gameData.getRoleBronLevel()):0; //角色出生等级
                int zoneId= isNum(gameData.getZoneId()) ? Integer.valueOf(gameData.getZoneId()):0;
                int vipLevel= isNum(gameData.getVipLevel()) ? Integer.valueOf(gameData.getVipLevel()):0;
                // The "" + concatenations turn a null name or power into the text "null"; the last
                // field is always 0.
                ZzManager.report(new GUserinfo(zoneId, "" + gameData.getRoleName(),
                        gameData.getRoleLevel(), roleBronLevel, "" + gameData.getPower(), vipLevel, 0));
            }
        }
        /**
         * No sign is accepted, so "-1" counts as non-numeric and maps to 0 above.
         */
        private boolean isNum(String str){
            return TextUtils.isEmpty(str) ? false: TextUtils.isDigitsOnly(str);
        }
        /**
         * The listener and context are stored, then ZzManager.exit runs; this class itself never
         * calls the exit listener.
         */
        @Override
        public void exit(Context context, GameUExitListener exitListener) {
            super.exit(context, exitListener);
            this.exitListener = exitListener;
            this.exitContext = context;
            ZzManager.exit();
        }
    
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ZzManager.onActivityResult(requestCode,resultCode,data);
        }
    
    
    
    
        /**
         * Casts platformContext to Activity, so it relies on loginPlatform having stored an
         * Activity.
         */
        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            ((Activity) platformContext).setIntent(intent);
        }
    
    
        @Override
        public void onRestart() {
            Log.i("Lifecycle listener-->>", "onRestart");
            super.onRestart();
        }
    
        @Override
        public void onStart() {
            super.onStart();
            Log.i("Lifecycle listener-->>", "onStart");
        }
    
        @Override
        public void onResume() {
            super.onResume();
            Log.i("Lifecycle listener-->>", "onResume");
            // ZzManager.onResume receives platformContext before the null check, so it may receive
            // null; the floating view is shown only when a context exists, and onPause hides it
            // again.
            ZzManager.onResume((Activity) platformContext);
            if (platformContext != null) {
                ZzManager.showFloat();
            }
        }
    
        @Override
        public void onPause() {
            super.onPause();
            Log.i("Lifecycle listener-->>", "onPause");
            ZzManager.onPause((Activity) platformContext);
            if (platformContext != null) {
                ZzManager.hideFloat();
            }
        }
    
        @Override
        public void onStop() {
            super.onStop();
            Log.i("Lifecycle listener-->>", "onStop");
        }
    
        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.i("Lifecycle listener-->>", "onDestroy");
            // Passes the same Activity used for onResume and onPause so the channel SDK can
            // release it.
            ZzManager.onDestroy((Activity) platformContext);
        }
    

}
