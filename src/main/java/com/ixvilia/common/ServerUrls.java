/*
 * Holds the SDK's mutable global configuration: endpoint addresses, game and channel ids, the
 * logged-in user and the pay hook. Every address field stays null until setBaseUrl has run, so
 * nothing that reads them works before that. buildPayUrl then combines payUrl, currentUser and the
 * order fields into one signed link.
 */
package com.ixvilia.common;

import com.ixvilia.bean.User;

import org.xutils.common.util.MD5;

/**
 * The SDK's server addresses, ids and login state. Every address is built from one base address,
 * the SDK_URL setting (manifest meta-data), which SdkUtils.initConfig hands to setBaseUrl.
 */
public class ServerUrls {

    /**
     * After setBaseUrl this always ends with '/', so the relative paths below are appended without
     * their own separator.
     */
    public static String baseUrl;

    public static String phoneExistsUrl;
    public static String loginUrl;
    public static String phoneSignupUrl;
    public static String smsSendUrl;
    /** The stored token is appended to this address. */
    public static String autoLoginUrl;
    /** The user id is appended to this address. */
    public static String ageLimitUrl;
    /** The signed role query is appended to this address. */
    public static String reportUrl;
    /** The order number is appended to this address. */
    public static String orderStatusUrl;
    public static String qqLoginUrl;
    public static String wechatLoginUrl;
    public static String payUrl;
    public static String serviceUrl;
    public static String homepageUrl;
    public static String changePasswordUrl;
    public static String userCenterUrl;
    public static String fcmSetUrl;
    public static String giftUrl;
    public static String ucServiceUrl;
    public static String moreGameUrl;
    /** Links starting with this address open in their own web dialog. */
    public static String h5Url;

    /**
     * These start as empty strings rather than null, so concatenations such as cid + "_" + ccid
     * never produce "null" text before configuration.
     */
    public static String gameId = "";
    public static String gameSecret = "";
    public static String cid = "";
    public static String ccid = "";
    public static String trackingAppId = "";

    /**
     * Null by default; buildPayUrl reads it and puts an empty user_id in the link while it is
     * null.
     */
    public static User currentUser;
    public static AgeLimit ageLimit;
    /** Set by a caller that takes payments over itself; pay opens the dialog while it is null. */
    public static PayInterceptor payInterceptor;

    public interface PayInterceptor {
        /** @return true when the payment of this total was taken over */
        boolean intercept(int total);
    }

    public static void setBaseUrl(String base) {
        // The base must be non-null, since endsWith on null throws NullPointerException. A base of
        // "api" or "api/" gives "api/" either way, so loginUrl becomes "api/login" in both cases.
        baseUrl = base.endsWith("/") ? base : base + "/";
        phoneExistsUrl = baseUrl + "phone/exists";
        loginUrl = baseUrl + "login";
        phoneSignupUrl = baseUrl + "phone/register";
        smsSendUrl = baseUrl + "sms/send";
        // These four end in '=' or '?' so that callers append the value directly. The value goes
        // in exactly as it is passed.
        autoLoginUrl = baseUrl + "token?token=";
        ageLimitUrl = baseUrl + "age?uid=";
        reportUrl = baseUrl + "role?";
        orderStatusUrl = baseUrl + "order/status?order_no=";
        qqLoginUrl = baseUrl + "login/qq";
        wechatLoginUrl = baseUrl + "login/wechat";
        payUrl = baseUrl + "pay";
        serviceUrl = baseUrl + "page/service";
        homepageUrl = baseUrl + "page/home";
        changePasswordUrl = baseUrl + "page/password";
        userCenterUrl = baseUrl + "page/security";
        fcmSetUrl = baseUrl + "page/realname";
        giftUrl = baseUrl + "page/gift";
        ucServiceUrl = baseUrl + "page/contact";
        moreGameUrl = baseUrl + "page/games";
        // The trailing slash means a prefix check matches only links under the h5 path, not a
        // sibling path that merely starts with the same letters.
        h5Url = baseUrl + "h5/";
    }

    /**
     * The pay page for one order, signed with the pay key over the order's fields.
     */
    public static String buildPayUrl(int amount, int price, int goodsId, String orderNo, String gameId,
                                     String sid, String payKey) {
        // The signature covers exactly this string in this field order, so reordering, renaming or
        // adding a field here changes the sign for the same order.
        String query = "amount=" + amount + "&price=" + price + "&goods_id=" + goodsId + "&order_no=" + orderNo
                + "&game_id=" + gameId + "&sid=" + sid;
        // With no logged-in user the link is still built, carrying an empty user_id, instead of
        // failing.
        String userId = currentUser == null ? "" : currentUser.getUserId();
        // For amount 6, price 600, goods 3, order "A1", game "g" and sid "s", the signed text is
        // "amount=6&price=600&goods_id=3&order_no=A1&game_id=g&sid=s" followed by payKey. user_id
        // and sign are appended after the signed query, so user_id is outside the signature.
        return payUrl + "?" + query + "&user_id=" + userId + "&sign=" + MD5.md5(query + payKey);
    }
}
