/*
 * Tracks one user's anti-addiction limits for one day. limitTag picks the tip that applies, from
 * the type, the local hour, the holiday flag and the play time so far. enforceTimeLimit adds the
 * elapsed time, then either sends that tip or schedules itself to run again a minute later. toJson
 * and fromJson carry the state across restarts, and the rerun loop stops once ServerUrls.ageLimit
 * points at another object.
 */
package com.ixvilia.common;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ixvilia.SdkManager;
import com.ixvilia.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Anti-addiction state of one user for one day: the age type from the server, what was paid today
 * and how long was played today.
 */
public class AgeLimit {

    /** Adults: no limit. */
    private static final int ADULT = 5;
    /** Accounts without real-name data: may not play at all. */
    private static final int BARRED = 0;
    /**
     * 90 minutes, or 5,400,000 ms; HOLIDAY_LIMIT replaces it when holiday is true.
     */
    private static final long DAY_LIMIT = 90 * 60 * 1000L;
    private static final long HOLIDAY_LIMIT = 3 * 60 * 60 * 1000L;
    private static final long CHECK_INTERVAL = 60 * 1000L;

    private final int type;
    private final int monthPay;
    private final String uid;
    private final boolean holiday;
    private String date = SdkUtils.getDateString();
    private int dayMoney;
    /** Play time today in milliseconds. */
    private long duration;
    /**
     * Uses elapsedRealtime, which does not move when the wall clock is changed.
     */
    private long lastTick = SystemClock.elapsedRealtime();

    public AgeLimit(int type, int monthPay, String uid, boolean holiday) {
        this.type = type;
        this.monthPay = monthPay;
        this.uid = uid;
        this.holiday = holiday;
    }

    public int getType() {
        return type;
    }

    /**
     * True for every type except 5, including the barred type 0.
     */
    public boolean isMinor() {
        return type != ADULT;
    }

    /**
     * @return true when this user may not play now
     */
    public boolean checkTimeLimit() {
        return limitTag() != 0;
    }

    /**
     * The tip SdkManager.showAddictionTip shows for the limit reached now, 0 while play is allowed:
     * 264 barred, 265 night (22-08, or the server's off time), 263 holiday over 3 h, 262 day over
     * 1.5 h.
     */
    private int limitTag() {
        if (type == ADULT) {
            return 0;
        }
        if (type == BARRED) {
            return 264;
        }
        // The order of checks matters. Adult and barred are settled before the clock, and the
        // night rule before the duration caps. Type 3 at 23:00 gives 265 with no play time at all.
        // At 15:00 on a non-holiday, 91 minutes gives 262, while exactly 90 minutes gives 0
        // because the test is strictly greater.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (SdkUtils.offTime || hour >= 22 || hour < 8) {
            return 265;
        }
        if (holiday) {
            return duration > HOLIDAY_LIMIT ? 263 : 0;
        }
        return duration > DAY_LIMIT ? 262 : 0;
    }

    /**
     * Adds the time played since the last call, then shows the tip of a reached limit; while none
     * is reached the check runs again every minute for the current user's limit.
     */
    public void enforceTimeLimit() {
        long now = SystemClock.elapsedRealtime();
        // The first call counts from construction, or from fromJson for a restored object, because
        // lastTick starts at that moment.
        duration += now - lastTick;
        lastTick = now;
        int tag = limitTag();
        if (tag != 0) {
            // Once a tag is sent, no rerun is scheduled, so the checks stop here.
            SdkManager.getInstance().sendMessageOnce(tag);
        } else if (type != ADULT) {
            SdkManager.messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Compares by identity, so after another AgeLimit replaces this one, the
                    // pending rerun does nothing.
                    if (ServerUrls.ageLimit == AgeLimit.this) {
                        enforceTimeLimit();
                    }
                }
            }, CHECK_INTERVAL);
        }
    }

    public void addDayMoney(int money) {
        dayMoney += money;
    }

    public int getDayMoney() {
        return dayMoney;
    }

    public void setDayMoney(int dayMoney) {
        this.dayMoney = dayMoney;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Does not move lastTick, so the next enforceTimeLimit still adds the time since the previous
     * tick on top of this value.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUid() {
        return uid;
    }

    /** The day this state belongs to, as SdkUtils.getDateString gives it. */
    public String getDate() {
        return date;
    }

    public String toJson() throws JSONException {
        // The date is stored under the key data, which is the name fromJson reads back, so the two
        // must change together.
        return new JSONObject().put("type", type).put("month_pay", monthPay).put("uid", uid)
                .put("holiday", holiday).put("data", date).put("day_money", dayMoney)
                .put("duration", duration).toString();
    }

    /** @return null when nothing was stored */
    public static AgeLimit fromJson(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        // Any missing key makes a get call throw JSONException. A restored object starts a fresh
        // lastTick, so the time between saving and loading is not counted.
        AgeLimit limit = new AgeLimit(object.getInt("type"), object.getInt("month_pay"),
                object.getString("uid"), object.getBoolean("holiday"));
        limit.date = object.getString("data");
        limit.dayMoney = object.getInt("day_money");
        limit.duration = object.getLong("duration");
        return limit;
    }
}
