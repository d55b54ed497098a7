/*
 * Status codes and callback hooks that callers subclass to receive results. Login outcomes use 1
 * to 3 and pay outcomes use 6 to 8. Subclasses must implement the login, account-switch, pay and
 * failed(status, obj) methods. success(), failed() and progress() have empty bodies.
 */
package com.ixvilia;

import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

public abstract class BaseCallBack {

    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 1;
    /**
     * 登录失败
     */
    public static final int LOGIN_FAIL = 2;
    /**
     * 取消登录
     */
    public static final int LOGIN_CANCEL = 3;
    /**
     * 支付成功
     */
    public static final int PAY_SUCCESS = 6;
    /**
     * 支付失败
     */
    public static final int PAY_FAIL = 7;
    /**
     * 取消支付
     */
    public static final int PAY_CANCEL = 8;

    /**
     * Optional hook with an empty body, so a subclass overrides it only when it needs it.
     */
    public void success() {
    }

    /**
     * 登录成功
     *
     * @param user 用户
     */
    public abstract void successLogin(User user);

    /**
     * 切换账号登录成功
     *
     * @param user 用户
     */
    public abstract void successSwitch(User user);

    /**
     * 支付成功
     *
     * @param order 订单
     */
    public abstract void successPay(Order order);

    /**
     * 失败
     */
    public void failed() {
    }

    /**
     * 失败
     *
     * @param status 状态
     * @param obj    obj
     */
    public abstract void failed(int status, Object obj);

    /**
     * 进度
     *
     * @param progress 进度
     * @param type     类型
     * @param msg      msg
     */
    public void progress(long progress, long type, Object msg) {
    }
}
