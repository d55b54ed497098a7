/*
 * Answers the notch query with false, so callers see a screen without a notch.
 */
package com.huawei.android.util;

/** The vendor's notch query on a Huawei screen without a notch. */
public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return false;
    }
}
