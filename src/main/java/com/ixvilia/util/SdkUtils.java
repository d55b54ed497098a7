/*
 * Holds the static helpers an SDK layer uses to read manifest metadata, identify the device, build
 * signed role reports, send analytics events and carry a login through its age-limit check. A
 * login runs handleLoginResponse, which saves the token, parses the user and calls fetchAgeLimit;
 * that request's callback merges stored daily limits through applyAgeLimit and finally calls
 * notifyLoginResult, which reports either a switch or a fresh login. Persistent state lives in
 * ConfigStore under "token" and "object" and under per-user, per-day keys written by saveAgeInfo,
 * while in-memory state is kept in the public static fields here and in ServerUrls. initConfig
 * must run before buildRoleReportUrl, because the signature uses ServerUrls.gameSecret, which
 * initConfig sets.
 */
package com.ixvilia.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.ixvilia.BaseCallBack;
import com.ixvilia.LoginDialog;
import com.ixvilia.RegisterDialog;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.common.AgeLimit;
import com.ixvilia.common.Reporter;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.help.web.HelpWebDialog;
import com.ixvilia.help.web.WebFragment;

import thirdparty.config.store.ConfigStore;
import thirdparty.stats.tracker.StatsTracker;

import java.io.IOException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class SdkUtils {
    public static int gamePaused;
    /**
     * Set true once the age-limit request has ended, whether by success, parse failure or network
     * error, and never reset in this class.
     */
    public static boolean ageLoaded = false;
    /**
     * Cleared at the start of every fetchAgeLimit and set only from a parsed response, so it reads
     * false while a request is pending and after a failed one.
     */
    public static boolean offTime = false;
    /**
     * Empty until the first notifyLoginResult with a callback, so the first login is always
     * reported as successLogin rather than successSwitch.
     */
    public static String lastUserId = "";
    /**
     * Holds the most recent dialog created by showLoading so that dismissLoading can close it.
     */
    private static ProgressDialog loadingDialog;


    /**
     * Any failure while reading the label gives an empty string instead of an exception.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            appName = String.valueOf(context.getPackageManager()
                    .getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable ignored) {
        }
        if (appName == null)
            appName = "";
        return appName;
    }

    /**
     * Undoes encodeShift by subtracting 5 from every byte of the string's default-charset
     * encoding, so "fgh" becomes "abc"; null or empty input returns "".
     */
    public static String decodeShift(String encode) {
        String result = "";
        try {
            if (encode != null && encode.length() > 0) {
                byte[] bytes = encode.getBytes();
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] -= 5;
                }
                result = new String(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds 5 to every byte of the default-charset encoding, so "abc" becomes "fgh"; null or empty
     * input returns "".
     */
    public static String encodeShift(String decode) {
        String result = "";
        try {
            if (decode != null && decode.length() > 0) {
                byte[] bytes = decode.getBytes();
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] += 5;
                }
                result = new String(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static boolean isPhoneNumber(String phoneNumber) {
        // Requires exactly 11 digits, the first a 1 and the second from 3 to 9, so 13800000000
        // matches and 12800000000 does not; the argument must be non-null, because Pattern.matcher
        // throws on null.
        Pattern p = Pattern.compile("^[1]([3-9])[0-9]{9}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    public static String getToken() {
        // Reads the value saveToken stored, and is empty when no login has saved one.
        return ConfigStore.get("token", "");
    }

    /**
     * Reads the PAYKEY meta-data entry. An unknown package, a missing key or an empty value all
     * yield "1", so callers never receive an empty key.
     */
    public static String getPayKey(Context context) {
        String key = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object val = appInfo.metaData.get("PAYKEY");
                if (val != null)
                    key = String.valueOf(val);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            key = "1";
        }
        if (TextUtils.isEmpty(key))
            key = "1";
        return key;
    }

    /**
     * Non-string meta-data values pass through String.valueOf, so an integer entry of 100 comes
     * back as "100". Missing or empty entries and an unknown package fall back to "1", as in
     * getPayKey.
     */
    public static String getMetaData(Context context, String key) {

        String val = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object data = appInfo.metaData.get(key);
                if (data != null)
                    val = String.valueOf(data);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            val = "1";
        }
        if (TextUtils.isEmpty(val))
            val = "1";
        return val;
    }

    /**
     * Copies manifest entries into ServerUrls and the login classes; any entry that is absent
     * arrives as "1" because of the getMetaData fallback.
     */
    public static void initConfig(Context context) {

        ServerUrls.setBaseUrl(getMetaData(context, "SDK_URL"));
        ServerUrls.gameId = getMetaData(context, "GID");
        ServerUrls.gameSecret = getMetaData(context, "UKEY");
        QqLogin.appId = getMetaData(context, "QID");
        WechatLogin.appId = getMetaData(context, "WID");
        WechatLogin.appSecret = getMetaData(context, "WKEY");

    }

    /**
     * Returns an empty string rather than null when the package lookup fails or the version name
     * is unset.
     */
    public static String getVersionName(Context context) {
        String verName = "";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (verName == null)
            verName = "";
        return verName;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int verCode = 0;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public static String getScreenResolution(Context context) {
        String resolution = "";
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Produces width and height in pixels, for example "1080/1920".
            resolution = metrics.widthPixels + "/" + metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }

    public static Boolean isLoggedIn() {

        // Only a non-empty stored token counts as logged in; the user object is not checked.
        if (ConfigStore.get("token", "").equals(""))
            return false;
        else return true;

    }

    /**
     * The basic fields are appended in the fixed order gid, glevel, rname, sid, uid and are the
     * only ones signed, while the extra fields that follow are sent without being covered by the
     * sign. For example, with gid 7, glevel 3, rname "A B", sid 1 and uid 9 the MD5 input is
     * "gid=7&glevel=3&rname=A B&sid=1&uid=9" followed by the game secret.
     */
    public static String buildRoleReportUrl(String uid, String gid, int sid, String rname, int glevel, int relevel, String fightvalue,
                                            int viplevel, int onlinetime) {

        StringBuilder basic_params = new StringBuilder();
        basic_params.append("gid").append("=").append(gid).append("&glevel").append("=").append(glevel)
                .append("&rname").append("=").append(Uri.encode(rname)).append("&sid").append("=").append(sid)
                .append("&uid").append("=").append(uid);

        StringBuilder ext_params = new StringBuilder();
        ext_params.append("&relevel").append("=").append(relevel).append("&fightvalue").append("=").append(fightvalue)
                .append("&viplevel").append("=").append(viplevel).append("&onlinetime").append("=").append(onlinetime)
                .append("&vs").append("=").append(130);
        // The address carries rname encoded; the sign covers the plain values.
        StringBuilder s = new StringBuilder();
        // The query starts directly with "gid", so ServerUrls.reportUrl has to end with its own
        // query separator.
        s.append(ServerUrls.reportUrl).append(basic_params.toString()).append(ext_params.toString()).append("&sign").append("=")
                .append(MD5.md5(Uri.decode(basic_params.toString()) + ServerUrls.gameSecret));

        return s.toString();
    }

    public static void reportEvent(Context context, String event) {
        StatsTracker.track(context, event);
    }

    public static void reportUserEvent(Context context, String event, String userId) {
        // Tags the event with the user id under the "userid" property.
        Map<String, String> properties = new HashMap<>();
        properties.put("userid", userId);
        StatsTracker.track(context, event, properties);
    }

    public static void reportOrderEvent(Context context, String event, String userId, Order order) {

        // Orders without an order number are not reported.
        if (order == null || TextUtils.isEmpty(order.getOrderNo()))
            return;

        Map properties = new HashMap<>();
        properties.put("userid", userId);
        properties.put("orderid", order.getOrderNo());
        properties.put("item", order.getGoodsId());
        // The reported amount is quantity times unit price, so 2 items at 600 give 1200.
        properties.put("amount", order.getAmount() * order.getPrice());
        StatsTracker.track(context, event, properties);
    }

    public static void reportPayEvent(Context context, int amount) {
        Map properties = new HashMap<>();
        // Sends the amount under the "pays" property of the fixed event "payes".
        properties.put("pays", amount);
        StatsTracker.track(context, "payes", properties);
    }

    /**
     * Reads ServerUrls.currentUser, which must already be set. With lastUserId "42" and a current
     * id of "57" it calls successSwitch; with "42" again, or on the first login, it calls
     * successLogin. With a null callback nothing is reported and lastUserId keeps its old value.
     */
    public static void notifyLoginResult(BaseCallBack callBack) {
        if (callBack != null) {
            if (!TextUtils.isEmpty(lastUserId) && !lastUserId.equals(ServerUrls.currentUser.getUserId()))
                callBack.successSwitch(ServerUrls.currentUser);
            else
                callBack.successLogin(ServerUrls.currentUser);

            lastUserId = ServerUrls.currentUser.getUserId();

        }
    }

    /**
     * The token is saved before the user is parsed, so it stays stored even when parsing fails.
     * The success callback does not run here; fetchAgeLimit runs it once the age limit has loaded.
     */
    public static void handleLoginResponse(BaseCallBack callBack, JSONObject jsonObject) {
        try {
            // A missing "token" key makes getString throw, which sends the whole login to
            // onLoginError below.
            saveToken(jsonObject.getString("token"));
            ServerUrls.currentUser = parseUser(jsonObject.toString());
            if (ServerUrls.currentUser == null) {
                SdkManager.showToast("登录失败:" + jsonObject.toString());
                callBack.failed();
            } else {

                // The emptiness check must come before the put below, because an empty "object" is
                // what marks this login as a first registration.
                if (ConfigStore.get("object", "").equals("")) {
                    Reporter.reportEvent(SdkManager.appContext, 1);
                    SdkUtils.reportUserEvent(SdkManager.appContext, "__register", ServerUrls.currentUser.getUserId());
                } else {
                    SdkUtils.reportUserEvent(SdkManager.getInstance().getActivity(), "__login", ServerUrls.currentUser.getUserId());

                }
                ConfigStore.put("object", jsonObject.toString());

                fetchAgeLimit(ServerUrls.currentUser.getUserId(), callBack);

                // Resetting these lets the real-name dialog appear again and clears the web cookie
                // for the newly logged-in user.
                HelpWebDialog.dismissed = false;
                WebFragment.cookieString = "";
                if (LoginDialog.loginDialog != null && LoginDialog.loginDialog.isShowing())
                    LoginDialog.loginDialog.dismiss();
                if (RegisterDialog.dialog != null && RegisterDialog.dialog.isShowing())
                    RegisterDialog.dialog.dismiss();

                SdkUtils.reportEvent(SdkManager.getInstance().getActivity(), "logins");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the steps above, including a JSON error, is reported through
            // onLoginError rather than through the callback.
            SdkManager.getInstance().onLoginError();
        }
    }

    public static void reportRoleInfo(GUserinfo uInfo) {

        // The user id comes from SdkManager's current user and the game id from ServerUrls, while
        // the remaining fields come from uInfo.
        String reportUrl = SdkUtils.buildRoleReportUrl(SdkManager.getInstance().getCurrentUser().getUserId(), ServerUrls.gameId,
                uInfo.getSid(), uInfo.getRname(), uInfo.getGlevel(), uInfo.getRelevel(), uInfo.getFightvalue(),
                uInfo.getViplevel(), uInfo.getOnlinetime());

        RequestParams request = new RequestParams(reportUrl);
        x.http().post(request, new Callback.CommonCallback<String>() {

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {

            }

            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result) && result.equals("success")) {
                }
            }

            @Override
            public void onError(Throwable t, boolean strictError) {

            }
        });

    }

    /**
     * Passes a null callback, so the refresh updates the limits without triggering
     * notifyLoginResult.
     */
    public static void refreshAgeInfo(User user) {
        if (user == null || TextUtils.isEmpty(user.getUserId()))
            return;
        fetchAgeLimit(user.getUserId(), null);
    }

    public static void fetchAgeLimit(final String uid, final BaseCallBack callBack) {
        offTime = false;
        // The user id is appended directly to the age-limit URL.
        final RequestParams request = new RequestParams(ServerUrls.ageLimitUrl + uid);
        x.http().post(request, new Callback.CommonCallback<String>() {

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {

            }

            @Override
            public void onSuccess(String result) {

                try {
                    // Before the limit is replaced, the outgoing one is saved under its own user
                    // and date key, unless its type is 5, so that applyAgeLimit can restore its
                    // values later the same day.
                    if (ServerUrls.ageLimit != null && ServerUrls.ageLimit.getType() != 5)
                        saveAgeInfo(ServerUrls.ageLimit);
                    JSONObject object = new JSONObject(result);
                    // month_pay is scaled by 100, so 50 becomes 5000, and any non-zero is_holiday
                    // counts as a holiday.
                    ServerUrls.ageLimit = new AgeLimit(object.optInt("age_scope"),
                            object.optInt("month_pay") * 100,
                            uid, object.optInt("is_holiday") != 0);
                    ServerUrls.ageLimit = applyAgeLimit(ServerUrls.ageLimit);
                    offTime = object.optBoolean("off_time");

                    if (ServerUrls.ageLimit != null && ServerUrls.ageLimit.isMinor() && !HelpWebDialog.dismissed)
                        SdkUtils.showRealNameDialog();

                    // The login result is delivered here only when checkTimeLimit returns false;
                    // otherwise this handler does not invoke the callback.
                    if (!ServerUrls.ageLimit.checkTimeLimit())
                        SdkUtils.notifyLoginResult(callBack);
                    ageLoaded = true;
                    ServerUrls.ageLimit.enforceTimeLimit();
                } catch (Exception e) {
                    e.printStackTrace();
                    ServerUrls.ageLimit = null;
                    SdkUtils.notifyLoginResult(callBack);
                    ageLoaded = true;
                }
            }

            @Override
            public void onError(Throwable t, boolean strictError) {

                // A network error is handled like a parse failure: the login is reported with no
                // age limit in force.
                SdkUtils.notifyLoginResult(callBack);
                ServerUrls.ageLimit = null;
                ageLoaded = true;

            }
        });

    }

    /**
     * Looks for a record saved by saveAgeInfo under the same user plus date key and Base64 form,
     * then decodes and parses it. Only positive stored values replace the server's values, so 0 or
     * a missing record keeps them. Any exception leaves the limit unchanged, and the same object
     * is returned.
     */
    public static AgeLimit applyAgeLimit(AgeLimit limit){
        String uid = limit.getUid() + limit.getDate();


        try {
            AgeLimit ageLimit = AgeLimit.fromJson(new String(Base64.decode(ConfigStore.decode(new String(Base64.encode(uid.getBytes(), Base64.DEFAULT))), Base64.DEFAULT)));

            if(ageLimit != null && ageLimit.getDayMoney() > 0)
                limit.setDayMoney(ageLimit.getDayMoney());
            if(ageLimit != null && ageLimit.getDuration() > 0)
                limit.setDuration(ageLimit.getDuration());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return limit;
    }

    public static String getDateString() {
        // Gives a six-digit, two-digit-year, month and day string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * Both the key (user id plus date) and the JSON value are Base64-encoded with DEFAULT flags,
     * which add a line break; applyAgeLimit encodes its key the same way so the two match.
     */
    public static void saveAgeInfo(AgeLimit limit) {
        try {
            String uid = limit.getUid()+ limit.getDate();
           ConfigStore.put(new String(Base64.encode(uid.getBytes(),Base64.DEFAULT)),new String(Base64.encode(limit.toJson().getBytes(),Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * History is stored as a comma-terminated list such as "a,b,". Trailing empty parts are
     * dropped and the order is reversed, so that example returns [b, a]. The "," default splits to
     * nothing, which gives an empty list.
     */
    public static ArrayList<String> getSearchHistory(Activity activity, String flag) {
        ArrayList<String> list = new ArrayList<>();
        SharedPreferences sp = activity.getSharedPreferences("search_history", Activity.MODE_PRIVATE);
        String text = sp.getString(flag, ",");
        String[] spl = text.split(",");
        for (int i = spl.length - 1; i >= 0; i--) {
            list.add(spl[i]);
        }
        return list;
    }

    /**
     * Wrapping both sides in commas keeps partial matches from counting: with stored "a,b," a new
     * "b" is found as ",b," and nothing is written, while "c" is appended to give "a,b,c,".
     */
    public static void saveSearchHistory(Activity activity, String flag, String newContent) {
        SharedPreferences sp = activity.getSharedPreferences("search_history", Activity.MODE_PRIVATE);
        String old_text = sp.getString(flag, "");//获取先前存储的搜索历史字符串
        StringBuilder builder = new StringBuilder(old_text);
        builder.append(newContent + ",");
        //判断搜索内容在搜索历史字符串中是否存在,不存在才追加到搜索历史字符串中
        if (!("," + old_text).contains("," + newContent + ",")) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(flag, builder.toString());
            ed.commit();
        }

    }

    /**
     * The high half of the UUID is the device id's hash and the low half combines the MAC hash,
     * shifted up 32 bits, with the model hash. The result therefore stays the same only while
     * those three inputs do.
     */
    public static String getDeviceUuid(Context context) {
        String uuid = "";
        try {
            uuid = new UUID(getDeviceId(context).hashCode(), ((long) getMacAddress(context).hashCode() << 32) |
                    (long) Build.MODEL.hashCode())
                    .toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public static int getResourceId(String name, String type, Context context) {

        // Returns 0 when no resource with that name and type exists in the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getAndroidId(Context context) {

        // Any lookup failure or null value ends up as an empty string.
        String id = "";
        try {
            id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(id))
            id = "";
        return id;
    }

    /**
     * Caches the first non-empty identifier for the life of the process.
     */
    private static String deviceId = "";

    public static String getDeviceId(Context context) {

        try {
            // If both sources were empty on an earlier call, nothing was cached and the lookup
            // runs again.
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;

            try {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                // Newer systems refuse the device id; the Android id below stands in.
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (deviceId == null)
                deviceId = "";
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * A missing permission or a null result gives an empty string.
     */
    public static String getSubscriberId(Context context) {
        String s = "";
        try {
            s = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * The dialog cannot be cancelled by the user, so dismissLoading must be called to close it.
     */
    public static void showLoading(Activity activity) {
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setTitle("登录");
        loadingDialog.setMessage("正在登录...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public static void showRealNameDialog() {
        // Once realNameShown is true, later calls do nothing, so the dialog opens at most once
        // while that flag stays set.
        if (!HelpWebDialog.realNameShown) {
            HelpWebDialog.realNameShown = true;
            Bundle bundle = new Bundle();
            bundle.putString("url", ServerUrls.fcmSetUrl);
            bundle.putString("title", "实名认证");

            DialogFragment helpWebDialog = new HelpWebDialog();
            helpWebDialog.setArguments(bundle);
            helpWebDialog.show(SdkManager.getInstance().getActivity().getFragmentManager(), "real name");
        }
    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        // From Android M the MAC is read from the network interfaces; older releases ask
        // WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            macAddress = getWlanMac();
        } else {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info.getMacAddress() != null) {
                macAddress = info.getMacAddress();
            } else {
                macAddress = "";
            }
        }
        return macAddress;
    }

    /**
     * Picks the interface named wlan0 and formats its bytes as uppercase hex pairs joined by
     * colons, for example 0A,1B becoming "0A:1B". It keeps the preset default when no wlan0 exists
     * or an exception occurs, and returns "" when wlan0 has no hardware address.
     */
    private static String getWlanMac() {
        //default macAddress
        String wlanMacAddress = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaceList) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    // Removes the colon left after the last pair.
                    buf.deleteCharAt(buf.length() - 1);
                }
                wlanMacAddress = buf.toString();
                break;
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return wlanMacAddress;
    }

    /**
     * Scans the APK's zip entries for the first name starting with "META-INF/channel" and splits
     * it on underscores. "META-INF/channel_12_34" gives cid "12" and ccid "34", while fewer than
     * three parts, or no such entry, sets the fixed defaults.
     */
    public static void readChannel(Context context) {
        String resultData = "";
        String gameChannel = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                resultData = entry.getName();
                if (resultData.startsWith("META-INF/channel")) {
                    gameChannel = resultData;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The archive is closed even when reading its entries fails.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = gameChannel.split("_");
        if (split != null && split.length > 2) {
            ServerUrls.cid = split[1];
            ServerUrls.ccid = split[2];
        } else {
            ServerUrls.cid = "aaa";
            ServerUrls.ccid = "bbb";
        }
    }

    public static void saveToken(String token) {
        ConfigStore.put("token", token);
    }

    /**
     * The stored user replaces currentUser only when both the user id and the token are non-empty;
     * otherwise currentUser is left as it was and false is returned.
     */
    public static boolean restoreUser() {
        boolean result = false;
        String user = ConfigStore.get("object", "");
        if(!TextUtils.isEmpty(user))
        {
             User user1 = parseUser(user);
             if(user1 != null && !TextUtils.isEmpty(user1.getUserId()) && !TextUtils.isEmpty(user1.getToken())) {
                 ServerUrls.currentUser = user1;
                 result = true;
             }
        }
        return result;
    }

    /**
     * Missing fields become empty strings through optString, and an empty nickname is replaced by
     * the login name; null is returned only when the text is not valid JSON.
     */
    public static User parseUser(String jsonObject) {
        User user = null;
        try {
            JSONObject jsonObject1 = new JSONObject(jsonObject);
            user = new User(jsonObject1.optString("token"), jsonObject1.optString("user_id"),
                    jsonObject1.optString("login_name"), jsonObject1.optString("nickname"));
            if (TextUtils.isEmpty(user.getNickName()))
                user.setNickName(user.getLoginName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
